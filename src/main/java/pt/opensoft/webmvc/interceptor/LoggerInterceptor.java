package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

/**
 * This interceptor injects the wrapper's logger into the action.
 * @see LoggerAware
 */
public class LoggerInterceptor implements Interceptor
{
	/**
	 * Only actions implementing LoggerAware get the logger; other actions pass through unchanged.
	 */
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		if (actionWrapper.getActionInstance() instanceof LoggerAware)
			((LoggerAware)actionWrapper.getActionInstance()).setLogger(actionWrapper.getLogger());
	}


	/* (non-Javadoc)
	 * @see pt.opensoft.webmvc.action.Interceptor#afterActionExecute(pt.opensoft.http.HttpRequest, pt.opensoft.webmvc.action.ActionWrapper, java.lang.Exception)
	 */
	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
		//Do nothing
	}
}
