/*
 * A JDBCResource whose every new DBConnect runs Informix's SET LOCK MODE TO WAIT, using seconds
 * from the "dbWaitSeconds" setting, 30 by default.
 */
package pt.opensoft.resource;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;

public class JDBCInformixResource extends JDBCResource
{
    /** Locking timeout whith informix databases **/
    protected int _dbWaitSeconds=30;
    
    /**
     *
     * @cfg.optional path.dbWaitSeconds=XXX Number of seconds
     * @see JDBCResource#config
     */
    public void config(Object config)
    {
        super.config(config);
        Record nv=(Record)config;
        // A missing key keeps the current value, so 30 unless it was set earlier.
        _dbWaitSeconds=nv.getInt("dbWaitSeconds",_dbWaitSeconds);
    }
    
    public DBConnect createDBConnect() throws Exception
    {
        DBConnect dbc=super.createDBConnect();
        dbc.executeUpdateString("SET LOCK MODE TO WAIT "+this._dbWaitSeconds);
        return dbc;
    }
    
    
}
