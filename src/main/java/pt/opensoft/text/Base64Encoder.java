package pt.opensoft.text;

/**
 * Codificação em Base64.
 */
public class Base64Encoder {

	/**
	 * @return os bytes (no encoding da plataforma) da string, em Base64
	 */
	public static String encode(String s) {
		return new Base64Encoder().encode(s.getBytes());
	}

	public String encode(byte[] bytes) {
		// Standard alphabet with padding and no line breaks.
		return java.util.Base64.getEncoder().encodeToString(bytes);
	}
}
