/*
 * STAND-IN for the CheckVat_EE (Estonia) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits
 * starting with "10"; the last is (10 - sum mod 10) mod 10 with the weights 3,7,1,3,7,1,3,7.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Estonia.
 */
public class CheckVat_EE implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("10\\d{7}")) return false;
        int[] weights = {3, 7, 1, 3, 7, 1, 3, 7};
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += (vat.charAt(i) - '0') * weights[i];
        return (10 - sum % 10) % 10 == vat.charAt(8) - '0';
    }
}
