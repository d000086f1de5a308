/*
 * STAND-IN for the CheckVat_PT (Portugal) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits,
 * the first not 0; the last is 11 - (sum mod 11) with the weights 9..2 (10 and 11 -> 0).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Portugal.
 */
public class CheckVat_PT implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{8}")) return false;
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += (vat.charAt(i) - '0') * (9 - i);
        int r = 11 - sum % 11;
        return (r > 9 ? 0 : r) == vat.charAt(8) - '0';
    }
}
