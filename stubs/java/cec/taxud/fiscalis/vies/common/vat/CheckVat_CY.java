/*
 * STAND-IN for the CheckVat_CY (Cyprus) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits
 * (not starting with 2, 6, 7 or 8; not "12") and a letter: "A" + (sum of the odd positions converted by
 * 1,0,5,7,9,13,15,17,19,21 and the even positions) mod 26.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Cyprus.
 */
public class CheckVat_CY implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[0-59]\\d{7}[A-Z]") || vat.startsWith("12")) return false;
        int[] converted = {1, 0, 5, 7, 9, 13, 15, 17, 19, 21};
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            int d = vat.charAt(i) - '0';
            sum += (i % 2 == 0 ? converted[d] : d);
        }
        return vat.charAt(8) == 'A' + sum % 26;
    }
}
