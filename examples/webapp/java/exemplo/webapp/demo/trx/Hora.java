package exemplo.webapp.demo.trx;

import java.sql.ResultSet;
import java.sql.SQLException;

import exemplo.webapp.DB2Aware;
import exemplo.webapp.OracleAware;
import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.webmvc.action.Actionable;

/**
 * A página hora.htm: a hora das duas bases de dados do exemplo, "oracle" (H2 em modo Oracle) e "db2" (H2 em modo DB2),
 * pelos pools que o monitor de recursos vigia (resourcemonitor/listarRecursos.htm).
 */
public class Hora implements Actionable, OracleAware, DB2Aware {

	private DBConnect oracle;

	private DBConnect db2;

	private String horaOracle;

	private String horaDB2;

	public void setOracle(DBConnect oracle) {
		this.oracle = oracle;
	}

	public void setDB2(DBConnect db2) {
		this.db2 = db2;
	}

	public InvalidRequest validate(Request ignored) {
		return null;
	}

	/**
	 * The connections are set by the two interceptors before this runs.
	 */
	public void process(Request ignored) throws SQLException {
		horaOracle = consulta(oracle, "SELECT SYSDATE FROM DUAL");
		horaDB2 = consulta(db2, "SELECT CURRENT TIMESTAMP FROM SYSIBM.SYSDUMMY1");
	}

	/**
	 * Both queries read from one-row tables, so the first row is the answer. Only the ResultSet is
	 * closed; the connection came from the interceptor.
	 */
	private static String consulta(DBConnect dbc, String sql) throws SQLException {
		ResultSet rs = dbc.executeQueryString(sql);
		try {
			rs.next();
			return rs.getString(1);
		} finally {
			rs.close();
		}
	}

	public String getHoraOracle() {
		return horaOracle;
	}

	public String getHoraDB2() {
		return horaDB2;
	}
}
