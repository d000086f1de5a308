/*
 * Runs each request through a fixed pipeline: optional protocol, GET-method, login and profile
 * checks, then the subclass's validate, then either render (request invalid) or process (request
 * valid). The managers and error handler are copied from the static defaults when an instance is
 * built, so the static setters affect only transactions built afterwards. Every exit path stops
 * processTimer, tags the log context "too long" past the threshold and logs the outcome, and only
 * successful runs feed the shared TrxStats. Exceptions are logged with a password-filtered request
 * dump and become an error response when an error handler is set. A finally block ends any
 * TrxMonitor registration.
 */
package pt.opensoft.trx;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.msg.Session;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Timer;

/**
 * A transaction.
 */
public abstract class Transaction extends NamedObject {

    /**
     * Used by the one-argument constructor, and in place of a null application name.
     */
    public static final String DEFAULT_APP_NAME = "TRX";

    /**
     * Session key under which setRepostData stores the copied request, and which getRepostData
     * reads and clearRepostData removes.
     */
    public static final String REPOST_DATA = "RepostData";
    //---------- DEFAULTS AND CONSTANTS ---------------------
    public static final int DEFAULT_APP_SIZE = 6;
    /**
     * Compared with processTimer.ellapsed() on every exit path of execute; a zero or negative
     * threshold turns off the "too long" tag.
     */
    private static final long DEFAULT_THRESHOLD = 5000;
    /**
     * Limit that filterPasswords checks before appending each key/value pair to the request dump
     * logged on failure.
     */
    private static final long DEFAULT_REQUEST_DUMP_SIZE = 500;
    /**
     * Words that mark a parameter as a password. Matching is by case-insensitive containment, so a
     * key like "UserPassword" matches "password".
     */
    private static final List DEFAULT_FILTERED_PASSWORDS = Arrays.asList(new Object[]{
        "password",
        "pass",
        "pwd",
        "senha"
    });

    /**
     * Shared by all transactions; execute adds an entry only on the success path, never for
     * rejected, invalid or failed requests.
     */
    protected static TrxStats stats = new TrxStats();
    /**
     * Static defaults, read only by the constructor; changing one later does not affect existing
     * instances.
     */
    private static SessionManager defaultSessionManager = null;
    private static LoginManager defaultLoginManager = null;
    private static PerfilManager defaultProfileManager = null;
    private static MethodManager defaultMethodManager = null;
    private static ProtocolManager defaultProtocolManager = null;
    private static ErrorHandler defaultErrorHandler = null;
    /**
     * When true, execute registers login-requiring transactions that pass the login and profile
     * checks with TrxMonitor.
     */
    private static boolean trxMonitoring = false;
    private static long threshold = DEFAULT_THRESHOLD;
    /**
     * Used as a match test, not an ordering: 0 means the second argument contains the first,
     * ignoring case; -1 means no match or a null argument. For example, ("pwd", "UserPWD") gives 0
     * and ("pass", "login") gives -1.
     */
    private static Comparator PASSWORDS_FILTER_COMPARATOR = new Comparator() {
        @Override
		public int compare(Object keyword, Object key) {
            if (keyword == null || key == null) {
                return -1;
            }
            return key.toString().toLowerCase().indexOf(keyword.toString().toLowerCase()) >= 0 ? 0 : -1;
        }
    };
    //---------- ATTRIBUTES ---------------------------------
    private long requestDumpSize = DEFAULT_REQUEST_DUMP_SIZE;
    /**
     * Never null after construction; the constructor falls back to DEFAULT_APP_NAME.
     */
    protected String application = null;
    /**
     * execute starts this only if it is not already running, so a start made earlier by an
     * overriding execute is kept in the measured time.
     */
    protected Timer processTimer = null;
    /**
     * Carries the padded application name and the transaction name as context. During execute the
     * user id and "too long" may also be pushed, so later log lines show them.
     */
    protected Logger logger = null;
    /**
     * When false, the request dump, the invalid-request info line and the response/OK lines are
     * skipped; warnings and errors are still logged.
     */
    protected boolean logtrx = true;
    /**
     * Set by setRepostDataFlag and never reset, so every later successful process call on this
     * instance stores repost data.
     */
    private boolean repostDataFlag = false;

    /**
     * Re-read from the "step" parameter on each execute (-1 when absent); getTransactionName
     * appends it.
     */
    protected int step = -1;
    protected SessionManager sessionManager;
    protected LoginManager loginManager;
    protected PerfilManager perfilManager;
    protected MethodManager methodManager;
    protected ProtocolManager protocolManager;
    protected ErrorHandler errorHandler;

    public long getRequestDumpSize() {
        return requestDumpSize;
    }

    public void setRequestDumpSize(long requestDumpSize) {
        this.requestDumpSize = requestDumpSize;
    }

