package pt.opensoft.field;

import pt.opensoft.util.StringUtil;

/**
 * This class encapsulates a decimal value that is expressed in percentage.
 */
public class PercentField extends ExactNumericField {

    /**
     * The default precision for this format, 1.
     */
    public final static int DEFAULT_PRECISION = 1;

    /**
     * Creates a new instance of PercentField.
     * @param name the name of this field instance
     * @param percent the the string representation of a percent value
     * @param precision the number of digits to the right of the decimal point
     */
    public PercentField(String name, String percent, int precision) {

        super(name, percent, precision);
    }

    /**
     * Creates a new instance of PercentField with the default precision.
     * @param name the name of this field instance
     * @param percent the the string representation of a percent value
     * @see #DEFAULT_PRECISION
     */
    public PercentField(String name, String percent) {

        this(name, percent, DEFAULT_PRECISION);
    }

    /**
     * Creates a new instance of PercentField with the default value.
     * @param name the name of this field instance
     * @param percent the the percent value
     * @see #DEFAULT_PRECISION
     */
    public PercentField(String name, long percent) {

        // The long is turned into its decimal text and read with the default precision.
        this(name, String.valueOf(percent), DEFAULT_PRECISION);
    }

    /**
     * Creates a new instance of PercentField with a 0 (zero) value and default precision
     * @param name the name of this field instance
     * @see #DEFAULT_PRECISION
     */
    public PercentField(String name) {

        this(name, 0L);
    }

    /**
     * Verifies if the provided value is a valid percent expression according to the Decimal Numeric format.
     * @param percent the value to be verified
     * @param precision the number of digits to the right of the decimal point
     * @return true, if the provided String constitutes a valid percent expression
     */
    public static boolean isValid(String percent, int precision) {

        // Rules: a comma is the only decimal mark and dots are rejected. The comma must sit at
        // index 3 or lower, so there are at most three integer digits. At least precision digits
        // must follow the comma, and the rest must be digits. With precision 1, "12,5" and ",5"
        // pass, while "12", "1234,5" and "12," fail.
        if (percent == null || percent.trim().length() == 0) return false;

        if (percent.indexOf('.') != -1) return false;

        final int pos = percent.indexOf(',');

        if (pos == -1 || pos > 3) return false;

        // For "12," with precision 1: the comma is at 2, which is greater than 3 - 1 - 1 = 1, so
        // too few decimals.
        if (pos > percent.length() - precision - 1) return false;

        if (!StringUtil.isNumeric(StringUtil.remove(percent, String.valueOf(','))))

        return false;

        return true;
    }

    /**
     * Converts the receiver to its HTML version
     * @return the percentage representation
     */
    public String toHtml() {

        // Appends the percent sign to the formatted value.
        return toString() + "%";
    }

    /**
     * Returns the formatted value of this field.
     * @return a text formatted string representation of this field.
     */
    @Override
    public String toString() {

        return format();
    }

    /**
     * Creates a new instance of PercentField.
     * @return a new instance of PercentField
     * @param name the name of the field
     * @param percent a valid string representation of the value
     */

    public static PercentField fromValidPercent(String name, String percent) {

        // Drops the comma before building the field, so "12,5" is passed as "125" with the default
        // precision.
        return new PercentField(name, StringUtil.remove(percent, String.valueOf(',')));
    }

}
