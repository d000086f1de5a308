/*
 * Front controller that resolves the request path to exactly one mapped action, runs it through
 * gates and interceptors, runs the template actions for that path with the same controller, and
 * renders the outcome through a view builder supplied by the subclass. In development mode the
 * request parameters form, doc and test replace the normal output with a generated test form, a
 * documentation page or an automated test response. Subclasses supply the view builder and the
 * default gate and interceptor chains, and they may set response headers. Any exception is
 * rendered as an exception page, and if that rendering fails too, the error is logged and rethrown
 * as a ServletException.
 */
package pt.opensoft.webmvc.servlet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.ServletConfig;
import javax.servlet.ServletException;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.ActionMapper;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.controller.ActionController;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.interceptor.BeanAware;
import pt.opensoft.webmvc.interceptor.InterceptorException;
import pt.opensoft.webmvc.interceptor.LogActionResultInterceptor;
import pt.opensoft.webmvc.view.AutomatedTestResponseBuilder;
import pt.opensoft.webmvc.view.DocumentationViewer;
import pt.opensoft.webmvc.view.TestFormBuilder;
import pt.opensoft.webmvc.view.ViewBuilder;

public abstract class ControllerServlet extends HttpServlet {

	private static final long serialVersionUID = 5782337017814526699L;
	
	
	/**
	 * Passed to ActionMapper.getInstance on every mapping lookup.
	 */
	protected ClassLoader _classLoader;	
	protected Logger _logger;
	/**
	 * Enables the form, doc and test switches and chooses developer exception pages over user
	 * ones.
	 */
	protected boolean _inDevelopmentMode;
	/**
	 * A new instance is created for each request through newInstance, so the class needs an
	 * accessible no-argument constructor.
	 */
	protected Class<? extends ActionController> _actionControllerClass;
	/**
	 * Handed to the LogActionResultInterceptor appended to each template action's chain.
	 */
	protected List<String> _actionsNotLogged;

	public ControllerServlet(ClassLoader classLoader, Logger logger, boolean inDevelopmentMode, Class<? extends ActionController> actionControllerClass, List<String> actionsNotLogged) {
		_classLoader = classLoader;
		_logger = logger;
		_inDevelopmentMode = inDevelopmentMode;
		_actionControllerClass = actionControllerClass;
		_actionsNotLogged = actionsNotLogged;
	}

	public void init(ServletConfig config) throws ServletException {
		super.init(config);
	}

	/**
	 * POST requests are handled exactly like GET.
	 */
	public void doPost(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		doGet(request,response);
	}

