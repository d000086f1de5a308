/*
 * STAND-IN for the CheckVat_BE (Belgium) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 10 digits
 * starting with 0 or 1; the last two are 97 - (the first 8 mod 97).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Belgium.
 */
public class CheckVat_BE implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[01]\\d{9}")) return false;
        return 97 - Long.parseLong(vat.substring(0, 8)) % 97 == Integer.parseInt(vat.substring(8));
    }
}
