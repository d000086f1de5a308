/*
 * Wraps one DBConnect as a pooled resource: config or the setters fill in the connection and
 * tuning fields, and start opens the connection with retries. The dispenser then alternates
 * getDBConnect, which starts a usage timer, with recycle, which rolls back, stops the timer and
 * may reopen the connection after a number of uses. checkIdleTime reopens a connection left unused
 * longer than the configured seconds, and stop closes it. configDBConnect turns auto-commit off,
 * so the rollback in recycle discards any work a user did not commit.
 */
package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

/**
 * Basic Resource implementation for managing a JDBC connection. <br>
 * Basic parameters are user/username, password and url. Optional parameters
 * include, driver, and some internal tuning configuration.
 */
public class JDBCResource extends SimpleResource {

	/**
	 * Milliseconds slept between failed open attempts; with DEFAULT_RETRIES, start can keep trying
	 * for up to 1000 × 15 s, about four hours, before giving up.
	 */
	protected static final long 	DEFAULT_RETRY_TIME = 15000;
	protected static final int  	DEFAULT_RETRIES = 1000;
	/**
	 * Number of recycle calls after which the connection is closed and reopened; zero disables
	 * this.
	 */
	protected static final int  	DEFAULT_USAGE= 100;
	protected static final int 		DEFAULT_QUERY_TIMEOUT= 0;
	/**
	 * Idle limit in seconds; zero turns off the check in checkIdleTime.
	 */
	protected static final int 		DEFAULT_MAX_IDLE_TIME= 0;
	protected static final boolean	DEFAULT_DO_QUERY_TIMEOUT= true;

	/**
	 * Used as the connection name and as the prefix of the log and exception messages.
	 */
	protected String 				_id;

	protected String 				_driver = null;
	protected String 				_url = null;
	protected String 				_username = null;
	protected String 				_password = null;
	protected boolean 				_debug = false;
	protected long 					_threshold = 0;
	protected int          			_maxUsage = DEFAULT_USAGE;
	protected int          			_maxRetries = DEFAULT_RETRIES;
	protected long         			_retryTime = DEFAULT_RETRY_TIME;
	protected int					_queryTimeout = DEFAULT_QUERY_TIMEOUT;
	protected int					_maxIdleTime = DEFAULT_MAX_IDLE_TIME;
	protected boolean				_optimizeRollbackCalls = false;
	protected String				_initSql = null;
	protected boolean                       _doQueryTimeout = DEFAULT_DO_QUERY_TIMEOUT;


	/**
	 * Wall-clock time of the last start or recycle, compared against _maxIdleTime in
	 * checkIdleTime.
	 */
	protected long                  _lastUsageTime = 0;

	protected DBConnect    			_dbc;
	/**
	 * Started each time the connection is handed out by getDBConnect and stopped in recycle.
	 */
	protected Timer        			_timer = new Timer();
	/**
	 * Counts recycles since the last reopen; reset to zero when it reaches _maxUsage.
	 */
	protected int          			_usageCount = 0;
	protected Logger       			_logger = Logger.getDefault();

	public JDBCResource() {
		super();
	}

	/**
	 * Null is ignored here and in the other String setters, leaving the current value in place.
	 */
	public void setUser(String v) {
		if (v == null) return;
		_username = v;
	}

	public void setPassword(String v) {
		if (v == null) return;
		_password = v;
	}

	public void setUrl(String v) {
		if (v == null) return;
		_url = v;
	}

	public void setDriver(String v) {
		if (v == null) return;
		_driver = v;
	}

	/**
	 * Boolean.valueOf yields true only for "true" in any letter case; any other text turns debug
	 * off.
	 */
	public void setDebug(String v) {
		if (v == null) return;
		setDebug(Boolean.valueOf(v).booleanValue());
	}

	public void setDebug(boolean v) {
		_debug = v;
	}

	/**
	 * Non-numeric text makes Long.parseLong throw NumberFormatException; the other numeric String
	 * setters fail the same way through their parse calls.
	 */
	public void setThreshold(String v) {
		if (v == null) return;
		setThreshold(Long.parseLong(v));
	}
	public void setThreshold(long v) {
		if (v < 0) throw new IllegalArgumentException("invalid threshold < 0: " + v);
		_threshold = v;
	}

	public void setQueryTimeout(String v) {
		if (v == null) return;
		setQueryTimeout(Integer.parseInt(v));
	}

