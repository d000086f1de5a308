package pt.opensoft.util;

import java.text.NumberFormat;

/**
 * Métodos utilitários sobre números.
 */
public class NumberUtil {

	/**
	 * @param integerDigits o número mínimo de algarismos da parte inteira
	 * @param fractionDigits o número de casas decimais
	 */
	public static NumberFormat getNumberFormat(int integerDigits, int fractionDigits) {
		// Uses the default locale, so the decimal separator follows it.
		NumberFormat format = NumberFormat.getNumberInstance();
		// Without grouping, 1234.5 with (1, 2) prints as 1234.50 or 1234,50, never 1,234.50.
		format.setGroupingUsed(false);
		format.setMinimumIntegerDigits(integerDigits);
		format.setMinimumFractionDigits(fractionDigits);
		// Equal minimum and maximum fix the decimals: 1.5 prints as 1.50 and 1.2345 is rounded to
		// 1.23.
		format.setMaximumFractionDigits(fractionDigits);
		return format;
	}

	/**
	 * @return o número de algarismos de n
	 */
	public static int size(int n) {
		// The sign is not counted: size(-305) is 3.
		return String.valueOf(Math.abs(n)).length();
	}

	/**
	 * @return o valor com zeros à esquerda até width algarismos
	 */
	public static String toString(int value, int width) {
		// Pads only; a longer value is kept whole, so toString(12345, 3) is "12345".
		return StringUtil.padZeros(String.valueOf(value), width);
	}
}
