package pt.opensoft.host;

/**
 * Mensagem de/para o host com formato inválido.
 */
public class HostInvalidMessageException extends HostException {

	/**
	 * Superclass of HostInvalidLengthException, so catching this also catches length errors.
	 */
	public HostInvalidMessageException(String message) {
		super(message);
	}
}
