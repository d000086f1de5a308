package pt.opensoft.resource;

/**
 * Falha de um pool ou de um recurso (timeout, recurso que não arranca...).
 */
public class ResourceException extends Exception {

	private static final long serialVersionUID = 1L;

	public ResourceException(String message) {
		super(message);
	}

	/**
	 * The original failure is kept as the cause, so its stack trace survives.
	 */
	public ResourceException(String message, Throwable cause) {
		super(message, cause);
	}
}
