/*
 * Serves one SMTP client connection on its own daemon thread. run opens buffered streams over the
 * socket, sends a 220 greeting, then passes each received line to processLine until the stream
 * ends or QUIT returns false. processLine matches the upper-cased line against command patterns,
 * gives the argument to the handler and sends back its reply; for DATA it reads the message body
 * itself. Each sent and received line is logged with a timing, and finish closes the socket when
 * run ends.
 */
package pt.opensoft.mail;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.Socket;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

public class SMTPServerDispatcher extends Thread {

	private static final int DEFAULT_BUFFER_SIZE = 8192;

	private Socket socket;
	private Logger logger;
	private SMTPServerHandler handler;
	private BufferedReader reader;
	private PrintWriter writer;

	/**
	 * globalTimer runs from construction to close; processingTimer restarts on each received line,
	 * so each [SENT] log shows time since that line arrived.
	 */
	private Timer globalTimer = new Timer();
	private Timer processingTimer = new Timer();

	public SMTPServerDispatcher(Socket socket, Logger logger, SMTPServerHandler handler) {
		globalTimer.start();
		setDaemon(true);
		this.socket = socket;
		this.logger = logger.getWrapper();
		this.logger.push(socket.getInetAddress().getHostAddress() + ":" + socket.getPort());
		this.handler = handler;
		this.handler.setLogger(logger);
	}

	public void run() {
		logger.info("connection opened");

		try {
			reader = new BufferedReader(new InputStreamReader(socket.getInputStream()), DEFAULT_BUFFER_SIZE);
			try {
				writer = new PrintWriter(new BufferedWriter(new OutputStreamWriter(socket.getOutputStream()), DEFAULT_BUFFER_SIZE));
				try {
					processingTimer.start();
					send("220 Service ready");
					// The loop ends when the client closes the stream (null) or processLine
					// returns false.
					for(String line = readLine(); line != null; line = readLine()) {
						processingTimer.reset();
						processingTimer.start();
						if(!processLine(line)) {
							break;
						}
					}
				} finally {
					writer.close();
				}
			} finally {
				// Nested finally blocks close the reader even if opening or closing the writer
				// fails.
				reader.close();
			}
			logger.info(globalTimer.ellapsed(), "connection closed");
		} catch (Exception e) {
			logger.error(e);
		} finally {
			finish();
		}
	}

	private boolean processLine(String line) throws Exception {
		String command = line.toUpperCase();
		// STOP ends the whole JVM with status 1, but only from a loopback address; from other
		// hosts it gets the unrecognized-command reply.
		if(command.matches("STOP") && socket.getInetAddress().isLoopbackAddress()) {
			System.exit(1);
		}
		try {
			if(command.matches("HELLO") || command.matches("HELO") || command.matches("EHLO")) {
				send(handler.hello(null));
				return true;
			} else if(command.matches("HELLO .+")) {
				// Patterns are matched on the upper-cased copy, but the argument is cut from the
				// original line, keeping its case: "helo Mx.org" gives "Mx.org".
				String domain = line.substring(6);
				send(handler.hello(domain));
				return true;
			} else if(command.matches("HELO .+") || command.matches("EHLO .+")) {
				String domain = line.substring(5);
				send(handler.hello(domain));
				return true;
			} else if(command.matches("MAIL FROM:.+")) {
				// "MAIL FROM:<a@b>" gives "<a@b>".
				String from = line.substring(10);
				send(handler.from(from));
				return true;
			} else if(command.matches("RCPT TO:.+")) {
				String to = line.substring(8);
				send(handler.to(to));
				return true;
			} else if(command.matches("DATA")) {
				handler.startData();
				send("354 ready for data");
				String data = readLine();
				// Body lines go to the handler as read, until a lone "." or end of stream.
				while(data != null && !data.equals(".")) {
					handler.writeData(data);
					data = readLine();
				}
				handler.endData();
				send("250 received data");
				return true;
			} else if(command.matches("QUIT")) {
				send(handler.quit());
				return false;
			}
		} catch(Exception e) {
			// A handler failure becomes a 500 reply with its message, and the connection stays
			// open.
			send("500 " + e.getMessage());
			e.printStackTrace();
			return true;
		}
		send("500 unrecognized command");
		return true;
	}

	private String readLine() throws IOException {
		Timer timer = new Timer();
		timer.start();
		String line = reader.readLine();
		if(line == null) {
			return line;
		}

		logger.info(timer.ellapsed(), "[RCVD] " + line);
		return line;
	}

	private void send(String response) {
		writer.println(response);
		writer.flush();
		logger.info(processingTimer.ellapsed(), "[SENT] " + response);
	}

	private void finish() {
		try {
			socket.close();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
}
