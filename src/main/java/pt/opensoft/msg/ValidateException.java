package pt.opensoft.msg;

/**
 * Erro de validação a mostrar ao utilizador, com um código opcional.
 */
public class ValidateException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	/**
	 * Código do erro (0 se não for indicado).
	 */
	private int code = 0;

	/**
	 * @param msg Mensagem de erro.
	 */
	public ValidateException(String msg) {
		super(msg);
	}

	/**
	 * @param msg Mensagem de erro.
	 * @param code Código do erro.
	 */
	public ValidateException(String msg, int code) {
		// 0 is also the default, so an explicit code 0 cannot be told apart from no code.
		// Unchecked, so it can be thrown without declarations.
		super(msg);
		this.code = code;
	}

	/**
	 * @return O código do erro.
	 */
	public int getCode() {
		return this.code;
	}
}
