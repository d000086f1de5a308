/*
 * HTML view builder that renders an action's Velocity template by name and turns a failure into an
 * HTTP status. A NotAllowedException gives 403 and any other exception gives 500. The developer
 * variant also writes the exception text as plain text, while the user variant only sends the
 * error status.
 */
package exemplo.webapp;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.logging.Logger;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;
import pt.opensoft.webmvc.view.DefaultViewBuilder;

/**
 * As páginas HTML: o template Velocity da action dentro do esqueleto; um erro dá 403 (acesso recusado) ou 500.
 */
public class ExemploViewBuilder extends DefaultViewBuilder {

	public ExemploViewBuilder(Logger logger, ClassLoader classLoader, HttpServletRequest request,
			HttpServletResponse response, List<ActionWrapper> bodyActions, List<ActionWrapper> templateActions) {
		super(logger, classLoader, request, response, bodyActions, templateActions);
	}

	protected VelocityRenderer getNewVelocityRendererInstance(String templateName) {
		return new VelocityRenderer(templateName);
	}

	public void buildExceptionForDeveloper(Exception e) throws Exception {
		response.setStatus(e instanceof NotAllowedException ? HttpServletResponse.SC_FORBIDDEN
				: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
		// The content type is set before getWriter so that it applies to the body that follows.
		response.setContentType("text/plain");
		response.getWriter().print("Erro: " + e);
	}

	public void buildExceptionForUser(Exception e) throws Exception {
		// sendError leaves the error page to the container. It throws IllegalStateException if the
		// response is already committed.
		response.sendError(e instanceof NotAllowedException ? HttpServletResponse.SC_FORBIDDEN
				: HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
	}
}
