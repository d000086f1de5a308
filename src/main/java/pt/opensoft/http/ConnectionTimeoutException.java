package pt.opensoft.http;

import java.io.InterruptedIOException;

/**
 * O tempo limite para estabelecer a ligação ou obter a resposta foi excedido.
 */
public class ConnectionTimeoutException extends InterruptedIOException {

	private static final long serialVersionUID = 1L;

	/**
	 * Extends InterruptedIOException, so handlers for that class or for IOException also catch it.
	 */
	public ConnectionTimeoutException(String msg) {
		super(msg);
	}
}
