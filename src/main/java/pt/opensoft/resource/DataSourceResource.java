/*
 * Wraps one connection taken from a DataSource in a DBConnect, configured and optionally primed
 * with an init SQL statement during construction. release rolls it back and closes it, and stop
 * only delegates to release.
 */
package pt.opensoft.resource;

import java.sql.Connection;
import java.sql.SQLException;

import javax.sql.DataSource;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.field.Record;
import pt.opensoft.util.RandomUtil;

/**
 * Provides a data source connection.
 */
public class DataSourceResource extends JDBCResource {
	/**
	 * When the "log.release" flag is true, release logs info messages before and after closing the
	 * connection.
	 */
	private boolean logRelease;

	public DataSourceResource(DataSource dataSource, Object params)
		throws SQLException, ResourceException {
		config(params);
		
		this.setId("#" + Math.abs(RandomUtil.randomInt()));

		Connection c = dataSource.getConnection();
		// params must be a Record, else this cast throws ClassCastException; config(params) above
		// receives the same object.
		Record nv = (Record) params;
		
		this.logRelease = nv.getBooleanValue("log.release", false);
		
		try {
			this._dbc = new DBConnect(c);
			this._dbc = configDBConnect(this._dbc);
			if (this._initSql != null) {
				_dbc.executeUpdateString(this._initSql);
				// Rolling back right after the init statement ends any transaction it opened, so
				// the first user starts with no pending work.
				_dbc.rollback();
			}
		} catch (SQLException sql) {
			// close the connection before propagating the error
			try {
				// On a successful close the original SQLException is rethrown. If close also
				// fails, the close error is thrown with the original attached as its cause.
				c.close();
			} catch (SQLException sqlc) {
				sqlc.initCause(sql);
				throw sqlc;
			}
			throw sql;
		}
	}

	public void release() throws ResourceException {
		try {
			this._dbc.rollback();
		} catch (SQLException sqlie) {
			throw new ResourceException("[" + this._id
				+ "] unable to rollback: " + sqlie);
		} finally {
			// The finally block closes the connection even when rollback fails, and the rollback
			// error is still thrown afterwards. A close failure is only logged as a warning.
			try {
				if (this._debug)
					_dbc.getLogger().debug("ds close()");
				
				if(logRelease) {
					_dbc.getLogger().info("going to close connection");
				}
				_dbc.close();
				
				if(logRelease) {
					_dbc.getLogger().info("closed connection");
				}
			} catch (SQLException e) {
				_dbc.getLogger().warning("could not close: " + e.getMessage(),
					e);
			}
		}
	}

	/**
	 * Closes pooled data source connection.
	 * Deprecated: release() should be used.
	 */
	public void stop() throws ResourceException {
		if (_debug)
			_dbc.getLogger().debug("stop() is deprecated. Calling release()...");
		this.release();
	}
}
