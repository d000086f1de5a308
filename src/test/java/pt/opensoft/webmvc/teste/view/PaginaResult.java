/*
 * Declares Pagina's view as HTML from the pagina.htm template, which the test expects to render as
 * a paragraph.
 */
package pt.opensoft.webmvc.teste.view;

import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.view.HtmlResult;
import pt.opensoft.webmvc.view.ResultType;

public class PaginaResult implements HtmlResult {
	public String getTemplate() {
		return "/pt/opensoft/webmvc/teste/pagina.htm";
	}

	public ResultType buildResult(Actionable action) {
		return ResultType.HTML;
	}
}
