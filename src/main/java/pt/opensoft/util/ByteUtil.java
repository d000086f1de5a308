package pt.opensoft.util;

/**
 * Métodos utilitários sobre bytes (um caracter ISO-8859-1 por byte).
 */
public class ByteUtil {

	public static char toChar(byte b) {
		// Masking with 0xFF maps byte -1 to char 255, not to 65535.
		return (char) (b & 0xFF);
	}

	public static char[] toCharArray(byte[] bytes) {
		char[] chars = new char[bytes.length];
		for (int i = 0; i < bytes.length; i++) {
			chars[i] = toChar(bytes[i]);
		}
		return chars;
	}

	public static String toString(byte[] bytes) {
		return new String(toCharArray(bytes));
	}
}
