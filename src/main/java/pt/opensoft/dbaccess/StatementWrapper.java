/*
 * Wraps a JDBC Statement so that executeQuery, executeUpdate, execute and executeBatch are timed
 * and logged through the DBConnect's logger; when enabled, the three calls that take SQL first
 * apply the connection's query timeout. Each of these four pushes a tag naming the kind of call,
 * runs the wrapped statement, and passes the timer and any SQLException to log. log adds the
 * elapsed time to the connection's cumulative timer and chooses the error, warning or debug level.
 * Update, execute and batch calls mark the connection as changed whether they succeed or fail.
 * Every other Statement method, including the overloads with generated-key arguments, forwards to
 * the wrapped statement without timing or logging.
 */
package pt.opensoft.dbaccess;

import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.SQLWarning;
import java.sql.Statement;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

/**
 * Proxy de um <code>java.sql.Statement</code> que regista no log da <code>DBConnect</code> cada instrução executada,
 * com o seu tempo ("too long" acima do threshold), e aplica o query timeout da ligação.
 */
public class StatementWrapper implements Statement
{
    protected DBConnect _dbc;
    /**
     * The real statement that does all the work.
     */
    protected Statement _stmt;
    /**
     * When true, every logged executeQuery, executeUpdate and execute call sets _queryTimeout on
     * the statement just before running.
     */
    protected boolean _doQueryTimeout;
    /**
     * Read once in the constructor, so a later change to the connection's query timeout does not
     * reach an existing wrapper.
     */
    protected int _queryTimeout;

    public StatementWrapper(DBConnect dbc, Statement stmt, boolean doQueryTimeout)
    {
        _dbc = dbc;
        _stmt = stmt;
        _doQueryTimeout = doQueryTimeout;
        // Requires a non-null DBConnect, since it is dereferenced here.
        _queryTimeout = dbc.getQueryTimeout();
    }

    /** Regista a instrução: erro se falhou, aviso se passou o threshold, debug nos outros casos. */
    protected void log(Logger logger, Timer timer, String sql, Exception ex)
    {
        long ellapsed = timer.ellapsed();
        // The cumulative timer is optional, and the time is added only when the connection has
        // one.
        if (_dbc._cumulativeTimer != null)
            _dbc._cumulativeTimer.add(ellapsed);
        // A threshold of zero or less turns the check off. For example, with a threshold of 500
        // and an elapsed time of 700, the call is too long; with a threshold of 0 it never is.
        boolean tooLong = (_dbc.getThreshold() > 0) && (ellapsed > _dbc.getThreshold());
        if (tooLong)
            logger.push("too long");
        // A failure is logged as an error even when the call was also too long, but the "too long"
        // tag is still pushed.
        if (ex != null)
            logger.error(ellapsed, sql + " -> " + ex.getMessage());
        else if (tooLong)
            logger.warning(ellapsed, sql);
        else
            logger.debug(ellapsed, sql);
    }

    public ResultSet executeQuery(String sql) throws SQLException
    {
        Timer timer = new Timer();
        timer.start();
        // The timeout is reset on every call, so a value set earlier through setQueryTimeout is
        // overwritten while _doQueryTimeout is true.
        if (_doQueryTimeout)
            _stmt.setQueryTimeout(_queryTimeout);
        Logger logger = _dbc.getLogger();
        logger.push("query");
        try
        {
            ResultSet results = _stmt.executeQuery(sql);
            // Logging happens before the ResultSet is returned, so the time measured covers only
            // running the query, not reading its rows.
            log(logger, timer, sql, null);
            return results;
        }
        catch (SQLException e)
        {
            log(logger, timer, sql, e);
            // The exception is rethrown unchanged after being logged, so callers still see the
            // driver's error.
            throw e;
        }
    }

    public int executeUpdate(String sql) throws SQLException
    {
        Timer timer = new Timer();
        timer.start();
        if (_doQueryTimeout)
            _stmt.setQueryTimeout(_queryTimeout);
        Logger logger = _dbc.getLogger();
        logger.push("update");
        try
        {
            int count = _stmt.executeUpdate(sql);
            // The row count is pushed before log runs, so it appears with the logged statement.
            logger.push(count + " ROWS");
            log(logger, timer, sql, null);
            return count;
        }
        catch (SQLException e)
        {
            log(logger, timer, sql, e);
            throw e;
        }
        finally
        {
            // The finally block marks the connection as changed even when the update throws. In
            // that case the SQL may have done part of its work before it failed.
            _dbc.setDbChanged(true);
        }
    }

    public boolean execute(String sql) throws SQLException
    {
        Timer timer = new Timer();
        timer.start();
        if (_doQueryTimeout)
            _stmt.setQueryTimeout(_queryTimeout);
        Logger logger = _dbc.getLogger();
        logger.push("execute");
        try
        {
            boolean result = _stmt.execute(sql);
            log(logger, timer, sql, null);
            return result;
        }
        catch (SQLException e)
        {
            log(logger, timer, sql, e);
            throw e;
        }
        finally
        {
            _dbc.setDbChanged(true);
        }
    }

