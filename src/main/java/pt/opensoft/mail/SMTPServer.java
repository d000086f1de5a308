/*
 * Runs an SMTP listener thread that accepts connections on a host and port, 25 unless given. Each
 * socket is handed to its own SMTPServerDispatcher thread together with a new handler instance
 * created from the class name.
 */
package pt.opensoft.mail;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.UnknownHostException;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ClassUtil;

public class SMTPServer extends Thread {

	public static final int BACKLOG = 100;

	private Logger logger = Logger.getDefault().getWrapper();
	private InetAddress host;
	private int port = 25;
	private String handlerName;
	private String handlerClass;

	public SMTPServer(String hostname, String handlerClass) throws UnknownHostException {
		host = InetAddress.getByName(hostname);
		setHandler(handlerClass);
	}

	public SMTPServer(String hostname, int port, String handlerClass) throws UnknownHostException {
		this(hostname, handlerClass);
		this.port = port;
	}

	public void setHandler(String handlerClass) {
		logger.clear();
		// Creates an instance only to read its name, which is pushed onto the logger so log lines
		// carry it; clearing first drops the name of a previous handler.
		handlerName = ((SMTPServerHandler)ClassUtil.newInstance(handlerClass)).getName();
		this.handlerClass = handlerClass;
		logger.push(handlerName);
	}

	public void run() {
		try {
			ServerSocket serverSocket = new ServerSocket(port, BACKLOG, host);
			logger.info("started on " + host.getHostName() + ":" + port);

			while(true) {
				Socket socket = serverSocket.accept();
				// A new handler per connection, since a handler can keep per-message state in its
				// fields.
				SMTPServerHandler handler = (SMTPServerHandler)ClassUtil.newInstance(handlerClass);
				new SMTPServerDispatcher(socket, logger, handler).start();
			}
		} catch(Exception e) {
			logger.error("server aborted", e);
		}
	}

	/**
	 * Arguments are hostname, handler class and port, defaulting to localhost, the fake handler
	 * and 25.
	 */
	public static void main(String[] args) throws Exception {
		String hostname = args.length >= 1 ? args[0] : "localhost";
		String handler = args.length >= 2 ? args[1] : "pt.opensoft.mail.FakeSMTPServerHandler";
		int port = args.length >= 3 ? Integer.parseInt(args[2]) : 25;
		new SMTPServer(hostname, port, handler).start();
	}
}
