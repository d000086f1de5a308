/*
 * STAND-IN for the CheckVat_BG (Bulgaria) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits
 * (legal entities: weights 1..8, or 3..10 if the remainder mod 11 is 10) or 10 digits (a person's EGN with its
 * birth date and weights 2,4,8,5,10,9,7,3,6 mod 11; a foreigner with weights 21,19,17,13,11,9,7,3,1 mod 10; others
 * with weights 4,3,2,7,6,5,4,3,2 and 11 - sum mod 11).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Bulgaria.
 */
public class CheckVat_BG implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{9,10}")) return false;
        int[] d = new int[vat.length()];
        for (int i = 0; i < d.length; i++) d[i] = vat.charAt(i) - '0';
        if (d.length == 9) {
            int r = sum(d, new int[] {1, 2, 3, 4, 5, 6, 7, 8}) % 11;
            if (r == 10) r = sum(d, new int[] {3, 4, 5, 6, 7, 8, 9, 10}) % 11 % 10;
            return r == d[8];
        }
        return isPerson(d) || sum(d, new int[] {21, 19, 17, 13, 11, 9, 7, 3, 1}) % 10 == d[9] || isOther(d);
    }

    private static int sum(int[] d, int[] weights) {
        int sum = 0;
        for (int i = 0; i < weights.length; i++) sum += d[i] * weights[i];
        return sum;
    }

    private static boolean isPerson(int[] d) {
        int month = d[2] * 10 + d[3];
        int day = d[4] * 10 + d[5];
        if (month > 40) month -= 40;
        else if (month > 20) month -= 20;
        if (month < 1 || month > 12 || day < 1 || day > 31) return false;
        return sum(d, new int[] {2, 4, 8, 5, 10, 9, 7, 3, 6}) % 11 % 10 == d[9];
    }

    private static boolean isOther(int[] d) {
        int r = 11 - sum(d, new int[] {4, 3, 2, 7, 6, 5, 4, 3, 2}) % 11;
        if (r == 11) r = 0;
        return r != 10 && r == d[9];
    }
}
