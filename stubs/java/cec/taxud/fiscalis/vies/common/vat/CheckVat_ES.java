/*
 * STAND-IN for the CheckVat_ES (Spain) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: legal
 * entities are a letter, 7 digits and a check digit ([A-HJUV]) or letter ([A-HNPQRSW], "JABCDEFGHI") from 10 -
 * (the digits in odd places doubled, digit by digit, plus those in even places) mod 10; persons are a DNI (8
 * digits) or NIE (X, Y, Z or K, L, M and 7 digits) with the letter "TRWAGMYFPDXBNJZSQVHLCKE" of the number mod 23.
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of Spain.
 */
public class CheckVat_ES implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null || !vat.matches("[0-9A-Z]\\d{7}[0-9A-Z]")) return false;
        char first = vat.charAt(0);
        char last = vat.charAt(8);
        if (vat.matches("[A-HJUV]\\d{8}")) return entityCheck(vat) == last - '0';
        if (vat.matches("[A-HN-SW]\\d{7}[A-J]")) return "JABCDEFGHI".charAt(entityCheck(vat)) == last;
        String number;
        if (vat.matches("\\d{8}[A-Z]")) number = vat.substring(0, 8);
        else if (vat.matches("[YZ]\\d{7}[A-Z]")) number = (first == 'Y' ? "1" : "2") + vat.substring(1, 8);
        else if (vat.matches("[KLMX]\\d{7}[A-Z]")) number = vat.substring(1, 8);
        else return false;
        return "TRWAGMYFPDXBNJZSQVHLCKE".charAt(Integer.parseInt(number) % 23) == last;
    }

    /**
     * @return the check value 0..9 of the 7 digits of a legal entity
     */
    private static int entityCheck(String vat) {
        int sum = 0;
        for (int i = 0; i < 7; i++) {
            int d = (vat.charAt(i + 1) - '0') * (i % 2 == 0 ? 2 : 1);
            sum += d / 10 + d % 10;
        }
        return (10 - sum % 10) % 10;
    }
}
