package pt.opensoft.host;

/**
 * O comprimento dos dados não corresponde ao indicado no cabeçalho da mensagem.
 */
public class HostInvalidLengthException extends HostInvalidMessageException {

	/**
	 * Also caught by handlers for HostInvalidMessageException or HostException, its superclasses.
	 */
	public HostInvalidLengthException(String message) {
		super(message);
	}
}