	public void doGet(HttpServletRequest request,HttpServletResponse response) throws ServletException, IOException {

		String uri = getURIForAction(request);
		
		HttpRequest httpRequest = new HttpRequest(request);
		try {
			List<ActionWrapper> actions = ActionMapper.getInstance(_classLoader).getActions(uri);
			// A missing mapping and an ambiguous one both throw here, and the catch block below
			// renders them as exception pages.
			if (actions == null) throw new RuntimeException("There is no mapping for "+ uri +". You can define this mapping in <module>.mappings.");
			if (actions.size() > 1) throw new RuntimeException("There are multiple Action mappings for "+ uri +". You can define only one Action for this mapping in <module>.mappings.");
			ActionWrapper actionWrapper = (ActionWrapper)actions.get(0);
			// Outside development mode all three flags are false, and the check methods are never
			// called, so their exceptions cannot fire.
			boolean generateTestForm = _inDevelopmentMode && checkTestFormGeneration(request, actions);
			boolean generateUnitTestResponse = _inDevelopmentMode && checkAutomatedTestResponseGeneration(request, actions);
			boolean generateDoc = _inDevelopmentMode && checkDocGeneration(request, actions);
			
			// The test form takes precedence over documentation. The test flag does not choose a
			// branch here and only changes the final rendering below.
			if (generateTestForm) {
				TestFormBuilder testFormBuilder = new TestFormBuilder();
				testFormBuilder.build((ActionWrapper)actions.get(0), request, response);
			} else if (generateDoc) {
				DocumentationViewer documentationViewer = new DocumentationViewer();
				documentationViewer.build(_logger, (ActionWrapper)actions.get(0), request, response);
			} else {
				ActionWrapper actionWrapperWithSpecificTemplate = null;
	
				// Gates come only from the subclass defaults. Interceptors run in order: the
				// action's own chain first, then the defaults.
				List<Gate> chainOfGates = new ArrayList<Gate>();
				chainOfGates.addAll(getDefaultChainOfGates(actionWrapper, request));
	
				List<Interceptor> chainOfInterceptors = new ArrayList<Interceptor>();
				chainOfInterceptors.addAll(ActionController.getChainOfInterceptorsForAction(actionWrapper));
				chainOfInterceptors.addAll(getDefaultChainOfInterceptors(actionWrapper, request));
	
				ActionController actionController = (ActionController)_actionControllerClass.newInstance();
				actionController.invokeActionWithGatesAndInterceptors(_logger, httpRequest, actionWrapper, chainOfGates, chainOfInterceptors);
				
				// The main action is passed to the template lookup only when it is invalid or is a
				// REST or SOAP web service; otherwise null is passed.
				if(actionWrapper.getInvalid() != null || actionWrapper.isWebserviceREST() || actionWrapper.isWebserviceSOAP()) actionWrapperWithSpecificTemplate = actionWrapper;
				List<ActionWrapper> actionsTemplate = ActionMapper.getInstance(_classLoader).getTemplateActions(uri, actionWrapperWithSpecificTemplate);
				for(ActionWrapper actionWrapperFTA: actionsTemplate) {
					List<Gate> chainOfGatesFTA = getDefaultChainOfGates(actionWrapperFTA, request);
					List<Interceptor> chainOfInterceptorsFTA = ActionController.getChainOfInterceptorsForAction(actionWrapperFTA);
					// Template actions get only their own interceptors plus this logging
					// interceptor, not the subclass default chain.
					chainOfInterceptorsFTA.add(new LogActionResultInterceptor(false, _actionsNotLogged));
					actionController.invokeActionWithGatesAndInterceptors(_logger, httpRequest, actionWrapperFTA, chainOfGatesFTA, chainOfInterceptorsFTA);
				}

				// A cookie left in the "cookie" request attribute is added before any body is
				// written, while the response can still take headers.
				Cookie cookie = (Cookie)request.getAttribute("cookie");
				if(cookie != null) {
					response.addCookie(cookie);
				}
				
				ViewBuilder view = getNewViewBuilderInstance(request, response, actions, actionsTemplate);					
	
				// Headers are set after all actions have run and before the view writes the body.
				setResponseHeaders(response, actionWrapper);
	
				// An action exception is rendered only if the action is not a redirect. A
				// redirecting action with an exception falls through to the invalid or ok
				// rendering.
				if (actionWrapper.getException() != null && !actionWrapper.isRedirect()){
					if (_inDevelopmentMode) view.buildExceptionForDeveloper(actionWrapper.getException());
					else view.buildExceptionForUser(actionWrapper.getException());
				} else {
					if (actionWrapper.getInvalid() != null) {
						// With the test parameter, the automated test response replaces the normal
						// view in both the invalid and the ok case.
						if(!generateUnitTestResponse) {
							view.buildInvalid();
						} else {
							AutomatedTestResponseBuilder responseTesterBuilder = new AutomatedTestResponseBuilder();
							responseTesterBuilder.buildInvalid(actionWrapper, request, response);
						}
					}
					else {
						if(!generateUnitTestResponse) {
							view.buildOk();
						} else {
							AutomatedTestResponseBuilder responseTesterBuilder = new AutomatedTestResponseBuilder();
							responseTesterBuilder.build(actionWrapper, request, response);
						}
					}
				}
			}
		} 
		catch (Exception e) {
			
			try {
				// An InterceptorException is not logged here, but it is still rendered below.
				if (!(e instanceof InterceptorException))
					_logger.error("Exception in controller: " + request.getRequestURI() + " - " + e.getMessage(), e);
				
				// Both action lists are null here, so subclass view builders must accept nulls.
				ViewBuilder view = getNewViewBuilderInstance(request, response, null, null);				
				
				if (_inDevelopmentMode) view.buildExceptionForDeveloper(e);
				else view.buildExceptionForUser(e);
			} catch (Exception exception) {
				// Logs and wraps the original exception e, not the failure from rendering the
				// error page.
				_logger.error("Exception during exception handling: " + request.getRequestURI() + " - " + e.getMessage(), e);
				throw new ServletException(e);				
			}
		}
	}

