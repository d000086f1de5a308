/*
 * Wraps a JDBC PreparedStatement so that each execution is timed and logged through the
 * connection's logger, together with a readable copy of the SQL in which every '?' is replaced by
 * the value last bound to it. The constructor counts the placeholders and sizes a string array.
 * Each logging setter forwards the value to the wrapped statement, writes a text form into the
 * slot for that index and clears the cached SQL text. executeQuery, executeUpdate, execute and
 * executeBatch then build that text lazily through getSQLString and log it at debug, warning or
 * error level, chosen by failure and by elapsed time against the connection threshold.
 */
package pt.opensoft.dbaccess;

import java.io.InputStream;
import java.io.Reader;
import java.math.BigDecimal;
import java.net.URL;
import java.sql.Array;
import java.sql.Blob;
import java.sql.Clob;
import java.sql.Date;
import java.sql.NClob;
import java.sql.ParameterMetaData;
import java.sql.PreparedStatement;
import java.sql.Ref;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.RowId;
import java.sql.SQLException;
import java.sql.SQLXML;
import java.sql.Time;
import java.sql.Timestamp;
import java.sql.Types;
import java.text.DateFormat;
import java.util.Calendar;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ByteUtil;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Timer;

//------------------------------------------------------------------------------
/**
 * Implementa o proxy PreparedStatement, que possui extensoes a classe
 * PreparedStatement para nao dar erros quando personalizada.
 * 
 */
public class PreparedStatementWrapper extends StatementWrapper implements
        PreparedStatement
