/*
 * Hands out a new DataSourceResource on each get, each opening a connection from a DataSource that
 * init(Parameters) looks up through JNDI; init must run before get. Keys are read under
 * "resource." plus the dispenser id, and listed properties are copied into one Record shared by
 * every resource created. When stats are on, in-use resources are counted under this object's lock
 * and reported to ResourceStats as used up to the configured size and as waiting beyond it.
 * release reverses the count.
 */
package pt.opensoft.resource;

import java.io.IOException;
import java.sql.SQLException;
import java.util.Hashtable;
import java.util.Vector;

import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingException;
import javax.sql.DataSource;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;

/**
 * Returns a container managed Data Source connection.
 */
public class DataSourceResourceDispenser extends ResourceDispenser {
	/**
	 * Data source looked up on init.
	 */
	protected DataSource _dataSource;

	/**
	 * Resources config params that are passed on resource creation
	 */
	protected Record _resourceConfigParams;

	/**
	 * Object that holds all resource statistics
	 */
	private ResourceStats _stats;

	/**
	 * Number of trx trying to obtain a resource
	 */
	private int numberOfResources = 0;

	/**
	 * Read from "trx.resources.stats.monitoring.enabled", default true; when false, get and
	 * release skip all counting.
	 */
	private boolean activateStats = true;

	private String _resourceId;

	/**
	 * For compatibility; if called, throws an exception.
	 */
	public void init(String configPath) throws java.io.IOException {
		throw new RuntimeException("Deprecated!!!");
	}

	/**
	 * Create a DataSourceResourceDispenser.
	 * 
	 * @param parameters
	 *            - server parameters.
	 */
	public void init(Parameters parameters) throws java.io.IOException {
		_resourceConfigParams = new Record();

		// Prefix for every key; a dispenser id "db" gives keys such as
		// "resource.db.dataSourceName".
		_resourceId = "resource." + _resourceDispenserId;

		_resourceConfigParams.setValue("loggerInstance", _logger);

		this.activateStats = parameters.getBooleanValue("trx.resources.stats.monitoring.enabled", true);
		
		/*
		 * add all properties to ResourceConfigParams
		 */
		Vector properties = parameters.getVector(_resourceId + ".properties");
		// Each listed name is read as prefix + "." + name, and names without a value are left out
		// of the Record.
		for (int i = 0; i < properties.size(); i++) {
			String property = (String)properties.get(i);
			String value = parameters.getString(_resourceId + "." + property);
			if (value != null)
				_resourceConfigParams.setValue(property, value);
		}

		/*
		 * Build properties to access context
		 */
		Hashtable _contextHt = new Hashtable();

		// Only non-empty settings go into the environment, so an empty table later selects the
		// no-argument InitialContext constructor.
		if (!StringUtil
			.isEmpty((String) parameters.getValue(_resourceId + "."
				+ "initialContextFactory"))) {
			_contextHt.put(Context.INITIAL_CONTEXT_FACTORY, parameters
				.getValue(_resourceId + "." + "initialContextFactory"));
		}

		if (!StringUtil.isEmpty((String) parameters.getValue(_resourceId + "."
			+ "providerUrl"))) {
			_contextHt.put(Context.PROVIDER_URL, parameters.getValue(_resourceId
				+ "." + "providerUrl"));
		}

		String dataSourceName = parameters.getString(_resourceId + "."
			+ "dataSourceName");

		if (dataSourceName == null) {
			throw new RuntimeException("DataSourceName not initialized.");
		}
		
		// The size becomes the stats total, and the default 0 means every outstanding resource is
		// counted as used.
		_stats = new ResourceStats(_resourceId + "STATS", parameters.getInt(_resourceId + ".size",0));

		try {
			Context ctx = null;
			
			if(_contextHt.isEmpty()) {
				ctx = new InitialContext();
			}
			else {
				ctx = new InitialContext(_contextHt);
			}
			_dataSource = (DataSource) ctx.lookup(dataSourceName);
		} catch (NamingException e) {
			throw new IOException("Could not start data source [" + dataSourceName
				+ "]: " + e.getMessage());
		}
	}

	/**
	 * Returns a data source resource based on this dispenser.
	 */
	public Resource get(int version, long timeout) throws ResourceException {
		try {
			DataSourceResource dataSourceResource = new DataSourceResource(_dataSource, _resourceConfigParams);
			if (this.activateStats) {
				synchronized (this) {
					int totalResources = _stats.getTotalResources();
					// Example with size 2: the third outstanding get makes numberOfResources 3,
					// which exceeds 2, so used stays 2 and waiting becomes 1.
					if (totalResources == 0) {
						_stats.updateUsed(++numberOfResources);
					} else {
						numberOfResources++;
						if (numberOfResources <= totalResources)
							_stats.updateUsed(numberOfResources);
						else {
							_stats.updateUsed(totalResources);
							_stats.updateWaiting((numberOfResources-totalResources));
						}
					}
				}
			}
			return dataSourceResource;
		} catch (SQLException e) {
			throw new ResourceException(e.getMessage(), e);
		}
	}

	/**
	 * Release a resource
	 */
	public void release(Resource res) {
		try {
			// Counters change only after the resource releases without error; a failed release is
			// logged and leaves the counts untouched.
			res.release();
			if (this.activateStats) {
				synchronized (this) {
					int waitingResources = _stats.getWaitingResources();
					numberOfResources--;
					// Waiting is reduced before used. Continuing the example, releasing one of
					// three gives numberOfResources 2 and waiting 0, and used stays 2.
					if (waitingResources > 0)
						_stats.updateWaiting(--waitingResources);
					else
						_stats.updateUsed(numberOfResources);
				}
			}
		} catch (ResourceException e) {
			Logger.getDefault().error(
				_resourceDispenserId + ": COULD NOT RELEASE RESOURCE", e);
		}
	}
	
	/**
	 * Get ResourceStats object for this dispenser
	 * @return ResourceStats ResourceStats object
	 */
	public ResourceStats getResourceStatsObject() {
		return _stats;
	}
}
