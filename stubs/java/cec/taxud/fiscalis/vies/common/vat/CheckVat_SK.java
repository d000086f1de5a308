/*
 * STAND-IN for the CheckVat_SK (Slovakia) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 10 digits,
 * the first not 0 and the third 2, 3, 4, 7, 8 or 9; the number is a multiple of 11.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Slovakia.
 */
public class CheckVat_SK implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d[2-47-9]\\d{7}")) return false;
        return Long.parseLong(vat) % 11 == 0;
    }
}
