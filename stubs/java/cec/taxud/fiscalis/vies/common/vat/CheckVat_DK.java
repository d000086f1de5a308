/*
 * STAND-IN for the CheckVat_DK (Denmark) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits,
 * the first not 0; the sum with the weights 2,7,6,5,4,3,2,1 is a multiple of 11.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Denmark.
 */
public class CheckVat_DK implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{7}")) return false;
        int[] weights = {2, 7, 6, 5, 4, 3, 2, 1};
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += (vat.charAt(i) - '0') * weights[i];
        return sum % 11 == 0;
    }
}