//------------------------------------------------------------------------------
{
    //--------------------------
    // Membros
    //--------------------------
    protected String _sql = null;
    /**
     * Log text for each placeholder, where slot 0 holds parameter 1; a slot never set stays null.
     */
    protected String[] _params = null;
    /**
     * Number of '?' characters in _sql. It is -1 only before the constructor has counted them, and
     * it sizes _params both here and in clearParameters.
     */
    protected int _count = -1;
    /**
     * Cache of the SQL with parameter texts substituted. Every recording setter and
     * clearParameters set it back to null so the next log call rebuilds it.
     */
    protected String _sqlWithParams = null;

    /**
     * Formatters for date, time and timestamp log text, each created on first use by its setter
     * and then reused by this instance.
     */
    protected DateFormat sdfDate = null;
    protected DateFormat sdfTime = null;
    protected DateFormat sdfDateTime = null;

    //--------------------------------------------------------------------------
    /** Construtor. */
    public PreparedStatementWrapper(DBConnect dbc, PreparedStatement stmt, String sql)
    {
        // Delegates with doQueryTimeout set to true, so executeUpdate applies the inherited query
        // timeout.
        this(dbc, stmt, sql, true);
    }

    //--------------------------------------------------------------------------
    /** Construtor. */
    public PreparedStatementWrapper(DBConnect dbc, PreparedStatement stmt, String sql,
            boolean doQueryTimeout)
    //--------------------------------------------------------------------------
    {
        super(dbc, stmt, doQueryTimeout);
        // _sql must be assigned before countParams runs, because countParams reads it.
        _sql = sql;

        /*
         * Conta o numero de parametros que tem o PreparedStatement para poder
         * depois emular o nome dos parametros,
         * podendo assim faser o log da query com os valores que foram asignados.
         */
        _count = countParams();
        // One text slot per counted '?'; every slot starts null until its setter runs.
        _params = new String[_count];
    }

    //--------------------------------------------------------------------------
    /** Returna o numero de parametros existentes na _sql. */
    protected int countParams()
    //--------------------------------------------------------------------------
    {
        // Counts every '?' character in the text, scanning from just past the previous match, so
        // "a=? and b=?" gives 2 and text with no '?' gives 0.
        int count = 0;
        for (int pos = _sql.indexOf("?"); pos != -1; pos = _sql.indexOf("?",
                pos + 1))
        {
            count++;
        }
        // The result feeds the size of _params and getParameterCount; it does not come from the
        // driver.
        return count;
    }

    //--------------------------------------------------------------------------
    /**
     * Returna a SQL com os parametros asignados. Usado para fazer logs com os
     * paramentros da SQL.
     */
    protected String getSQLString()
    //--------------------------------------------------------------------------
    {
        // Returns the cached text when no setter has run since the last build, so repeated log
        // calls in one execution don't rebuild it.
        if (_sqlWithParams != null)
            return _sqlWithParams;

        // Recounts and allocates only if the fields were never set up, which keeps the loop below
        // from indexing a missing array.
        if ((_count == -1) || (_params == null))
        {
            _count = countParams();
            _params = new String[_count];
        }
        // i walks the parameter slots in step with the '?' positions, and off marks where the SQL
        // copied so far ends.
        int i = 0;
        int off, pos;
        off = 0;
        pos = _sql.indexOf("?");

        StringBuffer buffer = new StringBuffer("");
        while (pos != -1)
        {
            // Copies the SQL between the previous '?' and this one, then that slot's text. A null
            // slot is appended as the word null by StringBuffer. For "SELECT * FROM t WHERE a=?
            // AND b=?" with slots 5 and 'x' the loop yields "SELECT * FROM t WHERE a=5 AND b='x'".
            buffer.append(_sql.substring(off, pos));
            buffer.append(_params[i]);
            // Skips past the '?' so the next search and the next copied substring start after it.
            off = pos + 1;
            pos = _sql.indexOf("?", off);
            i++;
        }
        // Appends the SQL after the last '?' when any remains; with a trailing '?' off equals the
        // length and nothing is added.
        if (off < _sql.length())
            buffer.append(_sql.substring(off));

        // Every logged statement ends with ';', so the example above is cached as "...AND b='x';".
        buffer.append(";");
        _sqlWithParams = buffer.toString();
        return _sqlWithParams;
    }

    //--------------------------------------------------------------------------
    /** Executa um SELECT statement. */
    public ResultSet executeQuery() throws SQLException
    //--------------------------------------------------------------------------
    {
        // The timer starts before the driver call, so the logged time covers only the call and the
        // finally block's checks.
        Timer timer = new Timer();
        timer.start();
        ResultSet results = null;
        Exception ex = null;
        Logger logger = _dbc.getLogger();
        // push on the logger is called with the label "query" before execution; executeUpdate,
        // execute and executeBatch use "update", "execute" and "BATCH" instead.
        logger.push("query");
        try
        {
            results = ((PreparedStatement) _stmt).executeQuery();
        }
        catch (SQLException e)
        {
            // The exception is kept so the finally block can tell failure from success, then
            // rethrown unchanged to the caller after logging.
            ex = e;
            throw e;
        }
        finally
        {
            // A threshold of zero or less turns the too-long check off. With threshold 500 and an
            // elapsed time of 800 the call is logged as a warning, and with 300 as debug.
            boolean tooLong = (_dbc.getThreshold() > 0)
                    && (timer.ellapsed() > _dbc.getThreshold());
            if (tooLong)
                logger.push("too long");
            // Failure takes priority: the SQL text is logged at error level with the exception
            // message appended after " -> ", even when the call was also too long.
            if (ex != null)
                logger.error(timer.ellapsed(), getSQLString() + " -> "
                        + ex.getMessage());
            else if (tooLong)
                logger.warning(timer.ellapsed(), getSQLString());
            else
                logger.debug(timer.ellapsed(), getSQLString());
        }
        // Reached only on success; on failure the rethrown SQLException leaves the method from the
        // catch block after finally has run.
        return results;
    }

    //--------------------------------------------------------------------------
    /** Executa INSERT, UPDATE, ou DELETE statement. */
    public int executeUpdate() throws SQLException
    //--------------------------------------------------------------------------
    {
        Timer timer = new Timer();
        timer.start();
        // Only when the constructor was given doQueryTimeout true is the inherited _queryTimeout
        // applied before each update.
        if (_doQueryTimeout)
            _stmt.setQueryTimeout(_queryTimeout);
        // Stays 0 if the driver throws, so a failed update pushes "0 ROWS".
        int count = 0;
        Exception ex = null;
        Logger logger = _dbc.getLogger();
        logger.push("update");
        try
        {
            count = ((PreparedStatement) _stmt).executeUpdate();
        }
        catch (SQLException e)
        {
            ex = e;
            throw e;
        }
        finally
        {
            // Runs in finally, so the connection is marked as changed whether the update succeeded
            // or failed.
            _dbc.setDbChanged(true);
            // Pushes the affected row count, so the log records it; unlike executeQuery no "too
            // long" label is pushed here.
            logger.push(count + " ROWS");
            boolean tooLong = (_dbc.getThreshold() > 0)
                    && (timer.ellapsed() > _dbc.getThreshold());
            if (ex != null)
                logger.error(timer.ellapsed(), getSQLString() + " -> "
                        + ex.getMessage());
            else if (tooLong)
                logger.warning(timer.ellapsed(), getSQLString());
            else
                logger.debug(timer.ellapsed(), getSQLString());
        }
        return count;
    }

    //--------------------------------------------------------------------------
    /** Coloca um null no parametro n. */
    public void setNull(int i, int sqlType) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setNull(i, sqlType);
        // JDBC indexes are 1-based, hence i - 1. The driver call runs first, so if it throws, the
        // log slot keeps its old text. An index above _count throws ArrayIndexOutOfBoundsException
        // here.
        _params[i - 1] = "null";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um boolean a um parametro do PreparedStatement. */
    public void setBoolean(int i, boolean data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setBoolean(i, data);
        // Booleans are logged quoted, so true shows as 'true' in the SQL text.
        _params[i - 1] = (data ? "'true'" : "'false'");
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um byte a um parametro do PreparedStatement. */
    public void setByte(int i, byte data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setByte(i, data);
        // The byte is logged as the character ByteUtil.toChar returns, inside single quotes.
        _params[i - 1] = "'" + ByteUtil.toChar(data) + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um short a um parametro do PreparedStatement. */
    public void setShort(int i, short data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setShort(i, data);
        // Numbers are logged unquoted, so setShort(2, 7) puts 7 in the second slot.
        _params[i - 1] = "" + data;
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um int a um parametro do PreparedStatement. */
    public void setInt(int i, int data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setInt(i, data);
        // setInt(1, 42) makes the first placeholder appear as 42 in the log.
        _params[i - 1] = "" + data;
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um long a um parametro do PreparedStatement. */
    public void setLong(int i, long data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setLong(i, data);
        // Unquoted decimal text of the long.
        _params[i - 1] = "" + data;
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um float a um parametro do PreparedStatement. */
    public void setFloat(int i, float data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setFloat(i, data);
        // Uses Java's float-to-string text, so 1.5f logs as 1.5.
        _params[i - 1] = "" + data;
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um double a um parametro do PreparedStatement. */
    public void setDouble(int i, double data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setDouble(i, data);
        // Uses Java's double-to-string text, so very large or small values appear in E notation,
        // such as 1.0E10.
        _params[i - 1] = "" + data;
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um BigDecimal a um parametro do PreparedStatement. */
    public void setBigDecimal(int i, BigDecimal data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setBigDecimal(i, data);
        // String.valueOf gives the word null for a null BigDecimal, unquoted.
        _params[i - 1] = String.valueOf(data);
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um String a um parametro do PreparedStatement. */
    public void setString(int i, String data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setString(i, data);
        // The value is placed between single quotes as given, so "abc" logs as 'abc' and null logs
        // as 'null'.
        _params[i - 1] = "'" + data + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /**
     * Atribui um Password a um parametro do PreparedStatement.
     * Apenas escreve '*' no log.
     */
    public void setPassword(int i, String data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setString(i, data);
        // The real value goes to the driver, but only '*' reaches the log slot, so the password
        // never appears in logged SQL.
        _params[i - 1] = "'*'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um byte[] a um parametro do PreparedStatement. */
    public void setBytes(int i, byte[] data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setBytes(i, data);
        // Each byte becomes a char through ByteUtil.toCharArray and the result is logged quoted.
        _params[i - 1] = "'" + new String(ByteUtil.toCharArray(data)) + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui uma Date a um parametro do PreparedStatement. */
    public void setDate(int i, Date data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setDate(i, data);
        // Formatter is built on the first setDate of this instance with pattern yyyy-MM-dd and
        // reused afterwards.
        if (sdfDate == null)
            sdfDate = DateTime.getFormater("yyyy-MM-dd", true);
        // A null date is logged as two empty quotes, '', rather than null.
        _params[i - 1] = "'" + ((data != null) ? sdfDate.format(data) : "")
                + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um Time a um parametro do PreparedStatement. */
    public void setTime(int i, Time data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setTime(i, data);
        // Lazily built HH:mm:ss formatter, reused by later setTime calls.
        if (sdfTime == null)
            sdfTime = DateTime.getFormater("HH:mm:ss", true);
        // A null time logs as ''.
        _params[i - 1] = "'" + ((data != null) ? sdfTime.format(data) : "")
                + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um Timestamp a um parametro do PreparedStatement. */
    public void setTimestamp(int i, Timestamp data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setTimestamp(i, data);
        // Lazily built yyyy-MM-dd HH:mm:ss formatter; fractional seconds don't appear in the log
        // text.
        if (sdfDateTime == null)
            sdfDateTime = DateTime.getFormater("yyyy-MM-dd HH:mm:ss", true);
        // A null timestamp logs as ''.
        _params[i - 1] = "'"
                + ((data != null) ? sdfDateTime.format(data) : "") + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui um InputStream a um parametro do PreparedStatement. */
    public void setAsciiStream(int i, InputStream data, int count)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setAsciiStream(i, data, count);
        // The stream content is not read for logging; the placeholder shows the fixed marker
        // <AsciiStream>.
        _params[i - 1] = "<AsciiStream>";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Nao implementado (deprecated). */
    public void setUnicodeStream(int i, InputStream data, int count)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        // Always refuses; the value is never passed to the driver.
        throw new SQLException("deprecated");
    }

    //--------------------------------------------------------------------------
    /** Atribui um InputStream a um parametro do PreparedStatement. */
    public void setBinaryStream(int i, InputStream data, int count)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setBinaryStream(i, data, count);
    }

    //--------------------------------------------------------------------------
    /** Limpa todos os parametros do PreparedStatement. */
    public void clearParameters() throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).clearParameters();
        // Reallocates the slots at the counted size, so after clearing, every placeholder logs as
        // null until set again.
        _params = new String[_count];
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui Object a um parametro do PreparedStatement. */
    public void setObject(int i, Object data, int sqlType, int p3)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setObject(i, data, sqlType, p3);
        // Text-like, binary, date-time, OTHER and CLOB target types are logged quoted; every other
        // type code, such as Types.INTEGER, is logged bare. So setObject(1, "x", Types.VARCHAR, 0)
        // logs 'x' and setObject(1, 42, Types.INTEGER, 0) logs 42. p3 is only passed through to
        // the driver.
        switch (sqlType)
        {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.OTHER:
        case Types.CLOB:
            // String.valueOf gives the text null for a null object, so it appears as 'null' in
            // this branch.
            _params[i - 1] = "'" + String.valueOf(data) + "'";
            break;
        default:
            // A null object with a non-quoted type code appears as bare null.
            _params[i - 1] = String.valueOf(data);
            break;

        }
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui Object a um parametro do PreparedStatement. */
    public void setObject(int i, Object data, int sqlType) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setObject(i, data, sqlType);
        // Same quoting choice as the four-argument setObject, without the extra driver argument.
        switch (sqlType)
        {
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.LONGVARCHAR:
        case Types.CHAR:
        case Types.VARCHAR:
        case Types.DATE:
        case Types.TIME:
        case Types.TIMESTAMP:
        case Types.OTHER:
        case Types.CLOB:
            // Quoted form, for example 'abc' for a VARCHAR.
            _params[i - 1] = "'" + String.valueOf(data) + "'";
            break;
        default:
            // Bare form, for example 3.14 for a DOUBLE holding that value.
            _params[i - 1] = String.valueOf(data);
            break;
        }
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Atribui Object a um parametro do PreparedStatement. */
    public void setObject(int i, Object data) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setObject(i, data);
        // With no type code every object is logged quoted, so even a number shows as '42'.
        _params[i - 1] = "'" + String.valueOf(data) + "'";
        _sqlWithParams = null;
    }

    //--------------------------------------------------------------------------
    /** Executa um SQL statement. */
    public boolean execute() throws SQLException
    //--------------------------------------------------------------------------
    {
        // Same timing and logging pattern as executeUpdate, without applying the query timeout.
        Timer timer = new Timer();
        timer.start();
        // Stays false if the driver throws, so a failed call pushes "false".
        boolean result = false;
        Exception ex = null;
        Logger logger = _dbc.getLogger();
        logger.push("execute");
        try
        {
            result = ((PreparedStatement) _stmt).execute();
        }
        catch (SQLException e)
        {
            ex = e;
            throw e;
        }
        finally
        {
            // Marked as changed even when execute only ran a query or failed.
            _dbc.setDbChanged(true);
            // Pushes the driver's result as "true" or "false"; in JDBC true means the first result
            // is a ResultSet.
            logger.push(String.valueOf(result));
            boolean tooLong = (_dbc.getThreshold() > 0)
                    && (timer.ellapsed() > _dbc.getThreshold());
            if (ex != null)
                logger.error(timer.ellapsed(), getSQLString() + " -> "
                        + ex.getMessage());
            else if (tooLong)
                logger.warning(timer.ellapsed(), getSQLString());
            else
                logger.debug(timer.ellapsed(), getSQLString());
        }
        // The caller reads results through the inherited statement methods as usual.
        return result;
    }

    //--------------------------------------------------------------------------
    /** Adiciona o conjunto de parametros actual ao batch. */
    public void addBatch() throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).addBatch();
    }

    //--------------------------------------------------------------------------
    /** Atribui um Reader a um parametro do PreparedStatement. */
    public void setCharacterStream(int paramIndex, Reader reader, int length)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt)
                .setCharacterStream(paramIndex, reader, length);
    }

    //--------------------------------------------------------------------------
    /** Atribui um Ref a um parametro do PreparedStatement. */
    public void setRef(int i, Ref x) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setRef(i, x);
    }

    //--------------------------------------------------------------------------
    /** Atribui um Blob a um parametro do PreparedStatement. */
    public void setBlob(int i, Blob x) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setBlob(i, x);
    }

    //--------------------------------------------------------------------------
    /** Atribui uma Clob a um parametro do PreparedStatement. */
    public void setClob(int i, Clob x) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setClob(i, x);
    }

    //--------------------------------------------------------------------------
    /** Atribui um Array a um parametro do PreparedStatement. */
    public void setArray(int i, Array x) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setArray(i, x);
    }

    //--------------------------------------------------------------------------
    /** Returna o ResultSetMetaData para um ResultSet. */
    public ResultSetMetaData getMetaData() throws SQLException
    //--------------------------------------------------------------------------
    {
        // Delegated straight to the driver without timing or logging.
        return ((PreparedStatement) _stmt).getMetaData();
    }

    //--------------------------------------------------------------------------
    /** Atribui uma Date com Calendar a um parametro do PreparedStatement. */
    public void setDate(int i, Date x, Calendar cal) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setDate(i, x, cal);
    }

    //--------------------------------------------------------------------------
    /** Atribui um Time com Calendar a um parametro do PreparedStatement. */
    public void setTime(int i, Time x, Calendar cal) throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setTime(i, x, cal);
    }

    //--------------------------------------------------------------------------
    /** Atribui um Timestamp com Calendar a um parametro do PreparedStatement. */
    public void setTimestamp(int i, Timestamp x, Calendar cal)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setTimestamp(i, x, cal);
    }

    //--------------------------------------------------------------------------
    /** Coloca um null de um tipo nomeado no parametro n. */
    public void setNull(int paramIndex, int sqlType, String typeName)
            throws SQLException
    //--------------------------------------------------------------------------
    {
        ((PreparedStatement) _stmt).setNull(paramIndex, sqlType, typeName);
    }

    /*
     * (non-Javadoc)
     * 
     * @see java.sql.Statement#executeBatch()
     */
    public int[] executeBatch() throws SQLException
    //--------------------------------------------------------------------------
    {
        // The logged SQL text is built from the parameter slots as they stand at execution, so it
        // shows the last values set, not every row added by addBatch.
        Timer timer = new Timer();
        timer.start();
        int[] results = null;
        Exception ex = null;
        Logger logger = _dbc.getLogger();
        logger.push("BATCH");
        try
        {
            // Calls executeBatch on _stmt directly; it is the same object the other methods cast
            // to PreparedStatement.
            results = _stmt.executeBatch();
        }
        catch (SQLException e)
        {
            ex = e;
            throw e;
        }
        finally
        {
            // Unlike the other execute methods, the timer is stopped before the elapsed time is
            // read.
            timer.stop();
            boolean tooLong = (_dbc.getThreshold() > 0)
                    && (timer.ellapsed() > _dbc.getThreshold());
            // When the threshold is exceeded, the label "too long" is pushed before the warning is
            // written.
            if (tooLong)
                logger.push("too long");
            if (ex != null)
                logger.error(timer.ellapsed(), getSQLString() + " -> "
                        + ex.getMessage());
            else if (tooLong)
                logger.warning(timer.ellapsed(), getSQLString());
            else
                logger.debug(timer.ellapsed(), getSQLString());

        }
        // On success, the driver's per-command update counts are returned unchanged.
        return results;
    }

    //--------------------------------------------------------------------------
    /** returns the number of parameters. */
    public int getParameterCount()
    //--------------------------------------------------------------------------
    {
        // Returns the '?' count from countParams, not a value reported by the driver.
        return _count;
    }

    /**
     * Each method from here to the end of the class does nothing but throw SQLException with the
     * message "not implemented"; none of them reaches the wrapped statement.
     */
    @Override
    public ParameterMetaData getParameterMetaData() throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Binding URLs is refused.
     */
    @Override
    public void setURL(int parameterIndex, URL x) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * The stream setters without a length or with a long length are refused, unlike the int-length
     * forms above, which delegate.
     */
    @Override
    public void setAsciiStream(int parameterIndex, InputStream x)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setAsciiStream(int parameterIndex, InputStream x, long length)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Binary streams can only be bound through the int-length form above, which delegates without
     * recording log text.
     */
    @Override
    public void setBinaryStream(int parameterIndex, InputStream x)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setBinaryStream(int parameterIndex, InputStream x, long length)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Blob parameters from an InputStream are refused; setBlob with a Blob delegates.
     */
    @Override
    public void setBlob(int parameterIndex, InputStream inputStream)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setBlob(int parameterIndex, InputStream inputStream, long length)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Character streams can only be bound through the int-length form above.
     */
    @Override
    public void setCharacterStream(int parameterIndex, Reader reader)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setCharacterStream(int parameterIndex, Reader reader,
            long length) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Clob parameters from a Reader are refused; setClob with a Clob delegates.
     */
    @Override
    public void setClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setClob(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * National character stream binding is refused in both forms.
     */
    @Override
    public void setNCharacterStream(int parameterIndex, Reader value)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setNCharacterStream(int parameterIndex, Reader value,
            long length) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * All NClob forms are refused.
     */
    @Override
    public void setNClob(int parameterIndex, NClob value) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setNClob(int parameterIndex, Reader reader, long length)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Binding a national string is refused; setString is the supported path.
     */
    @Override
    public void setNString(int parameterIndex, String value)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Binding a RowId is refused.
     */
    @Override
    public void setRowId(int parameterIndex, RowId x) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Binding SQLXML values is refused.
     */
    @Override
    public void setSQLXML(int parameterIndex, SQLXML xmlObject)
            throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Asking whether the statement is closed throws rather than returning a value.
     */
    @Override
    public boolean isClosed() throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Pool hints are neither read nor set.
     */
    @Override
    public boolean isPoolable() throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public void setPoolable(boolean poolable) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    /**
     * Unwrapping is refused, so callers can't reach the wrapped statement through this interface.
     */
    @Override
    public boolean isWrapperFor(Class<?> iface) throws SQLException
    {
        throw new SQLException("not implemented");
    }

    @Override
    public <T> T unwrap(Class<T> iface) throws SQLException
    {
        throw new SQLException("not implemented");
    }
}
