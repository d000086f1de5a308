/*
 * STAND-IN for the CheckVat_SI (Slovenia) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits,
 * the first not 0; the last is 11 - (sum mod 11) with the weights 8..2 (10 -> 0, 11 is invalid).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Slovenia.
 */
public class CheckVat_SI implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{7}")) return false;
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(i) - '0') * (8 - i);
        int r = 11 - sum % 11;
        return r != 11 && r % 10 == vat.charAt(7) - '0';
    }
}
