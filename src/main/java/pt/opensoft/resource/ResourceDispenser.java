package pt.opensoft.resource;

import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * This class is responsible for controlling the utilization of resource objects 
 * implementing "resource pools". 
 * Applications keeping resources pools should extend this class and should provide 
 * means to create and destroy the resources handled by the pool. It also provides 
 * methods to get and release resources from the pool informing the pool about the 
 * resources availability and status.
 * See <code>ResourceManager</code> class for more details and a sample use.
 * 
 * @see pt.opensoft.resource.ResourceManager
 */

public abstract class ResourceDispenser { 

  /**
   * Specifies that a resource must be returned only if before timeout
   */
  public static final int NO_WAIT = -1;

	/**
	 * Specifies that any version of the resource can be returned.
	 */
	public static final int NO_VERSION = 0;

	/**
	 * Allows unlimited waiters 
	 */
	public static final int UNLIMITED_WAITERS = -1;

	/**
	 * Keyed by each resource's id. add replaces an entry that has the same id, so the size counts
	 * distinct ids.
	 */
	protected Hashtable _resources;
	protected String _resourceDispenserId;
	/**
	 * Static, so calling setLogger on any dispenser replaces the logger used by every dispenser.
	 */
	protected static Logger _logger;
	/**
	 * Stays 0 until setMaxWaiters is called. The manager always calls it, passing
	 * UNLIMITED_WAITERS (-1) when nothing is configured.
	 */
	protected int maxWaiters;

	/**
	 * Constructs a ResourceDispenser.
	 */
	public ResourceDispenser() {
		_resources = new Hashtable();
	}

	/**
	 * Initializes the resources available for this pool using the given resource configuration 
	 * file.
	 * 
	 * @param resourceFileName the name of the file that contains resource configuration.
	 * @exception java.io.IOException
	 */
	public abstract void init(String resourceFileName) throws IOException;

	/**
	 * Initializes the resources available for this pool using the given parameters.
	 * 
	 */
	public abstract void init(Parameters parameters) throws IOException;

	/**
	 * Returns the total number of resources handled by this pool.
	 * 
	 * @return number of resources for this pool
	 */
	public int getNumResources() {
		return (_resources.size());
	}

	/**
	 * Adds the specified resource to resources pool. This adds are usually 
	 * done right after <code>ResourceManager</code> instantiates the resources 
	 * pools.
	 * 
	 * @param res the resource to be added to the pool.
	 */
	public void add(Resource res) {
		// Hashtable rejects a null key, so a resource must have its id set before it is added.
		_resources.put(res.getId(), res);
	}

	/**
	 * Returns a resource from pool without timeout.
	 * 
	 * @return a free resource of the pool.
	 * @exception pt.opensoft.resource.ResourceException
	 */
	public Resource get() throws ResourceException {
		// Passes NO_VERSION and NO_WAIT (-1). How -1 is treated as a time is left to the
		// subclass's get(int, long).
		return (get(NO_VERSION, NO_WAIT));
	}

	/**
	 * Returns a resource from pool with the specified timeout (in milliseconds).
	 * 
	 * @param milis the time to wait for a resource to become available if none 
	 * is available before throwing a <code>ResourceException</code>.
	 * @return a resource from the pool.
	 * @exception pt.opensoft.resource.ResourceException
	 */
	public Resource get(long milis) throws ResourceException {
		return (get(NO_VERSION, milis));
	}

	/**
	 * Returns a resource of the specified version from pool. If no resource 
	 * of that version is available, use timeout to determine when to stop 
	 * waiting until a exception is thrown.
	 * 
	 * @param version the pool resource version.
	 * @param milis the time to wait for a resource to become available if none 
	 * is available before throwing a <code>ResourceException</code>.
	 * @return a resource from the pool.
	 * @exception pt.opensoft.resource.ResourceException
	 */
	public abstract Resource get(int version, long milis) throws ResourceException;

	/**
	 * Releases a resource back to the pool.
	 * 
	 * @param res the resource to be released.
	 */
	public abstract void release(Resource res);

	/**
	 * Stop all the resources in the pool.
	 */
	public void stop() {
		String rid;
		// A resource that fails to stop is logged and skipped, so the remaining resources are
		// still stopped.
		for (Enumeration e = _resources.keys(); e.hasMoreElements(); ) {

			rid = (String) e.nextElement();
			try {
				((Resource) _resources.get(rid)).stop();
			} catch (ResourceException ex) {
				log("ResourceDispenser::stop():unable to stop Resource:" + rid + " " + ex);
			}
		}
	}

	/**
	 * Set the Id of this pool.
	 * 
	 * @param resourceId the id of this pool
	 */
	public void setId(String resourceId) {
		_resourceDispenserId = resourceId;
	}

	/**
	 * Set the logger for this pool.
	 * If not set it will use the default logger.
	 * 
	 * @param log the logger for this pool
	 */
	public void setLogger(Logger log) {
		_logger = log;
	}

	//internally log to the default logger or to the registered one if it exists
	private static void log(String msg) {
		// Falls back to the default logger while no dispenser has had a logger set.
		if (_logger != null)
			_logger.info(msg);
		else
			Logger.getDefault().info(msg);
	}

	/**
	 * Set the number of threads allowed to wait for a free resource.
	 * If none or UNLIMITED_WAITERS specified it is no limit.
	 * 
	 * @param maxWaiters the number of allowed threads waiting for resource.
	 */
	public void setMaxWaiters(int maxWaiters) {
		this.maxWaiters = maxWaiters;
	}
}
