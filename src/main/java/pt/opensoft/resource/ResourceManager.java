package pt.opensoft.resource;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Properties;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

/**
 * This class provides a mechanism for maintaining pools of objects designated as 
 * "resources" by an application.
 * Each pool should implement <code>ResourceDispenser</code> using a specific subclass and
 * implementing all its methods. This class is responsable for handling the pool of resources.
 * The resources specified can be any object implementing Interface Resource. Note the 
 * resource of this pool do not all have to the same version. This can be done using the <code>
 * ResourceVersion</code> class.
 * To use the resources pool configuration is done using a properties file or 
 * an object of type Parameters. Some prerequisitions are needed.
 *
 * <p>When using a properties file 
 * ("<code>.</code>" is the default path if none is specified):
 *
 * <p><li> "<i>.</i>/ <code>ResourceManager.properties</code>" configuration file with
 *          the following fields:
 *
 * <p><blockquote><pre>
 * resourcePool1={type=com.companyname.resourcefamily.ResourceDispenserImplementation
 *                  file=myresourcepool.properties resources=100 maxWaiters=unlimited}
 * resourcePool2={type=com.companyname.resourcefamily.ResourceDispenserImplementation
 *                  file=myotherresourcepool.properties resources=20 maxWaiters=100}
 * </blockquote></pre>
 * 
 * <p><li> For "resource family" <i>"resourcePool1"</i> create file <i>"myresourcepool.properties"</i>
 * with the following fields:
 * 
 * <p><blockquote><pre>
 * #document myresources here properly
 * resources.type=com.companyname.resourceis.resources.MyResource
 *
 * <p><li> For "resource family" <i>"resourcePool2"</i> create file <i>"myotherresourcepool.properties"</i> with
 * the following fields:
 *
 * <p><blockquote><pre>
 * #document myresources here properly
 * resources.type=com.companyname.resourceis.resources.MyOtherResource*
 * </blockquote></pre>
 * 
 * <p>When using a <code>Parameters</code> object, a key <code>"resource.manager.use"</code> 
 * must exist containing references to the allowed resources. Then, for each
 * reference the follows 
 * "<code>resource.<ref>.dispenser</ref></code>" (dispenser className), 
 * and pool parameters like 
 * "<code>resource.<ref>.parameter1</ref></code>, ...". See examples bellow.
 * 
 * If a parameter for the pool is missing "majick default values" are assumed for it.
 * To specify this defaults directly use "<code>resource.dispenser</code>" (dispenser className) 
 * and "<code>resource.maxWaiters</code>".
 *
 * <p>Replacing the previous two examples:
 *
 * <p><blockquote><pre>
 * resource.manager.use=resourcePool1,resourcePool2
 *
 * resource.resourcePool1.maxWaiters=unlimited
 * resource.resourcePool1.dispenser=com.companyname.resourcefamily.ResourceDispenserImplementation
 * resource.resourcePool1.resources=100
 * resource.resourcePool1.resources.type=com.companyname.resourceis.resources.MyResource
 * #document myresources here properly
 *
 * resource.resourcePool2.maxWaiters=100
 * resource.resourcePool2.dispenser=com.companyname.resourcefamily.ResourceDispenserImplementation
 * resource.resourcePool2.resources=100
 * resource.resourcePool2.resources.type=com.companyname.resourceis.resources.MyOtherResource
 * #document myresources here properly
 * </blockquote></pre>
 *
 * <p>And:
 *
 * <p><blockquote><pre>
 * resource.dispenser=com.companyname.resourcefamily.ResourceDispenserImplementation
 * resource.maxWaiters=10
 * 
 * resource.manager.use=resourcePool1,resourcePool2
 *
 * resource.resourcePool1.resources=100
 * resource.resourcePool1.resources.type=com.companyname.resourceis.resources.MyResource
 * #document myresources here properly
 *
 * resource.resourcePool2.resources=100
 * resource.resourcePool2.resources.type=com.companyname.resourceis.resources.MyOtherResource
 * #document myresources here properly
 * </blockquote></pre>
 *
 * Both will use the default dispenser class and the default maxWaiters among the resource pools.
 * To use the defaults set them in the basic initialization stage, as on the last example.
 * If not defined maxWaiters defaults to -1
 *
 */

public class ResourceManager {
	/**
	 * Maps pool name to dispenser. It is created by init, and getResourceDispenser checks
	 * _initialized before reading it.
	 */
	private static Hashtable _resourceDispensers;
	private static Logger _logger = Logger.getDefault();
	private static String _configPath;
	/**
	 * Set only after an init loop completes. Every lookup through getResourceDispenser depends on
	 * it.
	 */
	private static boolean _initialized = false;

	/**
	 * All members are static, so no instances are made.
	 */
	private ResourceManager() {
	}

