package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

/**
 * Tells whether a transaction may be called with a GET.
 */
public interface MethodManager {

	public boolean isGetAllowed(String app, String trx, Request request);

	/**
	 * The response for a GET request that isGetAllowed refused.
	 */
	public Response renderGetNotAllowed(String app, String trx, Request request);
}
