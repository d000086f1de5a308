/*
 * STAND-IN for the CheckVat_EL (Greece) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits
 * (old numbers of 8 take a leading 0); the last is (sum mod 11) mod 10 with the weights 256,128,...,2.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Greece.
 */
public class CheckVat_EL implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{8,9}")) return false;
        if (vat.length() == 8) vat = "0" + vat;
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += (vat.charAt(i) - '0') << (8 - i);
        return sum % 11 % 10 == vat.charAt(8) - '0';
    }
}
