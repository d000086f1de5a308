/*
 * Runs a JSF backing-bean action as a timed, logged transaction and returns its navigation
 * outcome. execute fixes the order: start the timer, notify the session manager, check the login,
 * validate, then process. Subclasses supply those three abstract steps, and the session manager
 * and error handler, when set, receive each failure.
 */
package pt.opensoft.trx;

import pt.opensoft.beans.IBean;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.http.SessionUser;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

/**
 * A transaction called from a JSF backing bean; it returns the navigation outcome.
 * <p>
 * When the bean needs a logged in user (see {@link IBean#needsLogin}) and the session has none,
 * renderNotLoggedIn gives the outcome. A non-null outcome of validate ends the transaction;
 * otherwise process gives it. Errors go to the error handler, if any.
 */
public abstract class JSFTransaction extends NamedObject {

	private static FacesErrorHandler defaultErrorHandler = null;
	private static SessionManager defaultSessionManager = null;

	protected String application = null;
	protected Timer processTimer = null;
	protected Logger logger = null;
	protected SessionManager sessionManager;
	protected FacesErrorHandler errorHandler;

	public static FacesErrorHandler getDefaultErrorHandler() {
		return defaultErrorHandler;
	}

	public static void setDefaultErrorHandler(FacesErrorHandler errorHandler) {
		defaultErrorHandler = errorHandler;
	}

	public static void setDefaultSessionManager(SessionManager sessionManager) {
		defaultSessionManager = sessionManager;
	}

	/**
	 * The name is stored trimmed and a null application becomes Transaction.DEFAULT_APP_NAME. The
	 * handlers are copied from the static defaults here, so a default set later affects only
	 * transactions built afterwards.
	 */
	public JSFTransaction(String application, String name) {
		super(name, true);
		processTimer = new Timer();
		logger = Logger.getDefault().getWrapper();
		this.application = application != null ? application : Transaction.DEFAULT_APP_NAME;
		logger.push(StringUtil.padSpaces(this.application, Transaction.DEFAULT_APP_SIZE));
		logger.push(getName());
		sessionManager = defaultSessionManager;
		errorHandler = defaultErrorHandler;
	}

	/**
	 * Performs this transaction, timing it and handling its exceptions.
	 */
	public String execute(Object backingBean, FacesRequest request) throws Exception {
		try {
			// Started only if not already running, so time measured before this call is kept.
			if (!processTimer.isStarted()) {
				processTimer.start();
			}
			if (sessionManager != null) {
				sessionManager.started(logger, application, getName(), request);
			}
			if (backingBean instanceof IBean && ((IBean) backingBean).needsLogin(application, getName())) {
				SessionUser user = request.getSessionUser();
				// A null or empty session user ends the call early: the timer stops, a warning is
				// logged and renderNotLoggedIn gives the outcome, with no validate, process or
				// finished callback.
				if (user == null || user.isEmpty()) {
					processTimer.stop();
					logger.warning(processTimer.ellapsed(), "NOT LOGGED IN");
					return renderNotLoggedIn(backingBean, request, application, getName());
				}
				logger.push(user.getUserid());
			}

			String outcome = validate(backingBean, request);
			// A non-null outcome from validate is returned after the warning callback and an info
			// log of it; process is skipped and no statistics are recorded.
			if (outcome != null) {
				if (sessionManager != null) {
					sessionManager.warning(logger, application, getName(), request);
				}
				processTimer.stop();
				logger.info(processTimer.ellapsed(), outcome);
				return outcome;
			}

			outcome = process(backingBean, request);
			if (sessionManager != null) {
				sessionManager.finished(logger, application, getName(), request);
			}
			processTimer.stop();
			logger.info(processTimer.ellapsed(), "OK");
			Transaction.getTrxStats().add(processTimer.ellapsed(), application, getName());
			return outcome;
		} catch (Exception e) {
			if (sessionManager != null) {
				sessionManager.error(logger, application, getName(), backingBean, request);
			}
			if (!processTimer.isStopped()) {
				processTimer.stop();
			}
			String message = e.getMessage() != null ? e.getMessage().toUpperCase() : "";
			// Resource and host-unavailable failures are logged as warnings without the exception,
			// others as errors with it; the message is upper-cased, or empty when there is none.
			if (e instanceof ResourceException || e instanceof HostUnavailableSystemException) {
				logger.warning(processTimer.ellapsed(), message);
			} else {
				logger.error(processTimer.ellapsed(), message, e);
			}
			// With an error handler the failure becomes its outcome; otherwise the original
			// exception propagates.
			if (errorHandler != null) {
				return errorHandler.getErrorMsg(application, e);
			}
			throw e;
		}
	}

	protected abstract String renderNotLoggedIn(Object backingBean, FacesRequest request, String application, String name);

	protected abstract String validate(Object backingBean, FacesRequest request) throws Exception;

	protected abstract String process(Object backingBean, FacesRequest request) throws Exception;
}
