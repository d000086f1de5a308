/*
 * STAND-IN for the CheckVat_SE (Sweden) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 12 digits
 * ending in 01 to 94; the 10th is the Luhn check digit of the first 9.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Sweden.
 */
public class CheckVat_SE implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{10}(0[1-9]|[1-8]\\d|9[0-4])")) return false;
        int sum = 0;
        for (int i = 0; i < 9; i++) {
            int d = (vat.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        return (10 - sum % 10) % 10 == vat.charAt(9) - '0';
    }
}