    /**
     * Static default, copied by the constructor into new instances only.
     */
    public static void setDefaultErrorHandler(ErrorHandler errorHandler) {
        defaultErrorHandler = errorHandler;
    }

    public static void setDefaultLoginManager(LoginManager loginManager) {
        defaultLoginManager = loginManager;
    }

    public static void setDefaultMethodManager(MethodManager manager) {
        defaultMethodManager = manager;
    }

    public static void setDefaultProfileManager(PerfilManager perfilManager) {
        defaultProfileManager = perfilManager;
    }

    public static void setDefaultProtocolManager(ProtocolManager manager) {
        defaultProtocolManager = manager;
    }

    public static void setDefaultSessionManager(SessionManager sessionManager) {
        defaultSessionManager = sessionManager;
    }

    /**
     * Zero or negative disables the "too long" log tag.
     */
    public static void setThreshold(long threshold) {
        Transaction.threshold = threshold;
    }

    /**
     * The first monitored execute calls TrxMonitor.getInstance, which starts the background scan
     * thread.
     */
    public static void setTrxMonitoring(boolean enabled) {
        trxMonitoring = enabled;
    }

    public static TrxStats getTrxStats() {
        return stats;
    }

    /**
     * Constructs a Transaction instance
     *
     * @param name The transaction name.
     */
    public Transaction(String name) {
        this(DEFAULT_APP_NAME, name);
    }

    /**
     * Constructs a Transaction instance.
     *
     * @param app The application name.
     * @param name The transaction name.
     */
    public Transaction(String app, String name) {
        super(name, true);
        processTimer = new Timer();
        logger = Logger.getDefault().getWrapper();
        if (app != null) {
            application = app;
        } else {
            application = DEFAULT_APP_NAME;
        }
        // Pushes the application name, padded by StringUtil.padSpaces to DEFAULT_APP_SIZE, and
        // then the transaction name as logger context.
        logger.push(StringUtil.padSpaces(application, DEFAULT_APP_SIZE));
        logger.push(getName());

        // uses the default managers and error handler
        sessionManager = defaultSessionManager;
        // Per-instance copies that a subclass can replace through the protected setters without
        // touching the static defaults.
        loginManager = defaultLoginManager;
        perfilManager = defaultProfileManager;
        methodManager = defaultMethodManager;
        protocolManager = defaultProtocolManager;
        errorHandler = defaultErrorHandler;
    }

    protected LoginManager getLoginManager() {
        return loginManager;
    }

    protected void setLoginManager(LoginManager loginManager) {
        this.loginManager = loginManager;
    }

    protected MethodManager getMethodManager() {
        return methodManager;
    }

    protected void setMethodManager(MethodManager methodManager) {
        this.methodManager = methodManager;
    }

    protected PerfilManager getProfileManager() {
        return perfilManager;
    }

    protected void setProfileManager(PerfilManager profileManager) {
        perfilManager = profileManager;
    }

    protected ProtocolManager getProtocolManager() {
        return protocolManager;
    }

