/*
 * Base for renderers that turn an action's result into output; subclass constructors supply the
 * request, response and action.
 */
package pt.opensoft.webmvc.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.webmvc.action.Actionable;

public abstract class ResultRenderer {
	
	protected final static int DEFAULT_BUFFER_SIZE = 1024;
	
	protected HttpServletRequest request;
	
	protected HttpServletResponse response;
	
	protected Actionable action;
	
	protected ResultRenderer(HttpServletRequest request, HttpServletResponse response, Actionable action) {
		this.request = request;
		this.response = response;
		this.action = action;
	}
	
	/**
	 * Implementations either write to the response, as redirects do, or keep their output for the
	 * caller, as HtmlResultRenderer does.
	 */
	public abstract void render() throws Exception;
	
	
	
}
