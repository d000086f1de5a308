/*
 * STAND-IN for the CheckVat_IE (Ireland) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 7 digits
 * and a check letter "WABCDEFGHIJKLMNOPQRSTUV"[sum mod 23] with the weights 8..2, plus 9 x an optional second
 * letter (A-I = 1-9, W = 0); old numbers (a digit, a letter, + or *, 5 digits, the letter) read as 0, the 5 digits
 * and the first digit.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Ireland.
 */
public class CheckVat_IE implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null) return false;
        if (vat.matches("\\d[A-Z+*]\\d{5}[A-W]")) {
            vat = "0" + vat.substring(2, 7) + vat.charAt(0) + vat.charAt(7);
        }
        if (!vat.matches("\\d{7}[A-W]([A-IW])?")) return false;
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(i) - '0') * (8 - i);
        if (vat.length() == 9 && vat.charAt(8) != 'W') sum += (vat.charAt(8) - 'A' + 1) * 9;
        return "WABCDEFGHIJKLMNOPQRSTUV".charAt(sum % 23) == vat.charAt(7);
    }
}