    protected void setProtocolManager(ProtocolManager protocolManager) {
        this.protocolManager = protocolManager;
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    protected void setSessionManager(SessionManager sessionManager) {
        this.sessionManager = sessionManager;
    }

    public ErrorHandler getErrorHandler() {
        return errorHandler;
    }

    public void setErrorHandler(ErrorHandler errorHandler) {
        this.errorHandler = errorHandler;
    }

    /**
     * Called by execute when the login manager requires a login and reports the request as not
     * logged in.
     */
    public abstract Response renderNotLoggedIn(Request req, String appName, String trxName) throws Exception;

    /**
     * Servlet entry point that wraps the request and returns the response text. A null response is
     * logged, and the error handler's message for a NullPointerException is returned instead, or
     * null when there is no handler.
     */
    public String execute(HttpServletRequest req) throws Exception {
        Response response = execute(new HttpRequest(req));
        if (response != null) {
            return response.toString();
        } else {
            logger.error("Response is null!");
            if (errorHandler != null) {
                return errorHandler.getErrorMsg(application, new NullPointerException()).toString();
            }
            return null;
        }
    }

    /**
     * Processes a request.
     *
     * @param req The request.
     * @return The response.
     */
    public Response execute(Request req) throws Exception {
        
    	// Id from TrxMonitor.startTrx. It stays null unless this call was registered, and the
    	// finally block ends the monitor entry only when it is non-null.
    	String trxBeingMonitored = null;
        
        // Kept outside the try so the finally block's warning can name the user.
        String userId = null;

        try {
            if (!this.processTimer.isStarted()) {
                this.processTimer.start();
            }

            if (logtrx) {
                logger.finer(req);
            }

            // Read before sessionManager.started so the name passed there includes the step, e.g.
            // transaction "pay" with step=2 gives "pay-2".
            step = req.getIntValue("step", -1);

            if (sessionManager != null) {
                sessionManager.started(logger, application, getTransactionName(), req);
            }

            //check if this kind of request is allowed
            if (protocolManager != null && !protocolManager.isAllowed(application, getName(), req)) {
                this.processTimer.stop();

                // Pushed before the warning so that warning line carries the tag.
                if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                    logger.push("too long");
                }

                logger.warning(this.processTimer.ellapsed(), "HTTP REQUEST NOT ALLOWED");

                // A rejected request skips validate and process, gets no stats entry, and gets no
                // finished or error callback from the session manager.
                return protocolManager.renderNotAllowed(application, getName(), req);
            }

            //check if this gets are allowed
            if (methodManager != null && req.isGet() && !methodManager.isGetAllowed(application, getName(), req)) {
                this.processTimer.stop();

                if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                    logger.push("too long");
                }

                logger.warning(this.processTimer.ellapsed(), "GET NOT ALLOWED");

                // Only reached for GET requests, since the isGet test comes before the manager is
                // consulted.
                return methodManager.renderGetNotAllowed(application, getName(), req);
            }

            // The login check, profile check and monitor registration all sit inside this branch,
            // so a transaction that needs no login is never registered with TrxMonitor.
            if (loginManager.needsLogin(application, getName())) {
                if (!loginManager.isLoggedIn(req)) {
                    this.processTimer.stop();

                    if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                        logger.push("too long");
                    }

                    logger.warning(this.processTimer.ellapsed(), loginManager.getErrorMsg(req, application, getName()));

                    return renderNotLoggedIn(req, application, getName());
                } else {
                    // Pushes the user id onto the log context, so every later log line of this
                    // call shows it.
                    logger.push(loginManager.getUserId(req));
                }

                //if the user already logs in, check users perfil.
                if (perfilManager != null && !perfilManager.isAllowed(req, application, getName())) {
                    this.processTimer.stop();

                    if (threshold > 0 && this.processTimer.ellapsed() > threshold) {
                        logger.push("too long");
                    }

                    logger.warning(this.processTimer.ellapsed(), perfilManager.getErrorMsg(req, application, getName()));

                    return perfilManager.renderNotAllowed(req, application, getName());
                }

                // Registration happens only after the login and profile checks pass, so rejected
                // requests never appear in the monitor table.
                if (Transaction.trxMonitoring) {
                    userId = loginManager.getUserId(req);
                    // A TrxMonitorException thrown here reaches the catch, which logs it as a
                    // warning and clears the id so the finally block does not end it.
                    trxBeingMonitored = TrxMonitor.getInstance().startTrx(this.application, this.name, userId, Thread.currentThread());
                }
            }

            // A non-null result means the request is rejected through render, and process is never
            // called.
            InvalidRequest invalid = validate(req);

            if (invalid != null) {
                if (this.sessionManager != null) {
                    // Invalid requests get the warning callback instead of finished.
                    this.sessionManager.warning(logger, application, getTransactionName(), req);
                }

                this.processTimer.stop();

                if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                    logger.push("too long");
                }

                if (logtrx) {
                    logger.info(this.processTimer.ellapsed(), invalid);
                }

