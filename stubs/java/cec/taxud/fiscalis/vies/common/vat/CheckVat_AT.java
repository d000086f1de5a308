/*
 * STAND-IN for the CheckVat_AT (Austria) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: "U" and 8
 * digits; the last is (10 - (4 + sum of the digits of 1,2,1,2,1,2,1 x the first 7) mod 10) mod 10.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Austria.
 */
public class CheckVat_AT implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("U\\d{8}")) return false;
        int sum = 0;
        for (int i = 1; i <= 7; i++) {
            int d = (vat.charAt(i) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        return (10 - (sum + 4) % 10) % 10 == vat.charAt(8) - '0';
    }
}
