/*
 * Collects appended text in one in-memory buffer; each append returns this for chaining, and reset
 * returns the text so far and empties the buffer.
 */
package pt.opensoft.text;

/**
 * Appender em memória.
 */
public class StringAppender implements Appender {

	protected StringBuffer buffer = new StringBuffer();

	public StringAppender append(String s) {
		buffer.append(s);
		return this;
	}

	public StringAppender append(int i) {
		buffer.append(i);
		return this;
	}

	public String reset() {
		String s = buffer.toString();
		buffer.setLength(0);
		return s;
	}

	public String toString() {
		return buffer.toString();
	}
}
