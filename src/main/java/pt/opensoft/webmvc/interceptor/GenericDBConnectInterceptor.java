/*
 * Adapts the resource interceptor to a JDBC database, using the database name supplied by the
 * subclass as the resource name. When the resource is applied to an action, its DBConnect is given
 * the logger and the wrapper's cumulative timer for that database. Only then does the subclass
 * inject the connection into the action.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.resource.ResourceManager;

public abstract class GenericDBConnectInterceptor extends GenericResourceInterceptor
{
	public GenericDBConnectInterceptor(Parameters aParameters, ResourceManager aResourceManager) 
	{
		super(aParameters, aResourceManager);
	}

	@Override
	public String getResourceName() 
	{
		return getDBName();
	}

	@Override
	protected void afectActionWithResource(Resource aResource, Logger aLogger, ActionWrapper aWrapper) 
	{
		// The cast requires the resource registered under getDBName to be a JDBCResource.
		DBConnect dbc = ((JDBCResource) aResource).getDBConnect();
		dbc.setLogger(aLogger);
		dbc.setCumulativeTimer(aWrapper.getCumulativeTimer(getDBName()));
		injectDBConnectionIntoAction(dbc, aWrapper);
	}
	
	protected abstract String getDBName();

	protected abstract void injectDBConnectionIntoAction(DBConnect aDBConnect, ActionWrapper aWrapper);
}
