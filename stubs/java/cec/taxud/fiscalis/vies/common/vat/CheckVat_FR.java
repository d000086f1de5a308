/*
 * STAND-IN for the CheckVat_FR (France) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: a
 * 2-character key and the 9-digit SIREN. A numeric key is (12 + 3 x (SIREN mod 97)) mod 97; an alphanumeric key
 * (characters 0-9, A-Z without I and O, valued 0 to 33) gives S = C1 x 24 + C2 - 10 (C1 a digit) or C1 x 34 + C2 -
 * 100, and S mod 11 must equal (SIREN + S / 11 + 1) mod 11.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of France.
 */
public class CheckVat_FR implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[0-9A-HJ-NP-Z]{2}\\d{9}")) return false;
        long siren = Long.parseLong(vat.substring(2));
        if (Character.isDigit(vat.charAt(0)) && Character.isDigit(vat.charAt(1))) {
            return (12 + 3 * (siren % 97)) % 97 == Integer.parseInt(vat.substring(0, 2));
        }
        String alphabet = "0123456789ABCDEFGHJKLMNPQRSTUVWXYZ";
        int c1 = alphabet.indexOf(vat.charAt(0));
        int c2 = alphabet.indexOf(vat.charAt(1));
        int s = (c1 < 10 ? c1 * 24 + c2 - 10 : c1 * 34 + c2 - 100);
        return s % 11 == (siren + s / 11 + 1) % 11;
    }
}
