/*
 * Throws BreakChainException before the action runs whenever the action reports that it should be
 * cached. The action must implement CacheableAware, or the cast fails.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

public class CacheableInterceptor implements Interceptor
{
	public void beforeActionExecute(HttpRequest aRequest, ActionWrapper aActionWrapper) throws Exception
	{
		CacheableAware action = (CacheableAware)aActionWrapper.getActionInstance();

		if (action.shouldCache()) 
		{
			// Break interception chain. No need to execute action
			// when result is cached.
			throw new BreakChainException();
		}
	}

	public void afterActionExecute(HttpRequest aRequest, ActionWrapper aActionWrapper, Exception e) throws Exception
	{
	}
}
