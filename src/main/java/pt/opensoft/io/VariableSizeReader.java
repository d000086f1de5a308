package pt.opensoft.io;

import java.io.IOException;
import java.io.Reader;

/**
 * Lê campos de largura fixa de um registo.
 */
public class VariableSizeReader {

	protected Reader reader;

	public VariableSizeReader(Reader reader) {
		this.reader = reader;
	}

	/**
	 * @return os próximos len caracteres (menos, no fim do texto)
	 */
	public String readString(int len) throws IOException {
		char[] chars = new char[len];
		int read = 0;
		// Reader.read may return fewer chars than asked, so it loops. With len 10 and 4 chars
		// left, a 4-char string is returned; len 0 gives "".
		while (read < len) {
			int n = reader.read(chars, read, len - read);
			if (n == -1) {
				break;
			}
			read += n;
		}
		return new String(chars, 0, read);
	}
}
