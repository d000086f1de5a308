package pt.opensoft.webmvc.interceptor;

/**
 * Exception thrown by interceptors during application execution.
 */
public class InterceptorException extends Exception
{
	/**
	 * Creates a new instance of InterceptorException.
	 * @param exception the source of the error encapsulated into this exception
	 */
	public InterceptorException(Throwable exception)
	{
		// The message becomes cause.toString(), or null when the cause is null.
		super(exception);
	}
}
