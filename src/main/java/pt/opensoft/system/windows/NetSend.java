package pt.opensoft.system.windows;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Envia uma mensagem para o ecrã de um computador Windows com o comando "net send &lt;computador&gt; &lt;texto&gt;"
 * (serviço Messenger). O texto é composto com append() e newLine(); execute() corre o comando e copia a
 * saída e os erros do comando para os streams indicados (por omissão, a consola).
 */
public class NetSend {

	/**
	 * This is the platform line separator, so on Windows newLine() adds CR LF.
	 */
	private static final String NEW_LINE = System.getProperty("line.separator");

	protected String computer;
	protected StringBuffer text = new StringBuffer();
	protected OutputStream out = System.out;
	protected OutputStream err = System.err;

	public NetSend(String computer) {
		this.computer = computer;
	}

	public void setOutputStream(OutputStream out) {
		this.out = out;
	}

	public void setErrorStream(OutputStream err) {
		this.err = err;
	}

	public NetSend append(String s) {
		text.append(s);
		return this;
	}

	/**
	 * @param newLineFirst se muda de linha antes do texto
	 */
	public NetSend append(String s, boolean newLineFirst) {
		if (newLineFirst) {
			newLine();
		}
		return append(s);
	}

	public NetSend newLine() {
		text.append(NEW_LINE);
		return this;
	}

	/**
	 * Corre "net send" e espera que termine.
	 * @return o código de saída do comando (0 se a mensagem foi entregue)
	 */
	public int execute() throws IOException, InterruptedException {
		// The text goes as one argument, with no shell, so spaces and symbols in it need no
		// quoting. The buffer is not cleared, so another execute() sends the same text again.
		Process process = new ProcessBuilder("net", "send", computer, text.toString()).start();
		// Closing input gives the command end of input instead of leaving it waiting.
		process.getOutputStream().close();
		// Standard output is read to its end before the error stream is read.
		copy(process.getInputStream(), out);
		copy(process.getErrorStream(), err);
		return process.waitFor();
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		try {
			byte[] buffer = new byte[1024];
			for (int n = in.read(buffer); n != -1; n = in.read(buffer)) {
				out.write(buffer, 0, n);
			}
			out.flush();
		} finally {
			// Only the process stream is closed; the target stream, the console by default, stays
			// open.
			in.close();
		}
	}
}
