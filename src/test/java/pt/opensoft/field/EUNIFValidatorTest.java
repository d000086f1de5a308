/*
 * Checks EUNIFValidator against one or more known valid VAT numbers per country prefix. Each valid
 * number is also altered in one digit and must then be refused. Country-code, length and character
 * rules are checked separately, along with the all-zero numbers that are refused even though they
 * pass the check digit.
 */
package pt.opensoft.field;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class EUNIFValidatorTest {

    /** Valid numbers, one or more per country rule (prefix included); each is refused with a digit changed. */
    private static final String[] VALID = {
        "PT501413197", "DE136695976", "FR40303265045", "FRK7399859412", "IT00743110157", "ESA28015865",
        "ESQ2826000H", "ES12345678Z", "ESX1234567L", "NL004495445B01", "NL000099998B57", "EL094259216",
        "GR094259216", "ATU13585627", "BE0411905847", "BG175074752", "BG7523169263", "CY10259033P", "CZ25123891",
        "CZ640903926", "CZ7103192745", "DK13585628", "EE100931558", "FI20774740", "GB980780684", "HU12892312",
        "IE6433435F", "IE8Z49289F", "LT119511515", "LU15027442", "LV40003521600", "MT11679112", "PL8567346215",
        "RO18547290", "SE556188840401", "SI50223054", "SK2022749619"};

    @Test
    public void validNumbersPassAndAChangedDigitFails() {
        for (int i = 0; i < VALID.length; i++) {
            String vat = VALID[i];
            assertTrue(vat, EUNIFValidator.validate(vat));
            // The fifth character (index 4) is a digit in every entry and is incremented modulo
            // 10, so '9' wraps to '0'; "PT501413197" becomes "PT502413197".
            char changed = (char) ('0' + (vat.charAt(4) - '0' + 1) % 10);
            String wrong = vat.substring(0, 4) + changed + vat.substring(5);
            assertFalse(wrong, EUNIFValidator.validate(wrong));
        }
    }

    @Test
    public void formatsCountriesAndNullNumbers() {
        // Takes the country code and the number as separate arguments; an unknown code such as
        // "XX" is refused.
        assertTrue(EUNIFValidator.testCountryNif("PT", "501413197"));
        assertFalse(EUNIFValidator.testCountryNif("XX", "501413197"));
        assertFalse(EUNIFValidator.validate("XX501413197"));
        // The Portuguese number has one digit too few here and one too many on the next line.
        assertFalse(EUNIFValidator.validate("PT50141319"));
        assertFalse(EUNIFValidator.validate("PT5014131970"));
        // A letter where the German rule expects only digits.
        assertFalse(EUNIFValidator.validate("DE13669597A"));
        // all zeros pass the Finnish and Luxembourg check digits, but are refused
        assertFalse(EUNIFValidator.validate("FI00000000"));
        assertFalse(EUNIFValidator.validate("LU00000000"));
    }
}