	public void setQueryTimeout(int v) {
		if (v < 0) throw new IllegalArgumentException("invalid query timeout < 0: " + v);
		_queryTimeout = v;
	}

	public void setMaxIdleTime(String v) {
		if (v == null) return;
		setMaxIdleTime(Integer.parseInt(v));
	}

	public void setMaxIdleTime(int v) {
		if (v < 0) throw new IllegalArgumentException("invalid max idle time < 0: " + v);
		_maxIdleTime = v;
	}

	public void setOptimizeRollbackCalls(String v) {
		if (v == null) return;
		setOptimizeRollbackCalls(Boolean.valueOf(v).booleanValue());
	}

	public void setOptimizeRollbackCalls(boolean v) {
		_optimizeRollbackCalls = v;
	}

	public void setMaxUsage(String v) {
		if (v == null) return;
		setMaxUsage(Integer.parseInt(v));
	}

	public void setMaxUsage(int v) {
		if (v < 0) throw new IllegalArgumentException("invalid maxUsage < 0: " + v);
		_maxUsage = v;
	}

	public void setMaxRetries(String v) {
		if (v == null) return;
		setMaxRetries(Integer.parseInt(v));
	}

	public void setMaxRetries(int v) {
		// Zero is rejected as well, since start would then make no attempt and fail at once.
		if (v <= 0)  throw new IllegalArgumentException("invalid maxRetries <= 0: " + v);
		_maxRetries = v;
	}

	public void setRetryTime(String v)  {
		if (v == null) return;
		setRetryTime(Long.parseLong(v));
	}

	public void setRetryTime(long v) {
		if (v < 0) throw new IllegalArgumentException("invalid retryTime < 0: " + v);
		_retryTime = v;
	}


	public void setDoQueryTimeout(String v) {
		if (v == null) return;
		setDoQueryTimeout(Boolean.valueOf(v).booleanValue());
	}

	public void setDoQueryTimeout(boolean v) {
		_doQueryTimeout = v;
	}

	/**
	 * Starts the usage timer on every call; recycle is where it is stopped again.
	 */
	public DBConnect getDBConnect() {
		_timer.start();
		return _dbc;
	}

	public boolean isDebug() {
		return _debug;
	}


	/**
	 * A configured driver selects the four-argument DBConnect constructor, otherwise the
	 * driverless one; both results go through configDBConnect.
	 */
	protected DBConnect createDBConnect() throws Exception {
		if (_driver != null)
			return createDBConnect(_driver, _url, _username, _password);
		else
			return createDBConnect(_url, _username, _password);
	}

	protected DBConnect createDBConnect(String url, String username, String password) throws Exception {
		DBConnect dbc = new DBConnect(_url, _username, _password);
		return configDBConnect(dbc);
	}

	protected DBConnect createDBConnect(String driver, String url, String username, String password) throws Exception {
		DBConnect dbc = new DBConnect(_driver, _url, _username, _password);
		return configDBConnect(dbc);
	}

	protected DBConnect configDBConnect(DBConnect dbc) throws SQLException {
		dbc.setName(_id);
		// With auto-commit off, work is kept only if the user commits; recycle rolls back whatever
		// is left open.
		dbc.setAutoCommit(false);
		dbc.setDebug(_debug);
		dbc.setThreshold(_threshold);
		dbc.setLogger(_logger);
		dbc.setQueryTimeout(_queryTimeout);
		dbc.setOptimizeRollbackCalls(_optimizeRollbackCalls);
		dbc.setDoQueryTimeout(_doQueryTimeout);
		if (_optimizeRollbackCalls)
			_logger.debug("Rollback calls optimization active!!!");
		return dbc;
	}

	/**
	 * Assigns the id for this resource
	 */
	public void setId(String v) {
		_id = v;
	}

	/**
	 * Gets the id for this resource object.
	 */
	public String getId() {
		return _id;
	}

