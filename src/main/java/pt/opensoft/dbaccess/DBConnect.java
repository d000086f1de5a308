package pt.opensoft.dbaccess;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.CumulativeTimer;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.Timer;

/**
 * Ligação JDBC com registo (log) de cada instrução: o tempo de cada uma, um aviso quando passa o threshold e um erro
 * quando falha. Guarda se houve alterações desde o último commit/rollback, para se poder poupar o rollback
 * (<code>setOptimizeRollbackCalls</code>).
 */
public class DBConnect extends NamedObject
{
    protected Connection _connection;
    protected Logger _logger = Logger.getDefault();
    protected boolean _debug = false;
    protected long _threshold = 0;
    protected int _queryTimeout = 0;
    protected boolean _optimizeRollbackCalls = false;
    protected boolean _doQueryTimeout = true;
    protected boolean _dbChanged = false;
    protected CumulativeTimer _cumulativeTimer = null;

    public DBConnect(String url, String user, String password) throws SQLException
    {
        // DriverManager chooses the driver that accepts the url.
        this(DriverManager.getConnection(url, user, password));
    }

    /** Carrega primeiro a classe do driver. */
    public DBConnect(String driver, String url, String user, String password) throws ClassNotFoundException, SQLException
    {
        this(connect(driver, url, user, password));
    }

    public DBConnect(Connection connection)
    {
        _connection = connection;
    }

    private static Connection connect(String driver, String url, String user, String password)
        throws ClassNotFoundException, SQLException
    {
        // Loading the class lets the driver register itself with DriverManager before the
        // connection is made.
        Class.forName(driver);
        return DriverManager.getConnection(url, user, password);
    }

    public void setAutoCommit(boolean autoCommit) throws SQLException
    {
        _connection.setAutoCommit(autoCommit);
    }

    public void setDebug(boolean debug)
    {
        _debug = debug;
    }

    public void setThreshold(long threshold)
    {
        _threshold = threshold;
    }

    public long getThreshold()
    {
        return _threshold;
    }

    public void setLogger(Logger logger)
    {
        _logger = logger;
    }

    /** Uma cópia do logger, com o nome desta ligação, onde cada instrução pode acrescentar as suas marcas. */
    public Logger getLogger()
    {
        // getWrapper is called on each call, so the name pushed here goes onto the copy and
        // _logger itself is left unchanged.
        Logger logger = _logger.getWrapper();
        if (name != null)
            logger.push(name);
        return logger;
    }

    /** Tempo máximo de cada instrução, em segundos (0: sem limite). */
    public void setQueryTimeout(int queryTimeout)
    {
        _queryTimeout = queryTimeout;
    }

    public int getQueryTimeout()
    {
        return _queryTimeout;
    }

    /** Se ligado, o rollback só chega à base de dados quando houve alterações desde o último commit/rollback. */
    public void setOptimizeRollbackCalls(boolean optimizeRollbackCalls)
    {
        _optimizeRollbackCalls = optimizeRollbackCalls;
    }

    public void setDoQueryTimeout(boolean doQueryTimeout)
    {
        _doQueryTimeout = doQueryTimeout;
    }

    public void setDbChanged(boolean dbChanged)
    {
        _dbChanged = dbChanged;
    }

    /** Acumula aqui o tempo de cada instrução. */
    public void setCumulativeTimer(CumulativeTimer cumulativeTimer)
    {
        _cumulativeTimer = cumulativeTimer;
    }

    /** Um SELECT; fechar o ResultSet fecha também a sua instrução. */
    public ResultSet executeQueryString(String sql) throws SQLException
    {
        Statement stmt = new StatementWrapper(this, _connection.createStatement(), _doQueryTimeout);
        try
        {
            // The statement closes when its ResultSet is closed, so the caller only has to close
            // the ResultSet.
            stmt.closeOnCompletion();
            return stmt.executeQuery(sql);
        }
        catch (SQLException e)
        {
            // On failure the caller gets no ResultSet to close, so the statement is closed here.
            stmt.close();
            throw e;
        }
    }

    /** Um INSERT, UPDATE, DELETE ou outra instrução sem resultados; devolve o número de linhas. */
    public int executeUpdateString(String sql) throws SQLException
    {
        Statement stmt = new StatementWrapper(this, _connection.createStatement(), _doQueryTimeout);
        try
        {
            return stmt.executeUpdate(sql);
        }
        finally
        {
            // The statement is always closed, even when the update fails; the count is already
            // computed when this runs.
            stmt.close();
        }
    }

    /** Uma instrução com parâmetros, que regista os valores no log. */
    public PreparedStatementWrapper prepareStatement(String sql) throws SQLException
    {
        PreparedStatement stmt = _connection.prepareStatement(sql);
        // The caller owns the returned wrapper and must close it.
        return new PreparedStatementWrapper(this, stmt, sql, _doQueryTimeout);
    }

    public void commit() throws SQLException
    {
        Timer timer = new Timer();
        timer.start();
        _connection.commit();
        // Nothing is pending after a commit, so an optimized rollback that follows goes no further
        // than this object.
        _dbChanged = false;
        getLogger().debug(timer.ellapsed(), "commit");
    }

    public void rollback() throws SQLException
    {
        // This relies on setDbChanged(true) after each change; a change that was never flagged is
        // not rolled back while the optimization is on.
        if (_optimizeRollbackCalls && !_dbChanged)
            return;
        Timer timer = new Timer();
        timer.start();
        _connection.rollback();
        _dbChanged = false;
        getLogger().debug(timer.ellapsed(), "rollback");
    }

    public void close() throws SQLException
    {
        // The close is logged only in debug mode.
        if (_debug)
            getLogger().debug("close");
        _connection.close();
    }
}