	/**
	 * The form parameter must be present with an empty value, as in "?form=". Any other value is
	 * rejected so actions cannot use that name. The route must map to one action whose aware
	 * interfaces include BeanAware's package name plus ".Bean", which is
	 * "pt.opensoft.webmvc.interceptor.Bean".
	 */
	private boolean checkTestFormGeneration(HttpServletRequest request, List<ActionWrapper> actions) {
		boolean generateTestForm = false;
		if (request.getParameter("form") != null) {
			if (!request.getParameter("form").equals("")) {
				throw new RuntimeException("Warning! 'form' is a special parameter. It shouldn't be used by actions.");
			}
			if (actions.size() > 1) throw new RuntimeException("Automatic test form generation only available for templates with one single action");
			if (!((ActionWrapper)actions.get(0)).getAwareInterfaces().contains(BeanAware.class.getPackage().getName() + ".Bean")) {
				throw new RuntimeException("Automatic test form generation only available for actions that are BeanAware");
			}
			generateTestForm = true;
		}
		return generateTestForm;
	}
	
	private boolean checkAutomatedTestResponseGeneration(HttpServletRequest request, List<ActionWrapper> actions) {
		boolean generateTestForm = false;
		// Unlike form and doc, the test parameter may carry any value. Only its presence is
		// checked.
		if (request.getParameter("test") != null) {
			if (actions.size() > 1) throw new RuntimeException("Automatic test form generation only available for templates with one single action");
			if(!actions.get(0).getAwareInterfaces().contains(BeanAware.class.getPackage().getName() + ".Bean")) {
				throw new RuntimeException("Automatic test form generation only available for actions that are BeanAware");
			}
			generateTestForm = true;
		}
		return generateTestForm;
	}
	
	private boolean checkDocGeneration(HttpServletRequest request, List<ActionWrapper> actions) {
		boolean generateDoc = false;
		if (request.getParameter("doc") != null) {
			// The doc parameter may be empty or "withValidations"; any other value throws.
			if (!StringUtil.isEmpty(request.getParameter("doc")) 
					&& !request.getParameter("doc").equals("withValidations")) {
				throw new RuntimeException("Warning! 'doc' is a special parameter. It shouldn't be used by actions.");
			}
			if (actions.size() > 1) throw new RuntimeException("Automatic document generation only available for templates with one single action");
			if(!actions.get(0).getAwareInterfaces().contains(BeanAware.class.getPackage().getName() + ".Bean")) {
				throw new RuntimeException("Automatic document generation only available for actions that are BeanAware");
			}
			generateDoc = true;
		}
		return generateDoc;
	}
	
	protected String getURIForAction(HttpServletRequest request) {
		// Strips the context path, so "/app/x/run" under context "/app" becomes "/x/run". The
		// context path is used as a regular expression and only its first match is removed.
		return request.getRequestURI().replaceFirst(request.getContextPath(), "");
	}

	/**
	 * Does nothing by default. Subclasses override it to add headers before the body is written.
	 */
	protected void setResponseHeaders(HttpServletResponse response, ActionWrapper actions) {}
	protected abstract ViewBuilder getNewViewBuilderInstance(HttpServletRequest request, HttpServletResponse response, List<ActionWrapper> actions, List<ActionWrapper> actionsTemplates);
	protected abstract List<Gate> getDefaultChainOfGates(ActionWrapper actionWrapper, HttpServletRequest request);
	protected abstract List<Interceptor> getDefaultChainOfInterceptors(ActionWrapper actionWrapper, HttpServletRequest request);	
}
