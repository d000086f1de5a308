/*
 * STAND-IN for the CheckVat_CZ (the Czech Republic) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: legal
 * entities have 8 digits (weights 8..2, 11 - sum mod 11, 10 -> 0, 11 -> 1); special individuals 9 digits starting
 * with 6 (weights 8..2 on digits 2 to 8, looked up in 8,7,6,5,4,3,2,1,0,9,8); other individuals a birth number
 * YYMMDD (month +20, +50 or +70) of 9 digits, or of 10 digits divisible by 11.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of the Czech Republic.
 */
public class CheckVat_CZ implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{8,10}")) return false;
        if (vat.length() == 8) {
            if (vat.charAt(0) == '9') return false;
            int r = 11 - weighted(vat, 0) % 11;
            return (r == 10 ? 0 : r == 11 ? 1 : r) == vat.charAt(7) - '0';
        }
        if (vat.length() == 9 && vat.charAt(0) == '6') {
            int r = 11 - weighted(vat, 1) % 11;
            return new int[] {8, 7, 6, 5, 4, 3, 2, 1, 0, 9, 8}[r - 1] == vat.charAt(8) - '0';
        }
        int month = Integer.parseInt(vat.substring(2, 4)) % 50;
        if (month > 20) month -= 20;
        int day = Integer.parseInt(vat.substring(4, 6));
        if (month < 1 || month > 12 || day < 1 || day > 31) return false;
        if (vat.length() == 9) return true;
        return Long.parseLong(vat) % 11 == 0
                || (Long.parseLong(vat.substring(0, 9)) % 11 == 10 && vat.charAt(9) == '0');
    }

    /**
     * @return the sum of the 7 digits from start with the weights 8..2
     */
    private static int weighted(String vat, int start) {
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(start + i) - '0') * (8 - i);
        return sum;
    }
}
