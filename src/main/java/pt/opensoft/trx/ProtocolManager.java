package pt.opensoft.trx;

import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

/**
 * Tells whether a transaction may be called through the request's protocol (for example only HTTPS).
 */
public interface ProtocolManager {

	public boolean isAllowed(String app, String trx, Request request);

	/**
	 * The response for a request whose protocol isAllowed refused.
	 */
	public Response renderNotAllowed(String app, String trx, Request request);
}
