/*
 * STAND-IN for the CheckVat_GB (the United Kingdom) routine of the EU's VIES VAT number check library
 * (cec.taxud.fiscalis.vies.common.vat), which no registry serves. Written here from the published rule: 9 digits
 * (or 12, with a 3-digit branch): the sum of the first 7 with the weights 8..2 plus the last two is a multiple of
 * 97 (old numbers in the issued ranges) or is so with 55 added (numbers over 1000000); "GD" and 3 digits under 500
 * (government) and "HA" and 3 digits from 500 (health).
 */
package cec.taxud.fiscalis.vies.common.vat;

/**
 * VAT number check of the United Kingdom.
 */
public class CheckVat_GB implements ValidationRoutine {

    public boolean check(String vat) {
        if (vat == null) return false;
        if (vat.matches("GD\\d{3}")) return Integer.parseInt(vat.substring(2)) < 500;
        if (vat.matches("HA\\d{3}")) return Integer.parseInt(vat.substring(2)) >= 500;
        if (!vat.matches("\\d{9}(\\d{3})?")) return false;
        int sum = 0;
        for (int i = 0; i < 7; i++) sum += (vat.charAt(i) - '0') * (8 - i);
        sum += Integer.parseInt(vat.substring(7, 9));
        int no = Integer.parseInt(vat.substring(0, 7));
        if (sum % 97 == 0 && no < 9990001 && (no < 100000 || no > 999999) && (no < 9490001 || no > 9700000)) {
            return true;
        }
        return (sum + 55) % 97 == 0 && no > 1000000;
    }
}
