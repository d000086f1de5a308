/*
 * STAND-IN for the CheckVat_LU (Luxembourg) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 8 digits;
 * the last two are the first 6 mod 89.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Luxembourg.
 */
public class CheckVat_LU implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{8}")) return false;
        return Integer.parseInt(vat.substring(0, 6)) % 89 == Integer.parseInt(vat.substring(6));
    }
}
