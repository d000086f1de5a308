/*
 * Declares Dados's view as XML, rendered from the dados.xml template with a UTF-8 charset, giving
 * "text/xml; charset=UTF-8".
 */
package pt.opensoft.webmvc.teste.view;

import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.view.ResultType;
import pt.opensoft.webmvc.view.XmlResult;

public class DadosResult implements XmlResult {
	public String getTemplate() {
		return "/pt/opensoft/webmvc/teste/dados.xml";
	}

	public String getContentTypeCharset() {
		return "UTF-8";
	}

	public ResultType buildResult(Actionable action) {
		return ResultType.XML;
	}
}
