package pt.opensoft.mail;

import pt.opensoft.logging.Logger;

/**
 * Trata os comandos de uma ligação ao SMTPServer. Os métodos que respondem ao cliente devolvem a linha de
 * resposta SMTP (código e texto). É criada uma instância por ligação.
 */
public interface SMTPServerHandler {

	/**
	 * The class comment gives one instance per connection. hello, from, to and quit return the
	 * reply line to send.
	 */
	String getName();

	void setLogger(Logger logger);

	/**
	 * @param domain o domínio dado no HELO/EHLO, ou null
	 */
	String hello(String domain) throws SMTPException;

	String from(String from) throws SMTPException;

	String to(String to) throws SMTPException;

	/**
	 * The message body comes as one startData, one writeData per line, then endData.
	 */
	void startData() throws SMTPException;

	/**
	 * Uma linha da mensagem (cabeçalhos e corpo), sem o fim de linha.
	 */
	void writeData(String line) throws SMTPException;

	void endData() throws SMTPException;

	String quit() throws SMTPException;
}
