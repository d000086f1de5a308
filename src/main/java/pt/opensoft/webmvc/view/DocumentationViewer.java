/*
 * Writes an action's documentation page to the response with Velocity, falling back to a fixed
 * page when that template is missing. Validation details are flagged through SHOW_VALIDACOES only
 * when the doc parameter equals "withValidations".
 */
package pt.opensoft.webmvc.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.velocity.exception.ResourceNotFoundException;

import pt.opensoft.logging.Logger;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.webmvc.action.ActionWrapper;

public class DocumentationViewer {

	public DocumentationViewer() {

	}

	public void build(Logger logger, ActionWrapper actionWrapper,
			HttpServletRequest request, HttpServletResponse response) {

		VelocityRenderer renderer = null;
		try {
			try {

				boolean showValidations = "withValidations".equals(request
						.getParameter("doc"));

				renderer = new VelocityRenderer(
						actionWrapper.getDefaultDocumentationPage());
				renderer.addToContext("SHOW_VALIDACOES", showValidations);
				renderer.renderToWriter(response.getWriter());
				response.getWriter().flush();

			} catch (ResourceNotFoundException e) {

				// Only a missing template triggers the fallback, and the fallback page gets no
				// SHOW_VALIDACOES value.
				logger.warn("Nao foi encontrado o ficheiro de documentacao para a action: "
						+ actionWrapper.getDefaultDocumentationPage());

				renderer = new VelocityRenderer(
						"/pt/opensoft/webmvc/view/DocumentationTemplateIndisponivel.htm");

				renderer.renderToWriter(response.getWriter());
				response.getWriter().flush();

			}
		} catch (Exception e) {
			// Any other failure, including one in the fallback, is printed to standard error and
			// not rethrown.
			e.printStackTrace();
		}
	}

}