    /**
     * No query timeout is applied here, even when _doQueryTimeout is true.
     */
    public int[] executeBatch() throws SQLException
    {
        Timer timer = new Timer();
        timer.start();
        Logger logger = _dbc.getLogger();
        logger.push("BATCH");
        try
        {
            int[] results = _stmt.executeBatch();
            // The batched SQL texts are not kept by the wrapper, so the fixed label "executeBatch"
            // is logged in their place.
            log(logger, timer, "executeBatch", null);
            return results;
        }
        catch (SQLException e)
        {
            log(logger, timer, "executeBatch", e);
            throw e;
        }
        finally
        {
            _dbc.setDbChanged(true);
        }
    }

    public void close() throws SQLException
    {
        _stmt.close();
    }

    public int getMaxFieldSize() throws SQLException
    {
        return _stmt.getMaxFieldSize();
    }

    public void setMaxFieldSize(int max) throws SQLException
    {
        _stmt.setMaxFieldSize(max);
    }

    public int getMaxRows() throws SQLException
    {
        return _stmt.getMaxRows();
    }

    public void setMaxRows(int max) throws SQLException
    {
        _stmt.setMaxRows(max);
    }

    public void setEscapeProcessing(boolean enable) throws SQLException
    {
        _stmt.setEscapeProcessing(enable);
    }

    public int getQueryTimeout() throws SQLException
    {
        return _stmt.getQueryTimeout();
    }

    /**
     * This value lasts only until the next logged execute call when _doQueryTimeout is set.
     */
    public void setQueryTimeout(int seconds) throws SQLException
    {
        _stmt.setQueryTimeout(seconds);
    }

    public void cancel() throws SQLException
    {
        _stmt.cancel();
    }

    public SQLWarning getWarnings() throws SQLException
    {
        return _stmt.getWarnings();
    }

    public void clearWarnings() throws SQLException
    {
        _stmt.clearWarnings();
    }

    public void setCursorName(String name) throws SQLException
    {
        _stmt.setCursorName(name);
    }

    public ResultSet getResultSet() throws SQLException
    {
        return _stmt.getResultSet();
    }

    public int getUpdateCount() throws SQLException
    {
        return _stmt.getUpdateCount();
    }

    public boolean getMoreResults() throws SQLException
    {
        return _stmt.getMoreResults();
    }

    public void setFetchDirection(int direction) throws SQLException
    {
        _stmt.setFetchDirection(direction);
    }

    public int getFetchDirection() throws SQLException
    {
        return _stmt.getFetchDirection();
    }

    public void setFetchSize(int rows) throws SQLException
    {
        _stmt.setFetchSize(rows);
    }

    public int getFetchSize() throws SQLException
    {
        return _stmt.getFetchSize();
    }

    public int getResultSetConcurrency() throws SQLException
    {
        return _stmt.getResultSetConcurrency();
    }

    public int getResultSetType() throws SQLException
    {
        return _stmt.getResultSetType();
    }

    public void addBatch(String sql) throws SQLException
    {
        _stmt.addBatch(sql);
    }

    public void clearBatch() throws SQLException
    {
        _stmt.clearBatch();
    }

    public Connection getConnection() throws SQLException
    {
        return _stmt.getConnection();
    }

    public boolean getMoreResults(int current) throws SQLException
    {
        return _stmt.getMoreResults(current);
    }

    public ResultSet getGeneratedKeys() throws SQLException
    {
        return _stmt.getGeneratedKeys();
    }

    /**
     * This overload and the ones that follow go straight to the wrapped statement. They are not
     * timed or logged, they get no timeout, and they do not mark the connection as changed.
     */
    public int executeUpdate(String sql, int autoGeneratedKeys) throws SQLException
    {
        return _stmt.executeUpdate(sql, autoGeneratedKeys);
    }

    public int executeUpdate(String sql, int[] columnIndexes) throws SQLException
    {
        return _stmt.executeUpdate(sql, columnIndexes);
    }

    public int executeUpdate(String sql, String[] columnNames) throws SQLException
    {
        return _stmt.executeUpdate(sql, columnNames);
    }

    public boolean execute(String sql, int autoGeneratedKeys) throws SQLException
    {
        return _stmt.execute(sql, autoGeneratedKeys);
    }

    public boolean execute(String sql, int[] columnIndexes) throws SQLException
    {
        return _stmt.execute(sql, columnIndexes);
    }

    public boolean execute(String sql, String[] columnNames) throws SQLException
    {
        return _stmt.execute(sql, columnNames);
    }

    public int getResultSetHoldability() throws SQLException
    {
        return _stmt.getResultSetHoldability();
    }

    public boolean isClosed() throws SQLException
    {
        return _stmt.isClosed();
    }

    public void setPoolable(boolean poolable) throws SQLException
    {
        _stmt.setPoolable(poolable);
    }

    public boolean isPoolable() throws SQLException
    {
        return _stmt.isPoolable();
    }

    public void closeOnCompletion() throws SQLException
    {
        _stmt.closeOnCompletion();
    }

    public boolean isCloseOnCompletion() throws SQLException
    {
        return _stmt.isCloseOnCompletion();
    }

    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        // Reports true when the wrapped statement itself is of the requested type, or when the
        // statement says it wraps one.
        return iface.isInstance(_stmt) || _stmt.isWrapperFor(iface);
    }

    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        // Returns the wrapped statement itself when it is of the requested type. Otherwise it asks
        // the statement to unwrap further, which may throw SQLException.
        return iface.isInstance(_stmt) ? iface.cast(_stmt) : _stmt.unwrap(iface);
    }
}
