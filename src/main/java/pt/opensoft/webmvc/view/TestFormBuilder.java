/*
 * Writes an HTML test form for an action by rendering a Velocity template with the action name as
 * title, the request URI, and the JAXB properties of the action's request bean class.
 * BeanInterceptor supplies the request bean class, and a JAXB context built for that class yields
 * the property list handed to the template as fields.
 */
package pt.opensoft.webmvc.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;

import com.sun.xml.bind.v2.runtime.JAXBContextImpl;
import com.sun.xml.bind.v2.model.runtime.RuntimeClassInfo;
import com.sun.xml.bind.v2.model.runtime.RuntimeTypeInfoSet;

import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.BeanInterceptor;

public class TestFormBuilder {

    /**
     * Renders a test form for the request bean of the given action.
     */
    public void build(final ActionWrapper actionWrapper, final HttpServletRequest request, final HttpServletResponse response) {
        try {
            final VelocityRenderer renderer = new VelocityRenderer("/pt/opensoft/webmvc/view/FormBuilder.htm");

            final Class requestBeanClass = BeanInterceptor.getRequestBeanClass(actionWrapper);
            // The cast to JAXBContextImpl requires the JAXB reference implementation to be the
            // active provider; with any other provider it throws ClassCastException, which the
            // catch below swallows.
            final RuntimeTypeInfoSet model = ((JAXBContextImpl) JAXBContext.newInstance(requestBeanClass)).getTypeInfoSet();
            final RuntimeClassInfo ci = (RuntimeClassInfo) model.getTypeInfo(requestBeanClass);


            // Add to context
            renderer.addToContext("title", actionWrapper.getActionName());
            renderer.addToContext("url", request.getRequestURI());
            renderer.addToContext("fields", ci.getProperties());
            // Render
            renderer.renderToWriter(response.getWriter());
            response.getWriter().flush();
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
