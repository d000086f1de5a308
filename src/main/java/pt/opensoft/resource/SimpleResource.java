package pt.opensoft.resource;

/**
 * Implements a simple resource that provides the basic methods defined
 * for <code>Resource</code>. It does not throw any exception. Can be extended
 * for more specific resources.
 * 
 * 
 * @see Resource
 */

public class SimpleResource implements Resource {
	protected static final int DEFAULT_THRESHOLD = 3000;
	protected static final int DEFAULT_TIMEOUT = 5000;

	/**
	 * This id is the pool key used by ResourceDispenser.add.
	 */
	protected String _id;
	/**
	 * Must be set before release(), because the manager finds the pool by this name. An unknown
	 * name is only logged.
	 */
	protected String dispenserName;
	protected long threshold;
	protected long timeout;
	protected boolean debug;

	/**
	 * Set the name of the <code>ResourceDispenser</code> this resource belongs.
	 *
	 * @param name the name of the dispenser
	 */
	public void setDispenserName(String name) {
		this.dispenserName = name;
	}

	/**
	 * The default implementation does not have to check for a timeout.
	 */
	public void checkIdleTime() throws ResourceException {
	}

	/**
	 * Sets the id name of this resource object in the pool.
	 *
	 * @param id the id of this resource object.
	 */
	public void setId(String id) {
		_id = id;
	}

	/**
	 * Returns the id name of this resource object in the pool.
	 *
	 * @return the id of this resource object.
	 */
	public String getId() {
		return _id;
	}

	/**
	 * Get threshold for this resource.
	 *
	 * @return threshold time to wait for a resource
	 */
	public long getThreshold() {
		return threshold;
	}

	/**
	 * Set the threshold of this resource.
	 *
	 * @param threshold threshold time to wait for a resource
	 */
	public void setThreshold(long threshold) {
		this.threshold = threshold;
	}

	/**
	 * Return the timeout of this resource (timeout on inactivity).
	 *
	 * @return this resource timeout
	 */
	public long getTimeout() {
		return timeout;
	}

	/**
	 * Set the timeout of this resource (timeout on inactivity).
	 *
	 * @param timeout this resource timeout
	 */
	protected void setTimeout(long timeout) {
		// Protected, so only subclasses can change the inactivity timeout.
		this.timeout = timeout;
	}

	/**
	 * Implements the code to start the resource object.
	 */
	public void start() throws ResourceException {
	}

	/**
	 * Implements the code to stop the resource object.
	 */
	public void stop() throws ResourceException {
	}

	/**
	 * Implements the code to configure the resource.
	 *
	 * @param ob the record object with the configuration parameters 
	 */
	public void config(Object ob) {
	}

	/**
	 * Implements the code to recycle the resource use without stoping it.
	 * Can be useful for commit/rollback operations if the resource extends
	 * from a database connection.
	 */
	public void recycle() throws ResourceException {
	}

	/**
	 * Implements the code to release a resource.
	 * The default implementations delegates the work to the <code>ResourceManager</code>.
	 *
	 * @see pt.opensoft.resource.ResourceManager
	 */
	public void release() throws ResourceException {
		// Returns this resource to its pool through the manager, looked up by dispenserName.
		ResourceManager.release(dispenserName, this);
	}

	/**
	 * Returns the current debug state for this resource.
	 *
	 * @return current state of <code>debug</code>
	 */
	public boolean isDebug() {
		return debug;
	}

	/**
	 * Set the state of this resource on <i>or</i> off 
	 * if <code>true</code> or else respectively.
	 *
	 * @param debug the new state for this resource
	 */
	public void setDebug(boolean debug) {
		this.debug = debug;
	}

}
