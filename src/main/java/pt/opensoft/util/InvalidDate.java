package pt.opensoft.util;

/**
 * Data ou formato de data inválido.
 */
public class InvalidDate extends IllegalArgumentException {

	private static final long serialVersionUID = 1L;

	/**
	 * Unchecked, so date-parsing callers need not declare it.
	 */
	public InvalidDate(String message) {
		super(message);
	}
}
