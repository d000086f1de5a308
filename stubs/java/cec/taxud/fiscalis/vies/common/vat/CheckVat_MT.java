/*
 * STAND-IN for the CheckVat_MT (Malta) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits,
 * the first not 0; the last two are 37 - (sum mod 37) with the weights 3,4,6,7,8,9.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Malta.
 */
public class CheckVat_MT implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{7}")) return false;
        int[] weights = {3, 4, 6, 7, 8, 9};
        int sum = 0;
        for (int i = 0; i < 6; i++) sum += (vat.charAt(i) - '0') * weights[i];
        return 37 - sum % 37 == Integer.parseInt(vat.substring(6));
    }
}
