package pt.opensoft.io;

import java.io.IOException;
import java.io.Writer;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.StringUtil;

/**
 * Escreve registos de campos de largura fixa, um por linha.
 */
public class VariableSizeWriter {

	protected Writer writer;

	public VariableSizeWriter(Writer writer, int recordSize) {
		this.writer = writer;
	}

	/**
	 * Escreve o texto alinhado à esquerda, completado com espaços ou cortado a len caracteres.
	 */
	public void writeString(String s, int len) throws IOException {
		// Pads, then cuts to exactly len: "abc" with 5 gives "abc  ", "abcdef" with 3 gives "abc".
		// A null value writes len spaces.
		write(StringUtil.padSpaces(s == null ? "" : s, len).substring(0, len));
	}

	/**
	 * Escreve o número alinhado à direita, com zeros à esquerda.
	 */
	public void writeNumeric(String s, int len) throws IOException {
		// Keeps the rightmost len chars: "7" with 3 gives "007", "12345" with 3 gives "345". The
		// high digits are dropped.
		String value = StringUtil.padZeros(s == null ? "" : s.trim(), len);
		write(value.substring(value.length() - len));
	}

	public void writeNumeric(int value, int len) throws IOException {
		writeNumeric(String.valueOf(value), len);
	}

	public void writeDate(DateTime date, String format) throws IOException {
		// The formatted date is written as is, with no padding to a field length.
		write(date.format(format));
	}

	/**
	 * Muda de linha: cada registo tem o comprimento dos seus campos (recordSize é só o seu máximo).
	 */
	public void writeLine() throws IOException {
		// Uses the platform separator, so the same records end differently on different systems.
		writer.write(System.getProperty("line.separator"));
	}

	public void close() throws IOException {
		writer.close();
	}

	private void write(String s) throws IOException {
		writer.write(s);
	}
}
