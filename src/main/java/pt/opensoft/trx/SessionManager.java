package pt.opensoft.trx;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.msg.Request;

/**
 * Is told of each step of a transaction: started, warning (invalid request), finished or error.
 */
public interface SessionManager {

	public void started(Logger logger, String app, String trx, Request request);

	/**
	 * Called when validation rejects the request, in place of finished.
	 */
	public void warning(Logger logger, String app, String trx, Request request);

	public void finished(Logger logger, String app, String trx, Request request);

	public void error(Logger logger, String app, String trx, Request request);

	/** The error of a JSF transaction, with its backing bean. */
	public void error(Logger logger, String app, String trx, Object backingBean, FacesRequest request);
}