	public void config(Object ob) {
		Record params 	= (Record)ob;
		// Assigned directly, unlike the fields set through setters, so a missing driver parameter
		// resets it to null.
		_driver 		= params.getString("driver");
		// The url falls back to "jdbc:odbc:" followed by the dsn parameter; the credentials fall
		// back through alternative key names, for example username, then user, then usr.
		setUrl(params.getString("url", "jdbc:odbc:"+params.getValue("dsn")));
		setUser(params.getString("username", params.getString("user", params.getString("usr"))));
		setPassword(params.getString("password", params.getString("psw", params.getString("pwd"))));
		setDebug(params.getString("debug"));
		setThreshold(params.getString("threshold"));
		setMaxUsage(params.getString("maxUsage"));
		setMaxRetries(params.getString("maxRetries"));
		setRetryTime(params.getString("retryTime"));
		setQueryTimeout(params.getString("queryTimeout"));
		setMaxIdleTime(params.getString("maxIdleTime"));
		setOptimizeRollbackCalls(params.getString("optimizeRollbackCalls"));
		setDoQueryTimeout(params.getString("doQueryTimeout"));
		_initSql		= params.getString("initSql");
		// A logger supplied under loggerInstance, as the dispenser does, replaces the default one.
		_logger 		= (Logger)params.getValue("loggerInstance", Logger.getDefault());
	}

	/**
	 * Start the resource, with the connection details set by setDriver, setUrl,
	 * setId, setUser and setPassword.
	 * @throws ResourceException
	 */
	public void start() throws ResourceException {
		start( _maxRetries, _retryTime );
	}

	/**
	 * Makes up to maxRetries attempts, sleeping retryTime after each failure. Example: maxRetries
	 * 3 and retryTime 1000 give three attempts and three one-second sleeps before the
	 * ResourceException. An interrupt during a sleep ends the loop early with the same exception.
	 */
	private void start(int maxRetries, long retryTime) throws ResourceException {
		int i = 0;
		while (i < maxRetries) {
			try {
				_dbc = createDBConnect();
				// Recorded so a freshly opened connection counts as just used for the idle check.
				_lastUsageTime = System.currentTimeMillis();
				return ;
			} catch (Exception e) {
				_logger.error("[" + _id + "] " + e.getMessage() + ": retry in (" + retryTime + " ms)");
				_logger.finest(e);
				try {
					Thread.sleep(retryTime);
				} catch (InterruptedException ie) {
					break;
				}
			}
			i++;
		}
		throw new ResourceException("[" + _id + "]: unable to open connection");
	}

	/**
	 * Tries to close the JDBC connection
	 * @throws ResourceException Thrown when is not possible to close the JDBC connection
	 */
	public void stop() throws ResourceException {
		if (_debug) _dbc.getLogger().debug("close()");
		try {
			_dbc.close();
		} catch (SQLException sqlie) {
			throw new ResourceException("[" + _id + "] unable to close connection: " + sqlie);
		}
	}

	/**
	 * Rolsback current JDBC connection and sets it ready to be reused.
	 * If the maximum number of resource usage is attained, closes and reopens the JDBC connection,
	 * @throws ResourceException
	 */
	public void recycle() throws ResourceException {
		try {
			// Discards uncommitted work so the next user starts from a clean transaction.
			_dbc.rollback();
		} catch (SQLException sqlie) {
			throw new ResourceException("[" + _id + "] unable to rollback: " + sqlie);
		}

		if (_timer.hasStarted()) _timer.stop();

		// Retrieve current number of usage and resycle resource if it reached the configured max usage
		if (_maxUsage != 0) {
			// Example with _maxUsage 100: the 100th recycle resets the count, closes and reopens
			// the connection. start is called virtually, so a subclass's extra start steps run
			// again on the new connection.
			_usageCount++;
			if (_usageCount >= _maxUsage) {
				_usageCount = 0;
				stop();
				start();
			}
		}
		_lastUsageTime = System.currentTimeMillis();
	}

	/**
	 * Checks if resource has been idle for more than the configured max idle time
	 * If it has and the idle time config is not set to 0 then disconnect and reconnect again.
	 * @throws ResourceException
	 */
	public void checkIdleTime() throws ResourceException {
		// Zero disables the check.
		if (_maxIdleTime == 0) return;
		long ellapsed = System.currentTimeMillis()-_lastUsageTime;
		// _maxIdleTime is in seconds; for example 300 triggers a reconnect once more than 300000
		// ms have passed since the last start or recycle.
		if (ellapsed > _maxIdleTime*1000) {
			// A failed close is only logged, so the reopen is still attempted.
			try { stop(); } catch (ResourceException re) { _logger.debug(re); }
			int maxRetries = _maxRetries;
			long retryTime = _retryTime;
			// The reconnect uses a short schedule of 10 attempts one second apart, sleeping at
			// most ten seconds in total; the finally block restores the configured values even
			// when start fails.
			_maxRetries = 10;
			_retryTime = 1000;
			try {
				start();
			} finally {
				_maxRetries = maxRetries;
				_retryTime = retryTime;
			}
		}
	}

}
