package pt.opensoft.msg;

/**
 * A resposta a um request.
 */
public abstract class Response {

	/**
	 * @return O conteúdo da resposta, tal como é devolvido ao cliente.
	 */
	public abstract String toString();
}
