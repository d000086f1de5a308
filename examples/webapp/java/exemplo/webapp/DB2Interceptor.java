package exemplo.webapp;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.GenericDBConnectInterceptor;

/**
 * Obtém uma ligação do pool "db2" para as actions DB2Aware (o framework e o ResourceMonitor criam-no sem argumentos).
 */
public class DB2Interceptor extends GenericDBConnectInterceptor {

	public DB2Interceptor() {
		// These statics are set in ExemploListener.contextInitialized; an interceptor created
		// before that gets nulls.
		super(ExemploListener.parametros, ExemploListener.recursos);
	}

	/**
	 * The name of the pool in the resource manager.
	 */
	protected String getDBName() {
		return "db2";
	}

	protected void injectDBConnectionIntoAction(DBConnect dbc, ActionWrapper wrapper) {
		((DB2Aware) wrapper.getActionInstance()).setDB2(dbc);
	}
}
