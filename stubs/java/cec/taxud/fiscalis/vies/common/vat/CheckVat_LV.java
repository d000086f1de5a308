/*
 * STAND-IN for the CheckVat_LV (Latvia) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 11 digits;
 * legal entities (first digit 4 or more) end in a check digit from the sum with the weights 9,1,4,8,3,10,2,5,7,6
 * (r = sum mod 11, less 45 first when r is 4 and the number starts with 9: 4 -> 0, over 4 -> 14 - r, under 4 -> 3
 * - r); persons start with their birth date DDMMYY.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Latvia.
 */
public class CheckVat_LV implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{11}")) return false;
        if (vat.charAt(0) < '4') {
            int day = Integer.parseInt(vat.substring(0, 2));
            int month = Integer.parseInt(vat.substring(2, 4));
            return day >= 1 && day <= 31 && month >= 1 && month <= 12;
        }
        int[] weights = {9, 1, 4, 8, 3, 10, 2, 5, 7, 6};
        int sum = 0;
        for (int i = 0; i < 10; i++) sum += (vat.charAt(i) - '0') * weights[i];
        if (sum % 11 == 4 && vat.charAt(0) == '9') sum -= 45;
        int r = sum % 11;
        int check = (r == 4 ? 0 : r > 4 ? 14 - r : 3 - r);
        return check == vat.charAt(10) - '0';
    }
}
