/*
 * STAND-IN for the CheckVat_HU (Hungary) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits;
 * the last is (10 - sum mod 10) mod 10 with the weights 9,7,3,1,9,7,3.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Hungary.
 */
public class CheckVat_HU implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{8}")) return false;
        int[] weights = {9, 7, 3, 1, 9, 7, 3};
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(i) - '0') * weights[i];
        return (10 - sum % 10) % 10 == vat.charAt(7) - '0';
    }
}
