/*
 * STAND-IN for the CheckVat_PL (Poland) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 10 digits;
 * the last is the sum of the first 9 with the weights 6,5,7,2,3,4,5,6,7 mod 11 (10 is invalid).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Poland.
 */
public class CheckVat_PL implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{10}")) return false;
        int[] weights = {6, 5, 7, 2, 3, 4, 5, 6, 7};
        int sum = 0;
        for (int i = 0; i < 9; i++) sum += (vat.charAt(i) - '0') * weights[i];
        return sum % 11 == vat.charAt(9) - '0';
    }
}
