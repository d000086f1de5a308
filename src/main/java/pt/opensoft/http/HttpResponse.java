package pt.opensoft.http;

/**
 * A resposta a um pedido HTTP: o código de estado e o corpo.
 */
public class HttpResponse {

	protected int status;
	protected String body;

	public HttpResponse(int status, String body) {
		this.status = status;
		this.body = body;
	}

	public int getStatus() {
		return this.status;
	}

	public String getBody() {
		return this.body;
	}

	public String toString() {
		return "HTTP " + this.status + "\n" + this.body;
	}
}
