package pt.opensoft.text;

import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;

/**
 * Appender que acumula o texto em memória, em blocos, ou o escreve num ficheiro.
 */
public class LazyRenderer implements Appender {

	/**
	 * Exactly one of buffer and writer is set, chosen by the constructor.
	 */
	protected StringBuffer buffer;
	protected Writer writer;

	/**
	 * @param blockSize a capacidade inicial do buffer em memória
	 */
	public LazyRenderer(int blockSize) {
		buffer = new StringBuffer(blockSize);
	}

	/**
	 * @param filename o ficheiro onde o texto é escrito
	 */
	public LazyRenderer(String filename) throws IOException {
		writer = new BufferedWriter(new FileWriter(filename));
	}

	public Appender append(String s) {
		if (writer == null) {
			buffer.append(s);
		} else {
			try {
				writer.write(s);
			} catch (IOException e) {
				// The IOException is rethrown unchecked because append cannot declare it.
				throw new pt.opensoft.util.WrappedRuntimeException(e);
			}
		}
		return this;
	}

	/**
	 * @return o texto em memória, que é descartado; para um ficheiro, fecha-o e devolve uma string vazia
	 */
	public String reset() {
		if (writer == null) {
			String s = buffer.toString();
			// setLength(0) keeps the capacity for the next block.
			buffer.setLength(0);
			return s;
		}
		try {
			writer.close();
		} catch (IOException e) {
			throw new pt.opensoft.util.WrappedRuntimeException(e);
		}
		return "";
	}

	public String toString() {
		// Unlike reset, this leaves the text in place.
		return writer == null ? buffer.toString() : "";
	}
}
