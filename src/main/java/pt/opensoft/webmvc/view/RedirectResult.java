/*
 * Result that redirects to getURL, with getParameters added as the query string.
 */
package pt.opensoft.webmvc.view;

import java.util.Map;

public interface RedirectResult extends Result {
	
	public String getURL();
	
	public Map<String, String> getParameters();
	
}
