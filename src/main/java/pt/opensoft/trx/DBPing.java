/*
 * Runs a minimal database health check and returns the outcome as an HTML text response. process
 * reads the request flag "update" and runs either a select or a no-op update, both built from the
 * configurable table, column and value fields. The update path also compares the affected row
 * count with expectedRowCount. Database errors become a "NOK" response instead of an exception,
 * and success reports the elapsed process timer. The validate, render and renderNotLoggedIn hooks
 * all return null.
 */
package pt.opensoft.trx;

import java.sql.ResultSet;
import java.sql.SQLException;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.http.HtmlResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

public class DBPing extends DBTransaction {

	public static final String DEFAULT_TABLE_NAME = "dual";
	public static final String DEFAULT_COLUMN_NAME = "dummy";
	/**
	 * Spliced into the SQL text as is, so a string literal must carry its own quotes, as this
	 * default does.
	 */
	public static final String DEFAULT_COLUMN_VALUE = "'X'";
	public static final int DEFAULT_ROW_COUNT = 1;
	
	protected String tableName = DEFAULT_TABLE_NAME;
	protected String columnName = DEFAULT_COLUMN_NAME;
	protected String columnValue = DEFAULT_COLUMN_VALUE;
	protected int expectedRowCount = DEFAULT_ROW_COUNT;
	
    public DBPing(String app, String name, String resourceName) {
		// The resource timeout defaults to 60000, the same figure DoubleResourceTransaction uses
		// for its resources.
		this(app, name, resourceName, 60000L);
	}

	public DBPing(String app, String name, String resourceName, long resourceTimeout) {
		super(app, name, resourceName, resourceTimeout);
	}

	public void setTableName(String tableName) {
		this.tableName = tableName;
	}

	public void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	public void setColumnValue(String columnValue) {
		this.columnValue = columnValue;
	}

	public void setExpectedRowCount(int expectedRowCount) {
		this.expectedRowCount = expectedRowCount;
	}

	protected Response process(DBConnect dbc, Request request) throws Exception {
		// A request without an "update" value falls back to false and takes the select path.
		boolean update = request.getBooleanValue("update", false);
		if (update) {
			return processUpdate(dbc);
		}
		return processSelect(dbc);
	}

	protected Response processSelect(DBConnect dbc) throws Exception {
		try {
			// With the defaults the statement reads select * from dual where dummy = 'X'.
			ResultSet results = dbc.executeQueryString("select * from " + tableName + " where " + columnName + " = " + columnValue);
			try {
				// Closing in finally frees the result set whether or not next throws.
				results.next();
			} finally {
				results.close();
			}
		} catch (SQLException sqle) {
			return new HtmlResponse("NOK " + sqle);
		}
		return new HtmlResponse("OK " + processTimer.ellapsed() + "ms");
	}

	protected Response processUpdate(DBConnect dbc) throws Exception {
		try {
			// Sets the column to its own value, so rows match but data stays the same; with the
			// defaults this is update dual set dummy = dummy where dummy = 'X', expected to touch
			// 1 row.
			int rows = dbc.executeUpdateString("update " + tableName + 
					" set " + columnName + " = " + columnName +
					" where " + columnName + " = " + columnValue);
			// A count of 0 or 2 against the default of 1 yields NOK quoting the expected figure,
			// not the actual one.
			if (rows != expectedRowCount) {
				return new HtmlResponse("NOK row count <> " + expectedRowCount);
			}
		} catch (SQLException sqle) {
			return new HtmlResponse("NOK " + sqle);
		}
		return new HtmlResponse("OK " + processTimer.ellapsed() + "ms");
	}

	public Response renderNotLoggedIn(Request request, String appName, String trxName) throws Exception {
		return null;
	}

	protected InvalidRequest validate(DBConnect dbc, Request request) throws Exception {
		return null;
	}

	protected Response render(DBConnect dbc, Request request, InvalidRequest invalid) throws Exception {
		return null;
	}

}
