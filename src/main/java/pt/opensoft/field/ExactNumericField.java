package pt.opensoft.field;

import java.math.BigDecimal;
import java.math.BigInteger;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;

/**
 * A decimal value kept as its digits and a precision (the number of digits to the right of the decimal point),
 * formatted the Portuguese way: "1.234,56".
 */
public class ExactNumericField extends Field {

    protected BigDecimal value;

    protected int precision;

    /**
     * @param name the name of this field instance
     * @param value the digits of the value, with an optional sign ("123456" with precision 2 is 1.234,56)
     * @param precision the number of digits to the right of the decimal point
     * @throws NumberFormatException if the value is not an integer
     */
    public ExactNumericField(String name, String value, int precision) {

        super(name);
        // The digits are scaled by the precision: "-123456" with precision 2 is -1234.56. A
        // decimal point or other non-digit text throws NumberFormatException.
        this.value = new BigDecimal(new BigInteger(value.trim()), precision);
        this.precision = precision;
    }

    /**
     * Returns the formatted value.
     * @return the value with '.' grouping thousands and ',' before the decimals
     */
    public String format() {

        // Symbols are set explicitly so the output does not depend on the default locale.
        DecimalFormatSymbols symbols = new DecimalFormatSymbols();
        symbols.setDecimalSeparator(',');
        symbols.setGroupingSeparator('.');
        symbols.setMinusSign('-');
        StringBuffer pattern = new StringBuffer("#,##0");
        // Precision 0 gives "#,##0" with no decimal separator; precision 2 gives "#,##0.00". The
        // value's scale equals the precision, so nothing is rounded.
        if (precision > 0) pattern.append('.');
        for (int i = 0; i < precision; i++) pattern.append('0');

        return new DecimalFormat(pattern.toString(), symbols).format(value);
    }

    @Override
    public String toString() {

        return format();
    }
}
