package exemplo.webapp;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.GenericDBConnectInterceptor;

/**
 * Obtém uma ligação do pool "oracle" para as actions OracleAware (o framework e o ResourceMonitor criam-no sem
 * argumentos).
 */
public class OracleInterceptor extends GenericDBConnectInterceptor {

	public OracleInterceptor() {
		// These statics are set in ExemploListener.contextInitialized; an interceptor created
		// before that gets nulls.
		super(ExemploListener.parametros, ExemploListener.recursos);
	}

	/**
	 * The name of the pool in the resource manager.
	 */
	protected String getDBName() {
		return "oracle";
	}

	protected void injectDBConnectionIntoAction(DBConnect dbc, ActionWrapper wrapper) {
		((OracleAware) wrapper.getActionInstance()).setOracle(dbc);
	}
}
