package pt.opensoft.host;

/**
 * Erro na comunicação com o host ou no formato das suas mensagens.
 */
public class HostException extends RuntimeException {

	/**
	 * Unchecked, so callers need not declare it; subclasses narrow the cause.
	 */
	public HostException(String message) {
		super(message);
	}
}
