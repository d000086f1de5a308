/*
 * Sends an HTTP redirect for a RedirectResult, appending the result's parameters as a query
 * string.
 */
package pt.opensoft.webmvc.view;

import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.util.MapUtil;
import pt.opensoft.webmvc.action.Actionable;

public class RedirectResultRenderer extends ResultRenderer {
	
	private RedirectResult result;
	
	public RedirectResultRenderer(HttpServletRequest request, HttpServletResponse response, Actionable action, RedirectResult result) {
		super(request, response, action);
		this.result = result;
	}

	/**
	 * Builds "key=value" pairs after "?", joined by "&" in the map's iteration order; e.g. {m=42}
	 * gives the URL followed by "?m=42". Entries with null values are skipped, values are appended
	 * without encoding, and an empty map yields the URL alone.
	 */
	public void render() throws Exception {
		Map<String, String> params = result.getParameters();
		boolean hasParameters = !MapUtil.isEmpty(params);
		
		StringBuffer queryString = null;
		
		if (hasParameters) {
			queryString = new StringBuffer("?");

			Iterator<String> iterator = params.keySet().iterator();
			while (iterator.hasNext()) {
				String key = (String) iterator.next();
				String value = (String) params.get(key);

				if (value != null){
					queryString.append(key + "=" + value + (iterator.hasNext() ? "&" : ""));
				}
			}

		} else 
			queryString = new StringBuffer("");
		
		String url = result.getURL() + queryString.toString();
		sendRedirect(url);
	}
	
	/**
	 * Subclasses can override this to change how the redirect is sent.
	 */
	protected void sendRedirect(String url) throws Exception {
		this.response.sendRedirect(url);
	}


}
