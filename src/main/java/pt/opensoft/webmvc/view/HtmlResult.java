/*
 * Result whose renderer produces HTML from the Velocity template named by getTemplate.
 */
package pt.opensoft.webmvc.view;

public interface HtmlResult extends Result {

    public String getTemplate();

}
