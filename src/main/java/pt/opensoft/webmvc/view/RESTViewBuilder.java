/*
 * Writes the response as XML by marshalling a bean from the first body action through JAXB. The
 * action must implement BeanAware: buildOk marshals its response bean, and buildInvalid marshals
 * the bean it builds from the InvalidRequest. Output is formatted, with ISO-8859-1 as the declared
 * encoding. Errors give status 500, with a text body only in the developer variant.
 */
package pt.opensoft.webmvc.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import pt.opensoft.logging.Logger;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.BeanAware;

/**
 * Constroi a resposta XML de uma action
 */
public class RESTViewBuilder implements ViewBuilder {

    protected Logger logger;
    
    protected ClassLoader classLoader;

    protected HttpServletRequest request;

    protected HttpServletResponse response;

    protected List<ActionWrapper> bodyActions;

    protected List<ActionWrapper> templateActions;

    public RESTViewBuilder(Logger logger, ClassLoader classLoader, HttpServletRequest request, HttpServletResponse response, List<ActionWrapper> bodyActions, List<ActionWrapper> templateActions) {
        this.logger = logger;
        this.classLoader = classLoader;
        this.request = request;
        this.response = response;
        this.bodyActions = bodyActions;
        this.templateActions = templateActions;
    }

    public void buildOk() throws Exception {

        // Only the first body action is used; an empty list, or an action that is not BeanAware,
        // fails before anything is written.
        ActionWrapper actionWrapper = bodyActions.get(0);
        response.setContentType("text/xml");
        
        Object responseBean = ((BeanAware) actionWrapper.getActionInstance()).getResponseBean();

        // A context is built on each call for the bean's runtime class, so a null bean fails here
        // and the class must be bindable by JAXB.
        JAXBContext ctx = JAXBContext.newInstance(responseBean.getClass());
        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        // Sets the encoding named in the XML declaration; the characters themselves pass through
        // the response writer's encoding.
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
        marshaller.marshal(responseBean, response.getWriter());
        
        response.getWriter().flush();
    }

    public void buildInvalid() throws Exception {
        ActionWrapper actionWrapper = bodyActions.get(0);
        response.setContentType("text/xml");
        
        // The InvalidRequest recorded on the wrapper is passed to the action, which builds the
        // bean to marshal.
        Object responseBean = ((BeanAware) actionWrapper.getActionInstance()).getInvalidResponseBean(actionWrapper.getInvalid());
        JAXBContext ctx = JAXBContext.newInstance(responseBean.getClass());
        Marshaller marshaller = ctx.createMarshaller();
        marshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
        marshaller.setProperty(Marshaller.JAXB_ENCODING, "ISO-8859-1");
        marshaller.marshal(responseBean, response.getWriter());
        
        response.getWriter().flush();
    }

    public void buildExceptionForDeveloper(Exception e) throws Exception {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // Reports the exception recorded on the first body action, not the e argument.
        response.getWriter().print("HTTP Response Code "+HttpServletResponse.SC_INTERNAL_SERVER_ERROR+" - "+bodyActions.get(0).getException());
    }

    public void buildExceptionForUser(Exception e) throws Exception {
        // Sets only the status and writes no body.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

}
