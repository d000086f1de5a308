package pt.opensoft.util;

/**
 * Excepção não verificada que embrulha outra excepção.
 */
public class WrappedRuntimeException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WrappedRuntimeException(Throwable cause) {
		// The message becomes cause.toString(); the original stays reachable through getCause().
		super(cause);
	}
}
