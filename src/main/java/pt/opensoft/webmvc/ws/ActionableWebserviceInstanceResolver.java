/*
 * Lets JAX-WS run a web method through the same gate and interceptor pipeline as a servlet action.
 * The static init must be called with the logger, mode, controller class and default chains before
 * any instance is built, and the constructor rejects use before that. Each call through the
 * Invoker from createInvoker builds a fresh ActionWrapper and controller and stores the SOAP
 * argument on the HTTP request for the interceptors. It then runs the chains and returns the
 * action's response bean, turning failures into exceptions that JAX-WS reports.
 */
package pt.opensoft.webmvc.ws;

import com.sun.istack.NotNull;
import com.sun.xml.ws.api.message.Packet;
import com.sun.xml.ws.api.server.InstanceResolver;
import com.sun.xml.ws.api.server.Invoker;
import com.sun.xml.ws.api.server.WSEndpoint;
import com.sun.xml.ws.api.server.WSWebServiceContext;
import com.sun.xml.ws.transport.http.servlet.ServletConnectionImpl;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import javax.xml.ws.Provider;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.controller.ActionController;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.interceptor.BeanAware;
import pt.opensoft.webmvc.interceptor.InterceptorException;

public final class ActionableWebserviceInstanceResolver extends InstanceResolver<Actionable> {

    /**
     * Request attribute key under which the first web method argument is stored for the action
     * pipeline to read.
     */
    public static final String SOAP_REQUEST_BEAN = "SOAP_REQUEST_BEAN";
    private static Logger logger;
    private static boolean inDevelopmentMode;
    private static Class actionControllerClass;
    private static List<Gate> defaultChainOfGates;
    private static List<Interceptor> defaultChainOfInterceptors;
    private Class<?> actionClass;

    public static void init(final Logger logger, final boolean inDevelopmentMode, final Class actionControllerClass, final List<Gate> defaultChainOfGates, final List<Interceptor> defaultChainOfInterceptors) {
        ActionableWebserviceInstanceResolver.logger = logger;
        ActionableWebserviceInstanceResolver.inDevelopmentMode = inDevelopmentMode;
        ActionableWebserviceInstanceResolver.actionControllerClass = actionControllerClass;
        ActionableWebserviceInstanceResolver.defaultChainOfGates = defaultChainOfGates;
        ActionableWebserviceInstanceResolver.defaultChainOfInterceptors = defaultChainOfInterceptors;
    }

    public ActionableWebserviceInstanceResolver(final Class<?> actionClass) {
        this.actionClass = actionClass;
        // Only logger is checked as the sign that init ran; the other static fields are used
        // without a check.
        if (logger == null) {
            throw new RuntimeException("ActionableWebserviceInstanceResolver was not properly initialized. Call init() first.");
        }
    }

    @Override
    public Actionable resolve(@NotNull final Packet request) {
        return null;
    }

    @NotNull
    @SuppressWarnings("unchecked")
    public Invoker createInvoker() {
        return new Invoker() {
            public void start(@NotNull final WSWebServiceContext wsc, @NotNull final WSEndpoint endpoint) {
            }

            public void dispose() {
            }

            public Object invoke(final Packet p, final Method m, final Object... args) throws InvocationTargetException, IllegalAccessException {
                Exception processException = null;
                try {
                    // A new wrapper per call gives each request its own exception and invalid
                    // state, which are read back after the chains run.
                    final ActionWrapper actionWrapper = new ActionWrapper(ActionableWebserviceInstanceResolver.class.getClassLoader(), actionClass);

                    final List<Gate> chainOfGates = new ArrayList<Gate>();
                    final List<Interceptor> chainOfInterceptors = new ArrayList<Interceptor>();
                    // The action's own interceptors are placed ahead of the default ones; gates
                    // come only from the default list.
                    chainOfInterceptors.addAll(ActionController.getChainOfInterceptorsForAction(actionWrapper));
                    chainOfGates.addAll(defaultChainOfGates);
                    chainOfInterceptors.addAll(defaultChainOfInterceptors);

                    // The packet's context delegate is a ServletConnectionImpl only under the
                    // servlet transport; otherwise this cast fails and the failure goes through
                    // the catch below.
                    final ServletConnectionImpl conn = (ServletConnectionImpl) p.webServiceContextDelegate;
                    final HttpRequest httpRequest = new HttpRequest(conn.getRequest());

                    // Save the SOAP bean in the request
                    httpRequest.setAttribute(SOAP_REQUEST_BEAN, args[0]);

                    // The controller class is instantiated reflectively on every call, so it needs
                    // an accessible no-argument constructor.
                    final ActionController actionController = (ActionController) actionControllerClass.newInstance();

                    actionController.invokeActionWithGatesAndInterceptors(logger, httpRequest, actionWrapper, chainOfGates, chainOfInterceptors);

                    // Recording the action's exception in processException before rethrowing tells
                    // the catch block to skip logging it.
                    processException = actionWrapper.getException();
                    if (processException != null) {
                        throw actionWrapper.getException();
                    }

                    // A non-null invalid result means the request bean was found invalid; the
                    // action, which must implement BeanAware, then builds the reply from it
                    // instead of the normal response bean.
                    if (actionWrapper.getInvalid() != null) {
                        return ((BeanAware) actionWrapper.getActionInstance()).getInvalidResponseBean(actionWrapper.getInvalid());
                    } else {
                        return ((BeanAware) actionWrapper.getActionInstance()).getResponseBean();
                    }
                } catch (final Exception e) {
                    try {
                        // Interceptor exceptions and exceptions the action itself recorded are not
                        // logged here.
                        if (!(e instanceof InterceptorException) && (processException == null)) {
                            logger.error("Exception in JAX-WS controller: " + actionClass + " - " + e.getMessage(), e);
                        }
                        // NotAllowedWebserviceException always reaches the client wrapped in
                        // InvocationTargetException, the form JAX-WS uses to report an endpoint
                        // exception; other exceptions reach the client that way only in
                        // development mode, while production hides them behind a generic message.
                        if (e instanceof NotAllowedWebserviceException) {
                            throw new InvocationTargetException(e);
                        } else {
                            if (inDevelopmentMode) {
                                throw new InvocationTargetException(e);
                            } else {
                                throw new RuntimeException("SERVICE UNAVAILABLE");
                            }
                        }
                    } catch (final InvocationTargetException invocationTargetException) {
                        throw invocationTargetException;
                    } catch (final Exception exception) {
                        logger.error("Exception during JAX-WS exception handling: " + actionClass + " - " + e.getMessage(), e);
                        throw new RuntimeException("SERVICE UNAVAILABLE");
                    }
                }
            }

            // postInvoke runs in finally, so it happens even when the provider throws.
            public <U> U invokeProvider(@NotNull final Packet p, final U arg) {
                final Actionable action = resolve(p);
                try {
                    return ((Provider<U>) action).invoke(arg);
                } finally {
                    postInvoke(p, action);
                }
            }

            @Override
            public String toString() {
                return "Default Invoker over " + ActionableWebserviceInstanceResolver.this.toString();
            }
        };
    }

}
