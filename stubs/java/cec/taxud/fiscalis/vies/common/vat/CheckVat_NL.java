/*
 * STAND-IN for the CheckVat_NL (the Netherlands) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits,
 * "B" and 2 digits; the 9th digit is the sum of the first 8 with the weights 9..2 mod 11 (10 is invalid), or
 * (numbers of sole traders since 2020) "NL" and the number, with N = 23, L = 21 and B = 11, is 1 mod 97.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of the Netherlands.
 */
public class CheckVat_NL implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("\\d{9}B\\d{2}")) return false;
        int sum = 0;
        for (int i = 0; i < 8; i++) sum += (vat.charAt(i) - '0') * (9 - i);
        if (sum % 11 == vat.charAt(8) - '0') return true;
        return new java.math.BigInteger("2321" + vat.substring(0, 9) + "11" + vat.substring(10))
                .mod(java.math.BigInteger.valueOf(97)).intValue() == 1;
    }
}
