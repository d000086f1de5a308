/*
 * Sets the logger level for one action from configuration before it runs, using the key "<action
 * class name>.logger.level". A missing key leaves the level as it is, and nothing is restored
 * after the action.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Level;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

/**
 * Define um determinado logger level para
 * somente o action que esta sendo executado 
 */
public class LogOnlyThisActionInterceptor implements Interceptor
{
	private Parameters _parameters;

	public LogOnlyThisActionInterceptor(Parameters parameters)
	{
		this._parameters = parameters;
	}

	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		String thisActionLoggerLevel = _parameters.getString(actionWrapper.getActionClassName() + ".logger.level");
		if (thisActionLoggerLevel != null)
		{
			// The value is trimmed before parsing, so " FINE " is parsed as "FINE".
			actionWrapper.getLogger().setLevel(Level.parse(thisActionLoggerLevel.trim()));
		}		
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
	}

}
