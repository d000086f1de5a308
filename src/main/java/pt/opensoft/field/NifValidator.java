package pt.opensoft.field;

/**
 * Validates a Portuguese tax number (NIF): 9 digits, the last one a mod-11 check digit of the other 8.
 */
public class NifValidator {

    /**
     * @param nif the tax number
     * @return true if it has 9 digits and its check digit is right
     */
    public static boolean validate(long nif) {

        // The range check guarantees exactly nine digits, so charAt(0) to charAt(8) stay in
        // bounds.
        if (nif < 100000000L || nif > 999999999L) return false;

        String digits = String.valueOf(nif);
        int sum = 0;
        for (int i = 0; i < 8; i++) {
            // Weights run from 9 down to 2; e.g. 12345678 sums to 156, 156 % 11 = 2, check digit
            // 9.
            sum += (digits.charAt(i) - '0') * (9 - i);
        }
        int rest = sum % 11;
        // Remainders 0 and 1 both give check digit 0.
        int check = rest < 2 ? 0 : 11 - rest;

        return check == digits.charAt(8) - '0';
    }
}
