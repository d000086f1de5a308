/*
 * Tests StringUtil's checks for blank and all-digit strings, literal replace and remove, padding,
 * and converting text to CP850 and back.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class StringUtilTest {

	@Test
	public void emptyAndNumeric() {
		assertTrue(StringUtil.isEmpty(null));
		// A string of only whitespace counts as empty.
		assertTrue(StringUtil.isEmpty(" \t "));
		assertFalse(StringUtil.isEmpty(" a "));
		assertTrue(StringUtil.isNumeric("0123"));
		assertFalse(StringUtil.isNumeric("12a"));
		// The empty string is not numeric.
		assertFalse(StringUtil.isNumeric(""));
		assertTrue(StringUtil.isSignedNumeric("-12"));
	}

	@Test
	public void replaceAndRemoveAreLiteral() {
		assertEquals("a/b/c", StringUtil.replace("a.b.c", ".", "/"));
		// "(a)" and "$1" are taken literally, not as regex group syntax.
		assertEquals("$1x", StringUtil.replace("(a)x", "(a)", "$1"));
		assertEquals("1234", StringUtil.remove("1.2.3.4", "."));
		// The search text matches without regard to case.
		assertEquals("file.xml", StringUtil.replaceIgnoreCase("file.ZIP", ".zip", ".xml"));
	}

	@Test
	public void padding() {
		assertEquals("ab  ", StringUtil.padSpaces("ab", 4));
		assertEquals("  ab", StringUtil.padSpaces("ab", 4, true));
		assertEquals("000012345", StringUtil.padZeros("12345", 9));
		// An input longer than the width comes back unchanged, not cut.
		assertEquals("abcdef", StringUtil.padSpaces("abcdef", 4));
		// appendChars fills up to a total length of 3, not by 3 extra characters.
		assertEquals("x--", StringUtil.appendChars("x", '-', 3));
	}

	@Test
	public void cp850RoundTrip() {
		String text = "Declaração nº 1 é válida";
		String host = StringUtil.toString_CP_850(text);
		assertEquals((char) 0x87, host.charAt(7)); // 'ç' em CP850
		// Converting back restores the original text, so the accented letters survive the round
		// trip.
		assertEquals(text, StringUtil.toString_ISO_8859_1(host));
	}
}