	/**
	 * Initializes the resource handling pools by configuring the pools with the information 
	 * from the configuration file "ResourceManager.properties" available globaly.
	 * 
	 * @param log default logger for the pools.
	 * @param configPath the location of the "ResourceManager.properties" file.
	 * @exception IOException
	 */
	public static void init(Logger log, String configPath) throws IOException {

		// Both fields are static, so a later init replaces the logger and path for the whole
		// process.
		_logger = log;
		_configPath = configPath;
		init();
	}

	/**
	 * Initializes the resource handling pools by configuring the pools with the information 
	 * from the configuration file "ResourceManager.properties" available globaly. All operations
	 * use the defalt log stream. To specify another log stream use 
	 * {@link ResourceManager#init(Logger,String)}
	 * 
	 * @param logger default logger for the pools.
	 * @exception IOException
	 */
	public static void init(Logger logger) throws IOException {
		// "." resolves the config file against the process working directory.
		init(logger, ".");
	}

	private static void init() throws IOException {
		String resourceDispenserId;
		Properties prop = new Properties();
		Record resourceParameters;
		String resourceClass = null;
		File f = null;
		// Each call creates a new registry. Pools from an earlier init are dropped from it without
		// being stopped.
		_resourceDispensers = new Hashtable();
		try {
			f = new File(_configPath, "ResourceManager.properties");
			BufferedInputStream buff = new BufferedInputStream(new FileInputStream(f));
			prop.load(buff);
			buff.close();
		} catch (IOException e) {
			if (f != null) {
				_logger.error("[ResourceManager] Error opening config file:" + f.getAbsolutePath());
			}
			// A missing or unreadable file aborts init before any pool is created, and
			// _initialized keeps its earlier value.
			throw new IOException(e.toString());
		}
		// Each property names one pool. Properties enumeration has no fixed order, so pools are
		// initialized in no particular order.
		for (Enumeration e = prop.propertyNames(); e.hasMoreElements(); ) {
			resourceDispenserId = (String) e.nextElement();
			// The value is parsed into a record whose "type" key names the dispenser class.
			resourceParameters = ResourceConfig.fromNameValueString(resourceDispenserId, prop.getProperty(resourceDispenserId));
			try {
				resourceClass = (String) resourceParameters.getValue("type");
				// The class needs an accessible no-arg constructor and must extend
				// ResourceDispenser. A ClassCastException from the cast below is not caught here.
				Class newClass = Class.forName(resourceClass);
				ResourceDispenser resourceDispenser = (ResourceDispenser) newClass.newInstance();
				// Id, logger and waiter limit are set before init so the dispenser's own init can
				// use them.
				resourceDispenser.setId(resourceDispenserId);
				resourceDispenser.setLogger(_logger);
				// An absent maxWaiters gives UNLIMITED_WAITERS (-1).
				resourceDispenser.setMaxWaiters(resourceParameters.getIntValue("maxWaiters", ResourceDispenser.UNLIMITED_WAITERS));
				_logger.info("[ResourceManager] initializing " + resourceDispenserId + "...");
				// An IOException here is not caught. It ends the loop, so the pools after this one
				// are not created.
				resourceDispenser.init(_configPath);
				// A pool is registered only after its init returns, so a pool that failed to load
				// or init is never reachable.
				_resourceDispensers.put(resourceDispenserId, resourceDispenser);
			} catch (ClassNotFoundException e1) {
				_logger.error("[ResourceManager] Error reading class " + resourceClass + " " + e1);
			} catch (InstantiationException e2) {
				_logger.error("[ResourceManager] Error instantiating class " + resourceClass + " " + e2);
			} catch (IllegalAccessException e3) {
				_logger.error("[ResourceManager] Error accessing class " + resourceClass + " " + e3);
			}
		}
		// Reached even when every pool failed. Lookups then fail with "not found" rather than "not
		// initialized".
		_initialized = true;
		_logger.debug("[ResourceManager] initialized " + _resourceDispensers);
	}

