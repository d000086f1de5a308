/*
 * Renders an HtmlResult's Velocity template to a string kept in content. It does not write the
 * response, so callers such as DefaultViewBuilder read getContent after render.
 */
package pt.opensoft.webmvc.view;

import java.util.Locale;
import java.util.MissingResourceException;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.util.ResourceBundleWraper;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.Actionable;

public class HtmlResultRenderer extends ResultRenderer {
	
	private HtmlResult result;
	
	private String content;
	
	public HtmlResultRenderer(HttpServletRequest request, HttpServletResponse response, Actionable action, HtmlResult result) {
		super(request, response, action);
		this.result = result;
	}

	public void render() throws Exception {
		VelocityRenderer renderer = new VelocityRenderer(result.getTemplate());	
		
		renderer.addToContext("action", this.action);
		renderer.addToContext("result", this.result);
		renderer.addToContext("request", new HttpRequest(this.request));
		try {
		    // The bundle name is the result class's full name minus six trailing characters, the
		    // length of "Result". It is loaded through the action's class loader for the default
		    // locale.
		    renderer.addToContext("msg", new ResourceBundleWraper(action.getClass().getClassLoader(), StringUtil.removeLastCharacters(this.result.getClass().getName(), "Result".length()), Locale.getDefault()));
		} catch (MissingResourceException ignore) {
		    //se o bundle nao existir nao se adiciona o tradutor ao context
		}
		content = renderer.render();
		
	}
	
	/**
	 * Null until render has run.
	 */
	public String getContent() {
		return content;
	}

}
