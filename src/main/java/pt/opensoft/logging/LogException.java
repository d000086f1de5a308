package pt.opensoft.logging;

import java.io.IOException;

/**
 * Erro de escrita do log.
 */
public class LogException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so logging calls need not declare IOException. The cause keeps the original
	 * error.
	 */
	public LogException(IOException cause) {
		super(cause);
	}
}
