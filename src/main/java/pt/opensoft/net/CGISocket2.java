package pt.opensoft.net;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;

/**
 * CGISocket com o tamanho do cabeçalho configurável, que também serve o lado do servidor (sobre um socket aceite).
 * Com <code>headerLength</code> 6 fala exactamente como CGISocket.
 */
public class CGISocket2 extends CGISocket {

	/**
	 * Server side: wraps a socket that has already been accepted, with no connect.
	 */
	public CGISocket2(Socket socket, int headerLength) throws IOException {
		super(socket, headerLength);
	}

	public CGISocket2(InetSocketAddress address, int timeout, int headerLength) throws IOException {
		// connect must be called inside super(...) because a constructor cannot run statements
		// before it.
		super(connect(address, timeout), headerLength);
	}
}