                // Not added to stats, unlike the success path.
                return render(req, invalid);
            }

            Response response = process(req);

            // Runs only after process returns, so a request whose processing threw is not stored
            // for repost.
            if (repostDataFlag) {
                setRepostData(req);
            }

            if (this.sessionManager != null) {
                // Receives the bare name, while started received the step-suffixed name from
                // getTransactionName.
                this.sessionManager.finished(logger, application, getName(), req);
            }

            this.processTimer.stop();

            if (logtrx) {
                logger.all(response);
                if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                    logger.push("too long");
                }
                logger.info(this.processTimer.ellapsed(), "OK");
            }

            // The only place stats are recorded; reached solely on the success path.
            stats.add(this.processTimer.ellapsed(), application, getName());

            return response;
        } catch (Exception e) {
            if (this.sessionManager != null) {
                this.sessionManager.error(logger, application, getName(), req);
            }

            // The timer may already be stopped when the failure came after a check stopped it, for
            // example in render or a render method of a manager.
            if (!this.processTimer.isStopped()) {
                this.processTimer.stop();
            }

            if ((threshold > 0) && (this.processTimer.ellapsed() > threshold)) {
                logger.push("too long");
            }

            String message = e.getMessage();
            String requestString = null;
            if (req != null) {
                // Produces a dump such as " Request: user:bob,pwd:<filtered> ", which is appended
                // to the upper-cased message; for a null message the dump is logged alone.
                requestString = filterPasswords(req);
            }
            // These three exception types are logged as warnings without the exception; anything
            // else is logged as an error with the exception attached.
            if ((e instanceof ResourceException) || (e instanceof HostUnavailableSystemException) || (e instanceof TrxMonitorException)) {
                logger.warning(this.processTimer.ellapsed(), message != null ? message.toUpperCase() + requestString : requestString);
            } else {
                logger.error(this.processTimer.ellapsed(), message != null ? message.toUpperCase() + requestString : requestString, e);
            }
            
            // se aconteceu uma trxMonitor exception, assume que
            // nao ha nada para apagar mais tarde
            
            if (e instanceof TrxMonitorException) {
                trxBeingMonitored = null;
            }
            
            // With a handler set, the caller gets a normal response instead of the exception;
            // without one it is rethrown.
            if (this.errorHandler != null) {
                return this.errorHandler.getErrorMsg(this.application, e);
            }

            throw e;
        } finally {
            // tem que ser feito tambem aqui por causa das
            // respostas apartir do errorHandler
            
            try {
                // Runs on every exit, including early rejections and error-handler responses.
                // Failures here are logged and never propagated.
                if (trxMonitoring && trxBeingMonitored != null) {
                    // false means the id was no longer in the monitor's map.
                    if (!TrxMonitor.getInstance().endTrx(trxBeingMonitored)) {
                        logger.warning("Tried to stop a transaction that has not started!!! [" + application + ":" + this.name + ":" + userId + "]");
                    }
                }
            } catch (Exception e) {
                logger.warning("Error in TrxMonitor.endTrx()", e);
            }
        }
    }

    /**
     * Filters all the possible passwords on the request
     */
    private String filterPasswords(Request req) {
        StringBuffer buff = new StringBuffer().append(" Request: ");
        List names = req.getNames();
        Iterator iter = names.iterator();
        while (iter.hasNext()) {
            String key = iter.next().toString();
            Object valObj;
            // Checks the key against each filter word; on a match the value is never read from the
            // request.
            if (ListUtil.contains(DEFAULT_FILTERED_PASSWORDS, key, PASSWORDS_FILTER_COMPARATOR)) {
                valObj = "<filtered>";
            } else {
                valObj = req.getValue(key);
            }
            String value = null;
            if (valObj == null) {
                value = "<null>";
            } else {
                value = valObj.toString();
            }
            // Stops before an entry that would overflow the limit, counting 2 for the separators.
            // For example, with a limit of 500, a 490-character buffer plus key "name" and value
            // "abcdef" gives 502, so " (...) " is appended and the loop ends. The appended marker
            // can take the result slightly past the limit.
            if ((buff.length() + key.length() + value.length() + 2) > getRequestDumpSize()) {
                buff.append(" (...) ");
                break;
            }
            // A comma separates entries, and a space follows the last one.
            buff.append(key).append(':').append(value).append(iter.hasNext() ? ',' : ' ');
        }
        return buff.toString();

    }

    /**
     * Requires an HttpRequest, because of the cast. Stores the last path segment of the URI (e.g.
     * "/app/x/save.do" gives "save.do") under REQUEST_URI, plus every parameter, and replaces any
     * earlier repost data in the session.
     */
    private void setRepostData(Request request) {

        Request req = new SimpleRequest();

        String actionName = ((HttpRequest) request).getRequestURI();
        int index = actionName.lastIndexOf("/");
        if (index != -1) {
            actionName = actionName.substring(index + 1);
        }
        req.setValue(REQUEST_URI, actionName);

        Iterator iterator = request.getNames().iterator();
        while (iterator.hasNext()) {
            String name = (String) iterator.next();
            req.setValue(name, request.getValue(name));
        }
        request.getSession().setValue(REPOST_DATA, req);
    }
    public static final String REQUEST_URI = "REQUEST_URI";


    /**
     * Returns what setRepostData saved; it stays in the session until clearRepostData removes it
     * or a later repost replaces it.
     */
    public Request getRepostData(Request request) {
        Session session = request.getSession();
        return (Request) session.getValue(REPOST_DATA);
    }

    public void clearRepostData(Request request) {
        Session session = request.getSession();
        session.remove(REPOST_DATA);
    }

    public void setRepostDataFlag() {
        this.repostDataFlag = true;
    }

    public String getApplicationName() {
        return application;
    }

    /**
     * For example, name "pay" gives "pay" when step is -1 and "pay-3" when step is 3.
     */
    public String getTransactionName() {
        return this.step == -1 ? getName() : getName() + "-" + this.step;
    }

    /**
     * Called by execute before process; a non-null result sends the request to render instead.
     */
    protected abstract InvalidRequest validate(Request request) throws Exception;

    protected abstract Response process(Request request) throws Exception;

    protected abstract Response render(Request request, InvalidRequest invalid) throws Exception;
}
