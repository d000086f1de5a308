package exemplo.webapp;

import pt.opensoft.dbaccess.DBConnect;

/**
 * Uma action que usa o pool "oracle": o OracleInterceptor dá-lhe uma ligação durante a execução.
 */
public interface OracleAware {

	/**
	 * OracleInterceptor casts the action to this type before calling this.
	 */
	void setOracle(DBConnect oracle);
}
