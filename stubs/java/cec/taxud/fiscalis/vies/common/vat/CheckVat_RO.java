/*
 * STAND-IN for the CheckVat_RO (Romania) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 2 to 10
 * digits, the first not 0; the last is (10 x the sum of the others, aligned right on the weights
 * 7,5,3,2,1,7,5,3,2) mod 11 (10 -> 0).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Romania.
 */
public class CheckVat_RO implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{1,9}")) return false;
        int[] weights = {7, 5, 3, 2, 1, 7, 5, 3, 2};
        int n = vat.length() - 1;
        int sum = 0;
        for (int i = 0; i < n; i++) sum += (vat.charAt(i) - '0') * weights[9 - n + i];
        return sum * 10 % 11 % 10 == vat.charAt(n) - '0';
    }
}
