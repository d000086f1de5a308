package pt.opensoft.http;

import pt.opensoft.msg.Session;

/**
 * A sessão HTTP de um servlet vista como uma {@link Session}.
 */
public class HttpSession extends Session {

	protected javax.servlet.http.HttpSession session;

	/**
	 * @param session A sessão do servlet (pode ser null se não houver sessão).
	 */
	public HttpSession(javax.servlet.http.HttpSession session) {
		this.session = session;
	}

	/**
	 * @return Se há sessão e ainda não foi invalidada.
	 */
	public boolean isValid() {
		if (this.session == null) {
			return false;
		}
		try {
			// A call on an invalidated session throws IllegalStateException; this call serves only
			// as that probe.
			this.session.getCreationTime();
			return true;
		} catch (IllegalStateException e) {
			return false;
		}
	}

	public Object getValue(String name) {
		// session must not be null here; isValid() reports that case.
		return this.session.getAttribute(name);
	}

	public Object setValue(String name, Object value) {
		// The old value is read before the set so it can be returned.
		Object old = this.session.getAttribute(name);
		this.session.setAttribute(name, value);
		return old;
	}

	public Object remove(String name) {
		Object old = this.session.getAttribute(name);
		this.session.removeAttribute(name);
		return old;
	}
}
