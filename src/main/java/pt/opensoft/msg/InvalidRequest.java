package pt.opensoft.msg;

import java.io.Serializable;

/**
 * Um request inválido: o campo, a mensagem de erro e um código.
 */
public class InvalidRequest extends InvalidMessage implements Serializable {

	private static final long serialVersionUID = 1L;

	/**
	 * Código do erro (0 se não for indicado).
	 */
	protected int code = 0;

	/**
	 * @param input Campo inválido (pode ser null).
	 * @param msg Mensagem de erro.
	 */
	public InvalidRequest(String input, String msg) {
		super(input, msg);
	}

	/**
	 * @param input Campo inválido (pode ser null).
	 * @param msg Mensagem de erro.
	 * @param code Código do erro.
	 */
	public InvalidRequest(String input, String msg, int code) {
		// Chains to the two-argument constructor and then sets only the code. Without it, code
		// stays 0, the same as an explicit 0.
		this(input, msg);
		this.code = code;
	}

	/**
	 * @return O código do erro.
	 */
	public int getCode() {
		return this.code;
	}

	public String toString() {
		// Without a code, this ends in ", 0".
		return super.toString() + ", " + this.code;
	}
}
