package pt.opensoft.http;

import pt.opensoft.msg.Response;

/**
 * Uma resposta que é um texto HTML (ou texto simples).
 */
public class HtmlResponse extends Response {

	protected String html;

	public HtmlResponse(String html) {
		this.html = html;
	}

	/**
	 * Returns the html exactly as given, so null html gives null.
	 */
	public String toString() {
		return this.html;
	}
}
