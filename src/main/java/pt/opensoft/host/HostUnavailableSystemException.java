package pt.opensoft.host;

/**
 * O sistema central não está disponível (falha de ligação ou timeout).
 */
public class HostUnavailableSystemException extends HostException {

	/**
	 * Not a HostInvalidMessageException, so handlers for format errors do not catch it.
	 */
	public HostUnavailableSystemException(String message) {
		super(message);
	}
}
