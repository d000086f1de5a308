package pt.opensoft.webmvc.interceptor;

import pt.opensoft.logging.Logger;

/**
 * This interface should be implemented by any action that wants to have a logger injected
 * using the default interceptor stack.
 * @see LoggerInterceptor
 */
public interface LoggerAware
{
	/**
	 * Called by the interceptor before the action.execute() method.
	 * @param logger the action's logger from the wrapper
	 */
	public void setLogger(Logger logger);
}
