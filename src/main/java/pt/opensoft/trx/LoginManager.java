package pt.opensoft.trx;

import pt.opensoft.msg.Request;

/**
 * Tells which transactions need a logged in user and who the user is.
 */
public interface LoginManager {

	/**
	 * True if transaction trx of application app needs a logged in user.
	 */
	public boolean needsLogin(String app, String trx);

	public boolean isLoggedIn(Request request);

	public String getUserId(Request request);

	/** The message logged when the user is not logged in. */
	public String getErrorMsg(Request request, String app, String trx);
}
