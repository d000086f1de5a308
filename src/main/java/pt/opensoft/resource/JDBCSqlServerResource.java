/*
 * Adds a SQL Server date format to JDBCResource: config reads dateFormat, defaulting to "ymd", and
 * every start, including the reopens done by recycle and checkIdleTime, runs SET DATEFORMAT on the
 * new connection.
 */
package pt.opensoft.resource;

import java.sql.SQLException;

import pt.opensoft.field.Record;

public class JDBCSqlServerResource extends JDBCResource implements Resource {

	protected String                   _dateFormat = null;
	
	public JDBCSqlServerResource() {
		super();
	}
	

	public void config(Object ob) {
		super.config(ob);
		Record params	= (Record)ob;
		_dateFormat = (String)params.getValue("dateFormat");
		if (_dateFormat == null) _dateFormat = "ymd";
	}
	
	
	public void start() throws ResourceException {
		super.start();
		try {
			_dbc.executeUpdateString("SET DATEFORMAT "+_dateFormat);
		} catch (SQLException e) {
		    throw new ResourceException(e.getMessage());
		}
	}

}
