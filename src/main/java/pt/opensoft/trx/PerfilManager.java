package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

/**
 * Tells whether the profile of the logged in user allows a transaction.
 */
public interface PerfilManager {

	/**
	 * The profile checked is that of the user logged in on the request.
	 */
	public boolean isAllowed(Request request, String app, String trx);

	/** The message logged when the transaction is not allowed. */
	public String getErrorMsg(Request request, String app, String trx);

	public Response renderNotAllowed(Request request, String app, String trx);
}
