/*
 * Implemented by actions that need the current HttpRequest, which HttpRequestInterceptor sets
 * before the action runs.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;

public interface HttpRequestAware
{
	public void setHttpRequest(HttpRequest request);
}
