/*
 * Greeting action. process reads the nome parameter from the HTTP request, which setHttpRequest
 * must supply first, and falls back to "visitante". It then picks a greeting from the server's
 * current hour.
 */
package exemplo.webapp.demo.trx;

import java.util.Calendar;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.interceptor.HttpRequestAware;

/**
 * A página saudacao.htm (template WEB-INF/htm/demo/saudacao.htm no esqueleto WEB-INF/htm/esqueleto.htm): cumprimenta o
 * nome dado conforme a hora.
 */
public class Saudacao implements Actionable, HttpRequestAware {

	private HttpRequest request;

	private String nome;

	private String saudacao;

	public void setHttpRequest(HttpRequest request) {
		this.request = request;
	}

	public InvalidRequest validate(Request ignored) {
		return null;
	}

	public void process(Request ignored) {
		nome = request.getString("nome", "visitante");
		int hora = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		// Hours 20 to 5 give "Boa noite", 6 to 12 give "Bom dia", and 13 to 19 give "Boa tarde".
		// For example, hour 13 gives "Boa tarde".
		saudacao = hora < 6 || hora >= 20 ? "Boa noite" : hora < 13 ? "Bom dia" : "Boa tarde";
	}

	public String getNome() {
		return nome;
	}

	public String getSaudacao() {
		return saudacao;
	}
}
