/*
 * STAND-IN for the CheckVat_LT (Lithuania) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits
 * (the 8th is 1) or 12 digits (the 11th is 1); the last is the sum mod 11 with the weights 1,2,...,9,1,2 or, if
 * that is 10, with the weights 3,4,...,9,1,2,3,4 (10 again -> 0).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Lithuania.
 */
public class CheckVat_LT implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{7}1\\d|\\d{10}1\\d")) return false;
        int n = vat.length() - 1;
        int r = weighted(vat, n, 0) % 11;
        if (r == 10) r = weighted(vat, n, 2) % 11 % 10;
        return r == vat.charAt(n) - '0';
    }

    /**
     * @return the sum of the first n digits with the weights 1..9 repeated, starting at 1 + shift
     */
    private static int weighted(String vat, int n, int shift) {
        int sum = 0;
        for (int i = 0; i < n; i++) sum += (vat.charAt(i) - '0') * ((i + shift) % 9 + 1);
        return sum;
    }
}
