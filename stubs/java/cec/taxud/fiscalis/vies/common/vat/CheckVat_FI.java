/*
 * STAND-IN for the CheckVat_FI (Finland) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits;
 * the last is 11 - (sum mod 11) with the weights 7,9,10,5,8,4,2 (11 -> 0, 10 is invalid).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Finland.
 */
public class CheckVat_FI implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{8}")) return false;
        int[] weights = {7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(i) - '0') * weights[i];
        int r = 11 - sum % 11;
        if (r == 11) r = 0;
        return r != 10 && r == vat.charAt(7) - '0';
    }
}
