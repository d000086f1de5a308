package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.field.Record;

public class JDBCOracleResource extends JDBCResource implements Resource
{
    protected String _dateFormat=null;
    /**
     * Configures a JDBCOracleResource from a Record containing the JDBC
     * connection arguments. If not present, the date format defaults to
     * "YYYY-MM-DD HH24:MI:SS".
     * @param config a Record containing the JDBC connection arguments.
     * @cfg.optional path.dateFormat=XXXXXXXX defaults to "YYYY-MM-DD HH24:MI:SS"
     *
     * @see JDBCResource#config
     */
    public void config(Object config)
    {
        super.config(config);
        // The format goes inside a quoted SQL literal, so it must not contain a single quote.
        this._dateFormat=(String)((Record)config).getValue("dateFormat");
        if (this._dateFormat==null)
            this._dateFormat="YYYY-MM-DD HH24:MI:SS";
    }
    
    public void start() throws ResourceException
    {
        super.start();
        try
        {
            // Runs after super.start because _dbc is only set up there. It fixes the session's
            // default date format for this connection.
            _dbc.executeUpdateString("ALTER SESSION SET NLS_DATE_FORMAT='"+this._dateFormat+"'");
        }
        catch (SQLException e)
        {
            throw new ResourceException(e.getMessage());
        }        
    }
}
