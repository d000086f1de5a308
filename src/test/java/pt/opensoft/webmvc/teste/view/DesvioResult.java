/*
 * Declares Desvio's view as a redirect to saudacao.htm with the single parameter nome=Ana, which
 * the builder joins into the redirect URL.
 */
package pt.opensoft.webmvc.teste.view;

import java.util.Collections;
import java.util.Map;

import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.view.RedirectResult;
import pt.opensoft.webmvc.view.ResultType;

public class DesvioResult implements RedirectResult {
	public String getURL() {
		return "saudacao.htm";
	}

	public Map<String, String> getParameters() {
		return Collections.singletonMap("nome", "Ana");
	}

	public ResultType buildResult(Actionable action) {
		return ResultType.REDIRECT;
	}
}
