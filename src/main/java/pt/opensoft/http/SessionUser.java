package pt.opensoft.http;

import java.io.Serializable;

/**
 * O utilizador autenticado de uma sessão JSF (o managed bean "sessionUserBean").
 */
public class SessionUser implements Serializable {

	private static final long serialVersionUID = 1L;

	private String userid;

	/**
	 * @return Se não há nenhum utilizador autenticado.
	 */
	public boolean isEmpty() {
		// An id that is only whitespace counts as empty, the same as null.
		return this.userid == null || this.userid.trim().length() == 0;
	}

	public String getUserid() {
		return this.userid;
	}

	/**
	 * Definido no login (propriedade do managed bean).
	 */
	public void setUserid(String userid) {
		this.userid = userid;
	}
}
