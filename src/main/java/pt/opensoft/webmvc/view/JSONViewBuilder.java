/*
 * Writes the response as JSON by serializing a bean taken from the first body action, which must
 * implement BeanAware. buildOk uses the action's response bean; buildInvalid asks the action for a
 * bean built from the InvalidRequest. Jackson reads the beans' JAXB annotations, the same kind
 * that RESTViewBuilder's marshaller uses. Errors produce status 500, with a text description only
 * in the developer variant.
 */
package pt.opensoft.webmvc.view;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.codehaus.jackson.map.AnnotationIntrospector;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.xc.JaxbAnnotationIntrospector;

import pt.opensoft.logging.Logger;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.BeanAware;

public class JSONViewBuilder implements ViewBuilder {
    
    protected Logger logger;
    
    protected ClassLoader classLoader;

    protected HttpServletRequest request;

    protected HttpServletResponse response;

    protected List<ActionWrapper> bodyActions;

    protected List<ActionWrapper> templateActions;

    public JSONViewBuilder(Logger logger, ClassLoader classLoader, HttpServletRequest request, HttpServletResponse response, List<ActionWrapper> bodyActions, List<ActionWrapper> templateActions) {
        this.logger = logger;
        this.classLoader = classLoader;
        this.request = request;
        this.response = response;
        this.bodyActions = bodyActions;
        this.templateActions = templateActions;
    }

    public void buildOk() throws Exception {

        // Only the first body action is used; an empty list throws here, and the cast below fails
        // if the action is not BeanAware.
        ActionWrapper actionWrapper = bodyActions.get(0);
        
        response.setContentType("application/json");
        
        Object responseBean = ((BeanAware) actionWrapper.getActionInstance()).getResponseBean();
        
        // A new mapper is configured on each call; with the JAXB introspector, the bean's JAXB
        // annotations drive serialization.
        ObjectMapper mapper = new ObjectMapper();
        
        AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();        
        mapper.getSerializationConfig().setAnnotationIntrospector(introspector);

        mapper.writeValue(response.getWriter(), responseBean);
             
        response.getWriter().flush();
    }

    public void buildInvalid() throws Exception {
        
        ActionWrapper actionWrapper = bodyActions.get(0);
        response.setContentType("application/json");
        
        // The InvalidRequest recorded on the wrapper is handed to the action to build the error
        // bean.
        Object responseBean = ((BeanAware) actionWrapper.getActionInstance()).getInvalidResponseBean(actionWrapper.getInvalid());
        
        ObjectMapper mapper = new ObjectMapper();
        
        AnnotationIntrospector introspector = new JaxbAnnotationIntrospector();        
        mapper.getSerializationConfig().setAnnotationIntrospector(introspector);

        mapper.writeValue(response.getWriter(), responseBean);
             
        response.getWriter().flush();
    }

    public void buildExceptionForDeveloper(Exception e) throws Exception {
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        // The text shows the exception recorded on the first body action, not the e argument.
        response.getWriter().print("HTTP Response Code "+HttpServletResponse.SC_INTERNAL_SERVER_ERROR+" - "+bodyActions.get(0).getException());
    }

    public void buildExceptionForUser(Exception e) throws Exception {
        // Only the status is set; no body is written.
        response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
    }

}
