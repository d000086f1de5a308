/*
 * Renders an XmlResult by merging its Velocity template with the action and the result, then
 * writing the text to the servlet response as text/xml in the result's charset.
 */
package pt.opensoft.webmvc.view;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.webmvc.action.Actionable;

public class XmlResultRenderer extends ResultRenderer {
    private XmlResult result;

    /**
     * Constructor for the XmlResultRenderer object
     */
    public XmlResultRenderer(final HttpServletRequest request,
                             final HttpServletResponse response,
                             final Actionable action,
                             final XmlResult result) {
        super(request, response, action);
        this.result = result;
    }

    /**
     * Renders the result's Velocity template as XML.
     */
    @Override
    public void render() throws Exception {
        final VelocityRenderer renderer = new VelocityRenderer(result.getTemplate());
        renderer.addToContext("action", action);
        renderer.addToContext("result", result);
        // For a charset of UTF-8 this builds "text/xml; charset=UTF-8"; it is set before getWriter
        // is called because the servlet writer takes its encoding from the content type at that
        // moment.
        final StringBuffer _contentType = new StringBuffer(ResultType.XML_CONTENT_TYPE);
        _contentType.append("; charset=").append(result.getContentTypeCharset());
        response.setContentType(_contentType.toString());
        response.getWriter().write(renderer.render());
        response.getWriter().flush();
    }
}
