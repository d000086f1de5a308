/*
 * Controller servlet that, once init has loaded the action mappings, picks a view builder for each
 * request from the URI suffix and gives every action the same chain of gates and interceptors.
 * init reads the Parameters object that ExemploListener stored in the servlet context, so that
 * listener must run before this servlet starts. The gate and the interceptors built for each
 * request all share that one object.
 */
package exemplo.webapp;

import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionMapper;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.controller.ActionController;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.gate.MethodGate;
import pt.opensoft.webmvc.interceptor.LogActionResultInterceptor;
import pt.opensoft.webmvc.interceptor.LogOnlyThisActionInterceptor;
import pt.opensoft.webmvc.interceptor.LogRemoteAddrInterceptor;
import pt.opensoft.webmvc.interceptor.LogRequestOnActionFailureInterceptor;
import pt.opensoft.webmvc.servlet.ControllerServlet;
import pt.opensoft.webmvc.view.JSONViewBuilder;
import pt.opensoft.webmvc.view.RESTViewBuilder;
import pt.opensoft.webmvc.view.ViewBuilder;

/**
 * O controlador da aplicação de exemplo: as actions de WEB-INF/exemplo.mappings, em modo de desenvolvimento. A extensão
 * do URI escolhe a vista: .json (JSON), .xml (XML) e .htm (Velocity).
 */
public class ExemploServlet extends ControllerServlet {

	private static final long serialVersionUID = 1L;

	private Parameters parametros;

	public ExemploServlet() {
		// The servlet container creates servlets through a no-argument constructor, so the fixed
		// settings are passed to ControllerServlet here.
		super(ExemploServlet.class.getClassLoader(), Logger.getDefault(), true, ActionController.class, new ArrayList<String>());
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
		// This is null if ExemploListener has not stored the attribute, and MethodGate and
		// LogOnlyThisActionInterceptor would then receive null.
		parametros = (Parameters) config.getServletContext().getAttribute(ExemploListener.PARAMETROS);
		Parameters mappings = new Parameters();
		mappings.read(config.getServletContext().getResourceAsStream("/WEB-INF/exemplo.mappings"));
		// ActionMapper is set up through its class, once per servlet init and not per request.
		ActionMapper.init(_classLoader, mappings);
	}

	protected ViewBuilder getNewViewBuilderInstance(HttpServletRequest request, HttpServletResponse response,
			List<ActionWrapper> actions, List<ActionWrapper> actionsTemplates) {
		// getRequestURI excludes the query string, so /eco.json?x=1 still matches the JSON case.
		String uri = request.getRequestURI();
		if (uri.endsWith(".json")) {
			return new JSONViewBuilder(_logger, _classLoader, request, response, actions, actionsTemplates);
		}
		if (uri.endsWith(".xml")) {
			return new RESTViewBuilder(_logger, _classLoader, request, response, actions, actionsTemplates);
		}
		// Any other suffix falls through to here. Examples are /saudacao.htm, a URI with no
		// extension, or /eco.JSON, because endsWith is case-sensitive.
		return new ExemploViewBuilder(_logger, _classLoader, request, response, actions, actionsTemplates);
	}

	protected List<Gate> getDefaultChainOfGates(ActionWrapper actionWrapper, HttpServletRequest request) {
		// A new list is built on each call, so no list is shared between requests.
		List<Gate> gates = new ArrayList<Gate>();
		gates.add(new MethodGate(parametros));
		return gates;
	}

	protected List<Interceptor> getDefaultChainOfInterceptors(ActionWrapper actionWrapper, HttpServletRequest request) {
		// The interceptors stay in the order they are added.
		List<Interceptor> interceptors = new ArrayList<Interceptor>();
		interceptors.add(new LogRemoteAddrInterceptor());
		interceptors.add(new LogOnlyThisActionInterceptor(parametros));
		interceptors.add(new LogRequestOnActionFailureInterceptor());
		interceptors.add(new LogActionResultInterceptor(true, _actionsNotLogged));
		return interceptors;
	}
}
