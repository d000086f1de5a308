package pt.opensoft.trx;

import pt.opensoft.msg.Response;

/**
 * Builds the response a transaction returns when it fails.
 */
public interface ErrorHandler {

	/**
	 * Called with the exception that ended a transaction of app.
	 */
	public Response getErrorMsg(String app, Exception e);
}
