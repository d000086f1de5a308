package pt.opensoft.webmvc.interceptor;

/**
 * Exception thrown by interceptors during application execution.
 */
public class NonFatalInterceptorException extends InterceptorException
{
	/**
	 * Creates a new instance of NonFatalInterceptorException.
	 * @param exception the source of the error encapsulated into this exception
	 */
	public NonFatalInterceptorException(Throwable exception)
	{
		// Wraps the cause the same way as InterceptorException; only the subtype marks the failure
		// as non-fatal.
		super(exception);
	}
}
