package pt.opensoft.msg;

/**
 * A sessão de um utilizador: valores guardados por nome entre pedidos.
 */
public abstract class Session {

	/**
	 * @param name Nome do valor.
	 * @return O valor guardado com esse nome, ou null.
	 */
	public abstract Object getValue(String name);

	/**
	 * @param name Nome do valor.
	 * @param value Valor a guardar.
	 * @return O valor que estava guardado com esse nome, ou null.
	 */
	public abstract Object setValue(String name, Object value);

	/**
	 * @param name Nome do valor.
	 * @return O valor retirado, ou null.
	 */
	public abstract Object remove(String name);
}
