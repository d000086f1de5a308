package pt.opensoft.util;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Métodos utilitários sobre Strings.
 */
public class StringUtil {

	private static final String ISO_8859_1 = "ISO-8859-1";
	private static final String CP_850 = "Cp850";

	/**
	 * @return true se a string for null ou vazia depois de trim()
	 */
	public static boolean isEmpty(String s) {
		// Whitespace counts as empty: isEmpty("  ") is true.
		return s == null || s.trim().length() == 0;
	}

	/**
	 * Substitui todas as ocorrências literais de from por to.
	 */
	public static String replace(String s, String from, String to) {
		// An empty from is refused, since indexOf("") matches at every position and the loop would
		// never advance.
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		StringBuffer buffer = new StringBuffer();
		int start = 0;
		int pos;
		while ((pos = s.indexOf(from, start)) != -1) {
			buffer.append(s, start, pos).append(to);
			// Searching resumes after each match, so inserted text is not rescanned:
			// replace("aaa", "aa", "a") gives "aa".
			start = pos + from.length();
		}
		return buffer.append(s.substring(start)).toString();
	}

	/**
	 * Substitui todas as ocorrências de from por to, sem distinguir maiúsculas de minúsculas.
	 */
	public static String replaceIgnoreCase(String s, String from, String to) {
		if (s == null || from == null || from.length() == 0) {
			return s;
		}
		// quote makes from literal and quoteReplacement keeps $ and backslashes in to literal.
		// Without UNICODE_CASE, case is ignored for ASCII only: "É" does not match "é".
		Matcher m = Pattern.compile(Pattern.quote(from), Pattern.CASE_INSENSITIVE).matcher(s);
		return m.replaceAll(Matcher.quoteReplacement(to));
	}

	/**
	 * Remove todas as ocorrências literais de what.
	 */
	public static String remove(String s, String what) {
		return replace(s, what, "");
	}

	/**
	 * @return true se a string não for vazia e só tiver algarismos
	 */
	public static boolean isNumeric(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!CharUtil.isNumeric(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * @return true se a string for numérica, com um sinal opcional à cabeça
	 */
	public static boolean isSignedNumeric(String s) {
		// length > 1 keeps a lone "+" or "-", which then fails isNumeric; "-12" passes.
		if (s != null && s.length() > 1 && (s.charAt(0) == '+' || s.charAt(0) == '-')) {
			s = s.substring(1);
		}
		return isNumeric(s);
	}

	/**
	 * @return true se a string não for vazia e só tiver letras e algarismos
	 */
	public static boolean isText(String s) {
		if (s == null || s.length() == 0) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (!CharUtil.isText(s.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Acrescenta o caracter c até a string ter o comprimento size; se left, acrescenta à esquerda.
	 */
	public static String padChars(String s, char c, int size, boolean left) {
		if (s == null) {
			s = "";
		}
		StringBuffer pad = new StringBuffer();
		// Never truncates: a longer s comes back as it is, and null counts as "". padChars("7",
		// '0', 3, true) is "007".
		for (int i = s.length(); i < size; i++) {
			pad.append(c);
		}
		return left ? pad + s : s + pad;
	}

	public static String padSpaces(String s, int size) {
		return padChars(s, ' ', size, false);
	}

	public static String padSpaces(String s, int size, boolean left) {
		return padChars(s, ' ', size, left);
	}

	public static String padZeros(String s, int size) {
		return padChars(s, '0', size, true);
	}

	public static String padZeros(long value, int size) {
		return padZeros(String.valueOf(value), size);
	}

	public static String appendChars(String s, char c, int size) {
		return padChars(s, c, size, false);
	}

	public static String capitalize(String s) {
		// Blank strings, null included, are returned unchanged.
		if (isEmpty(s)) {
			return s;
		}
		return Character.toUpperCase(s.charAt(0)) + s.substring(1);
	}

	public static String removeLastCharacters(String s, int n) {
		if (s == null) {
			return null;
		}
		// An n past the length gives "" rather than an exception.
		return s.substring(0, Math.max(0, s.length() - n));
	}

	public static String removeEnclosingQuotes(String s) {
		// At least two characters, so a lone quote is left as it is.
		if (s != null && s.length() >= 2 && s.startsWith("\"") && s.endsWith("\"")) {
			return s.substring(1, s.length() - 1);
		}
		return s;
	}

	/**
	 * Insere o separador a cada every caracteres.
	 */
	public static String insertSeparator(String s, String separator, int every) {
		if (s == null || every <= 0) {
			return s;
		}
		StringBuffer buffer = new StringBuffer();
		// insertSeparator("123456789", " ", 4) gives "1234 5678 9"; the last group may be shorter
		// and no separator trails.
		for (int i = 0; i < s.length(); i += every) {
			if (i > 0) {
				buffer.append(separator);
			}
			buffer.append(s, i, Math.min(s.length(), i + every));
		}
		return buffer.toString();
	}

	/**
	 * @return o stack trace completo
	 */
	public static String toString(Throwable thrown) {
		StringWriter writer = new StringWriter();
		thrown.printStackTrace(new PrintWriter(writer));
		return writer.toString();
	}

	public static byte[] toByteArray(String s) {
		try {
			// Characters outside ISO-8859-1 become '?'.
			return s.getBytes(ISO_8859_1);
		} catch (UnsupportedEncodingException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Converte texto que chegou em CP850 (um caracter por byte) para ISO-8859-1.
	 */
	public static String toString_ISO_8859_1(String s) {
		// Recovers the bytes that were read one per character as ISO-8859-1, then decodes them as
		// Cp850; no byte is lost because both use one byte per character.
		return recode(s, ISO_8859_1, CP_850);
	}

	/**
	 * Converte texto em ISO-8859-1 para CP850 (um caracter por byte).
	 */
	public static String toString_CP_850(String s) {
		// The reverse: Cp850 bytes shown one per character as ISO-8859-1.
		return recode(s, CP_850, ISO_8859_1);
	}

	private static String recode(String s, String from, String to) {
		if (s == null) {
			return null;
		}
		try {
			// ISO-8859-1 is present on every Java runtime; Cp850 is not required, and a runtime
			// without it ends in WrappedRuntimeException.
			return new String(s.getBytes(from), to);
		} catch (UnsupportedEncodingException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Converte os caracteres acentuados em entidades HTML.
	 */
	public static String toHtml(String s) {
		return toHtml(s, false);
	}

	/**
	 * Converte os caracteres acentuados em entidades HTML e, se pedido, também &lt; &gt; &amp; e &quot;.
	 */
	public static String toHtml(String s, boolean replaceHtmlSpecialChars) {
		if (s == null) {
			return null;
		}
		StringBuffer buffer = new StringBuffer();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			// Tested first, so with the flag off these characters pass through unchanged.
			if (replaceHtmlSpecialChars && (c == '<' || c == '>' || c == '&' || c == '"')) {
				buffer.append(c == '<' ? "&lt;" : c == '>' ? "&gt;" : c == '&' ? "&amp;" : "&quot;");
			} else if (c >= 160 && c <= 255) {
				buffer.append("&#").append((int) c).append(';');
			} else {
				buffer.append(c);
			}
		}
		return buffer.toString();
	}
}
