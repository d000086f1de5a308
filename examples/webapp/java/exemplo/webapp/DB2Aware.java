package exemplo.webapp;

import pt.opensoft.dbaccess.DBConnect;

/**
 * Uma action que usa o pool "db2": o DB2Interceptor dá-lhe uma ligação durante a execução.
 */
public interface DB2Aware {

	/**
	 * DB2Interceptor casts the action to this type before calling this.
	 */
	void setDB2(DBConnect db2);
}
