package pt.opensoft.webmvc.view;

/**
 * The charset is appended after "; charset=", e.g. "UTF-8" gives "text/xml; charset=UTF-8".
 */
public interface XmlResult extends Result {
    /**
     * This is the template to be rendered ...
     */
    String getTemplate();

    /**
     * This should be a string with the appropriate charset
     * for the contentType ...
     */
    String getContentTypeCharset();
}
