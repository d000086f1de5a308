/*
 * STAND-IN for the CheckVat_IT (Italy) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 11 digits:
 * a company number (not all zeros), the office code (001-100, 120, 121, 888 or 999) and a Luhn check digit.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Italy.
 */
public class CheckVat_IT implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{11}") || vat.startsWith("0000000")) return false;
        int office = Integer.parseInt(vat.substring(7, 10));
        if ((office < 1 || office > 100) && office != 120 && office != 121 && office != 888 && office != 999) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < 10; i++) {
            int d = (vat.charAt(i) - '0') * (i % 2 == 0 ? 1 : 2);
            sum += d / 10 + d % 10;
        }
        return (10 - sum % 10) % 10 == vat.charAt(10) - '0';
    }
}
