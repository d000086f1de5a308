/*
 * Hands the current HttpRequest to the action before it executes and does nothing after it.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

public class HttpRequestInterceptor implements Interceptor
{
	/**
	 * The action instance must implement HttpRequestAware, since the cast is unchecked and
	 * otherwise throws ClassCastException.
	 */
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		((HttpRequestAware)actionWrapper.getActionInstance()).setHttpRequest(request);
	}


	/* (non-Javadoc)
	 * @see pt.opensoft.webmvc.action.Interceptor#afterActionExecute(pt.opensoft.http.HttpRequest, pt.opensoft.webmvc.action.ActionWrapper, java.lang.Exception)
	 */
	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
		//Do nothing
	}
}
