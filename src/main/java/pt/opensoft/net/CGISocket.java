package pt.opensoft.net;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * Uma ligação pedido/resposta ao gateway do host.
 * <p>
 * Cada mensagem segue o formato das mensagens do host (HostMessageImpl): um cabeçalho de
 * <code>headerLength</code> caracteres (código 4 + versão 2), o comprimento dos dados em 4 dígitos e os dados.
 * Os caracteres passam um por byte (ISO-8859-1); as conversões de página de código ficam com quem chama.
 * Um timeout de leitura chega como <code>InterruptedIOException</code> (SocketTimeoutException).
 */
public class CGISocket {
	/**
	 * Together with the 4 length digits, a default message starts with 10 fixed characters.
	 */
	protected static final int DEFAULT_HEADER_LENGTH = 6;
	protected static final int DATA_LENGTH_LENGTH = 4;

	protected Socket _socket;
	protected int _headerLength;
	protected InputStream _in;
	protected OutputStream _out;

	public CGISocket(InetSocketAddress address, int timeout) throws IOException {
		// connect must be static because this() has to be the first statement.
		this(connect(address, timeout), DEFAULT_HEADER_LENGTH);
	}

	protected CGISocket(Socket socket, int headerLength) throws IOException {
		_socket = socket;
		_headerLength = headerLength;
		_in = socket.getInputStream();
		_out = socket.getOutputStream();
	}

	protected static Socket connect(InetSocketAddress address, int timeout) throws IOException {
		Socket socket = new Socket();
		try {
			// If the connection fails, the socket is closed before the exception is rethrown, so
			// nothing is left open.
			socket.connect(address, timeout);
		} catch (IOException e) {
			socket.close();
			throw e;
		}
		return socket;
	}

	/**
	 * @param timeout o timeout de leitura em milissegundos
	 */
	public void setTimeout(int timeout) throws IOException {
		_socket.setSoTimeout(timeout);
	}

	public void write(String message) throws IOException {
		// Characters above 0xFF cannot be encoded in ISO-8859-1 and are sent as '?'.
		_out.write(message.getBytes("ISO-8859-1"));
		_out.flush();
	}

	/**
	 * Lê uma mensagem completa: cabeçalho, comprimento e dados.
	 */
	public String read() throws IOException {
		StringBuffer message = new StringBuffer();
		readChars(message, _headerLength + DATA_LENGTH_LENGTH);
		// The length digits are the characters after the header. For example, "ABCD01" + "0005" +
		// "hello" reads 5 data bytes and returns all 15 characters.
		String length = message.substring(_headerLength);
		try {
			// Spaces or letters in the length end up as the IOException below, which includes what
			// was read so far.
			readChars(message, Integer.parseInt(length));
		} catch (NumberFormatException e) {
			throw new IOException("comprimento dos dados invalido '" + length + "' em {" + message + "}");
		}
		return message.toString();
	}

	private void readChars(StringBuffer message, int count) throws IOException {
		for (int i = 0; i < count; i++) {
			int b = _in.read();
			if (b < 0) {
				throw new EOFException("ligacao fechada apos " + message.length() + " caracteres {" + message + "}");
			}
			// Casting each byte to char is exactly ISO-8859-1 decoding.
			message.append((char) b);
		}
	}

	public void close() throws IOException {
		_socket.close();
	}
}