	/**
	 * Initializes the resource handling pools by configuring the pools with the information 
	 * from the specified <code>Parameters</code> object.
	 * 
	 * @param logger default logger for the pools.
	 * @param parameters object Parameters with resource manager configuration
	 * @exception IOException
	 */
	public static void init(Logger logger, Parameters parameters) throws IOException {
		_logger = logger;
		// Names of the pools to create.
		Vector resources = parameters.getVector("resource.manager.use");
		// An empty or missing list leaves the registry and _initialized as they were.
		if (resources == null || resources.isEmpty())
			return;

		_resourceDispensers = new Hashtable();
		for (int i = 0; i < resources.size(); i++) {
			String resourceId = (String) resources.get(i);
			// The per-pool dispenser class is used first, then resource.dispenser.
			String resourceDispenserClassName = parameters.getString("resource." + resourceId + ".dispenser", parameters.getString("resource.dispenser"));
			// The per-pool value wins over the global default. With resource.maxWaiters=10 and no
			// resource.pool1.maxWaiters, pool1 gets 10. With neither set, it gets -1.
			int maxWaiters = parameters.getInt("resource." + resourceId + ".maxWaiters", parameters.getInt("resource.maxWaiters", ResourceDispenser.UNLIMITED_WAITERS));

			try {
				Class newClass = Class.forName(resourceDispenserClassName);
				ResourceDispenser resourceDispenser = (ResourceDispenser) newClass.newInstance();
				resourceDispenser.setId(resourceId);
				resourceDispenser.setLogger(_logger);
				resourceDispenser.setMaxWaiters(maxWaiters);
				_logger.info("[ResourceManager] initializing " + resourceId + "...");
				// Each dispenser receives the whole Parameters object, not a subset of it.
				resourceDispenser.init(parameters);
				_resourceDispensers.put(resourceId, resourceDispenser);
			} catch (ClassNotFoundException e1) {
				_logger.error("[ResourceManager] Error reading class " + resourceDispenserClassName + " " + e1);
			} catch (InstantiationException e2) {
				_logger.error("[ResourceManager] Error instantiating class " + resourceDispenserClassName + " " + e2);
			} catch (IllegalAccessException e3) {
				_logger.error("[ResourceManager] Error accessing class " + resourceDispenserClassName + " " + e3);
			}
		}
		_initialized = true;
		_logger.debug("[ResourceManager] initialized " + _resourceDispensers);
	}

	/**
	 * Checks if a pool has been initialized and has any resources available.
	 * 
	 * @param resourceDispenser name of the pool intended.
	 * @return true if the pool has resources
	 */
	public static boolean isResourceDispenserInitialized(String resourceDispenser) {
		// Returns false both for an unknown pool and for a pool that holds no resources.
		ResourceDispenser rd = (ResourceDispenser) _resourceDispensers.get(resourceDispenser);
		return (rd != null && rd.getNumResources() != 0);
	}

	/**
	 * Get a resource from the pool. This method has no timeout.
	 *
	 * @param resourceDispenser name of the pool
	 * @return resource from the pool
	 */
	public static Resource get(String resourceDispenser) throws ResourceException {
		return (getResourceDispenser(resourceDispenser).get());
	}

	/**
	 * Get a resource from the pool specifying the timeout to wait for
	 * a free resource to become available.
	 *
	 * @param resourceDispenser name of the pool
	 * @param timeout timeout to wait for a resource
	 * @return resource from the pool
	 */
	public static Resource get(String resourceDispenser, long timeout) throws ResourceException {
		return (getResourceDispenser(resourceDispenser).get(timeout));
	}

	/**
	 * Get a resource from the pool specifying the timeout to wait for
	 * a free resource to become available. If no resources of the specified
	 * version exist currently, it will wait for <code>timeout</code> for one to become available.
	 * If a resource with the specified version exists, it must be returned within
	 * <code>timeout</code> (because it is currently blocked in use by another thread) or
	 * a <code>ResourceException</code> will be thrown.
	 *
	 * @param resourceDispenser name of the pool
	 * @param timeout timeout to wait for a resource
	 * @param version version of the resource wanted.
	 * @return resource from the pool
	 */
	public static Resource get(String resourceDispenser, int version, long timeout) throws ResourceException {
		return (getResourceDispenser(resourceDispenser).get(version, timeout));
	}

	private static ResourceDispenser getResourceDispenser(String resourceDispenser) throws ResourceException {
		if (!_initialized) {
			// This is unchecked, unlike the ResourceException for an unknown name, so callers do
			// not have to declare it.
			throw new RuntimeException("ResourceManager not initialized! - call init(LogStream log) before use");
		}
		ResourceDispenser rd = (ResourceDispenser) _resourceDispensers.get(resourceDispenser);
		if (rd == null)
			throw new ResourceException("resourceDispenser " + resourceDispenser + " not found");
		return rd;
	}

	/**
	 * Release a resource from the pool.
	 * 
	 * @param resourceDispenser name of the pool to where the resource belongs
	 * @param res the resource to be released.
	 */
	public static void release(String resourceDispenser, Resource res) {
		// A null resource is ignored.
		if (res != null) {
			try {
				getResourceDispenser(resourceDispenser).release(res);
			} catch (ResourceException e) {
				_logger.warning(e.getMessage());
			}
		}
	}

	/**
	 * Stop all the resources in all the pools.
	 */
	public static void stop() {
		String resourceDispenserId;

		// Keys come from the registry itself, so each lookup below finds its pool. Each pool's
		// stop logs its own per-resource failures.
		for (Enumeration e = _resourceDispensers.keys(); e.hasMoreElements(); ) {
			resourceDispenserId = (String) e.nextElement();
			try {
				getResourceDispenser(resourceDispenserId).stop();
			} catch (ResourceException ex) {
				_logger.error("unable to stop ResourceDispenser " + resourceDispenserId + ": " + ex);
			}
		}
	}
}
