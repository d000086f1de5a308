package pt.opensoft.text;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Expressão regular ao estilo Perl5: contains/matches guardam os grupos do último match, e substitute troca só a
 * primeira ocorrência, salvo se indicado outro número (-1 troca todas).
 */
public class Regex {

	/** Flag de construção: ignora maiúsculas/minúsculas. */
	public static final int CASE_INSENSITIVE = 1;

	/**
	 * Compiled once and reused. The case-insensitive flag applies to every call on this instance.
	 */
	protected Pattern pattern;
	/**
	 * Holds the matcher of the last contains or matches, which getGroup reads. Call one of them
	 * before getGroup; each call replaces the groups of the one before.
	 */
	protected Matcher matcher;

	public Regex(String regex) {
		this(regex, 0);
	}

	/**
	 * @param flags CASE_INSENSITIVE ou 0
	 */
	public Regex(String regex, int flags) {
		pattern = Pattern.compile(regex, (flags & CASE_INSENSITIVE) != 0 ? Pattern.CASE_INSENSITIVE : 0);
	}

	/**
	 * @return true se a expressão ocorrer no texto
	 */
	public boolean contains(String input) {
		matcher = pattern.matcher(input);
		return matcher.find();
	}

	/**
	 * @return true se a expressão corresponder a todo o texto
	 */
	public boolean matches(String input) {
		matcher = pattern.matcher(input);
		return matcher.matches();
	}

	/**
	 * @return o grupo do último contains ou matches
	 */
	public String getGroup(int group) {
		return matcher.group(group);
	}

	/**
	 * Pattern.split drops trailing empty strings, so "a,b,," split on "," gives [a, b]. The
	 * returned list can be modified.
	 */
	public List split(String input) {
		return new ArrayList(Arrays.asList(pattern.split(input)));
	}

	/**
	 * Troca a primeira ocorrência; a substituição pode ter referências $1, $2...
	 */
	public String substitute(String input, String replacement) {
		return substitute(input, replacement, 1);
	}

	/**
	 * @param count o número de ocorrências a trocar, ou -1 para todas
	 */
	public String substitute(String input, String replacement, int count) {
		// Uses a matcher of its own, so the groups from the last contains or matches are kept.
		Matcher m = pattern.matcher(input);
		StringBuffer buffer = new StringBuffer();
		// A count of 0 replaces nothing, and any negative count replaces all. For example, "a-b-c"
		// with "-" to "+" and count 2 gives "a+b+c".
		for (int n = 0; (count < 0 || n < count) && m.find(); n++) {
			// appendReplacement reads $n and backslashes in the replacement, so a literal $ must
			// be escaped.
			m.appendReplacement(buffer, replacement);
		}
		m.appendTail(buffer);
		return buffer.toString();
	}
}
