/*
 * STAND-IN for the CheckVat_DE (Germany) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits,
 * the first not 0; the last is the ISO 7064 MOD 11,10 check digit of the first 8.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Germany.
 */
public class CheckVat_DE implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[1-9]\\d{8}")) return false;
        int product = 10;
        for (int i = 0; i < 8; i++) {
            int sum = (vat.charAt(i) - '0' + product) % 10;
            if (sum == 0) sum = 10;
            product = (2 * sum) % 11;
        }
        return (11 - product) % 10 == vat.charAt(8) - '0';
    }
}
