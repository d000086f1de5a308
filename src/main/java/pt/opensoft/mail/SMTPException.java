package pt.opensoft.mail;

/**
 * Erro no tratamento de um comando SMTP; o servidor responde "500" com a mensagem.
 */
public class SMTPException extends Exception {

	public SMTPException(String message) {
		super(message);
	}

	/**
	 * With only a cause, the message is the cause's toString.
	 */
	public SMTPException(Throwable cause) {
		super(cause);
	}
}
