package pt.opensoft.util;

/**
 * Métodos utilitários sobre caracteres.
 */
public class CharUtil {

	/**
	 * Only the ASCII digits 0 to 9 count, unlike isText, which uses Character.isLetterOrDigit.
	 */
	public static boolean isNumeric(char c) {
		return c >= '0' && c <= '9';
	}

	/**
	 * @return true se for letra ou algarismo
	 */
	public static boolean isText(char c) {
		return Character.isLetterOrDigit(c);
	}
}
