package pt.opensoft.http;

/**
 * Um cookie a enviar no pedido de uma {@link HttpConnection}.
 */
public class Cookie extends org.apache.commons.httpclient.Cookie {

	/**
	 * @param domain Domínio do servidor a que o cookie se destina.
	 * @param name Nome.
	 * @param value Valor.
	 * @param path Caminho (null para qualquer caminho).
	 */
	public Cookie(String domain, String name, String value, String path) {
		// A null expiry date and secure set to false: the cookie is also sent over plain HTTP.
		super(domain, name, value, path, null, false);
	}
}
