package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Timer;

/**
 * Abstract use to define a transaction that needs a resource to execute its logic.
 * <p>
 * A resource is allocated and passed to process and validate methods.
 * <p>
 * The allocation gets theirs own timming measures.
 * 
 * @see pt.opensoft.resource.Resource
 */
public abstract class JSFResourceTransaction extends JSFTransaction {
	/**
	 * In milliseconds: 60000 is 60 seconds.
	 */
	protected static final long DEFAULT_TIMEOUT = 60000; // 60 seconds
	private Timer resourceTimer = new pt.opensoft.util.Timer();
	private String resourceName = null;
	private long resourceTimeout = DEFAULT_TIMEOUT;
	/**
	 * Set by execute and read by process and validate, so one instance must not run two executes
	 * at the same time.
	 */
	protected Resource resource = null;

	/**
	 * Resource transaction constructor
	 * 
	 * @param application
	 *            Application
	 * @param name
	 *            Transaction name
	 * @param resourceName
	 *            Resource name
	 */
	public JSFResourceTransaction(String application, String name, String resourceName) {
		this(application, name, resourceName, DEFAULT_TIMEOUT);
	}

	/**
	 * Resource transaction constructor
	 * 
	 * @param name
	 *            Transaction name
	 * @param resourceName
	 *            Resource name
	 */
	public JSFResourceTransaction(String name, String resourceName) {
		this(name, resourceName, DEFAULT_TIMEOUT);
	}

	/**
	 * Resource transaction constructor
	 * 
	 * @param application
	 *            Application
	 * @param name
	 *            Transaction name
	 * @param resourceName
	 *            Resource name
	 * @param timeout
	 *            Resource acquisition timeout
	 */
	public JSFResourceTransaction(String application, String name, String resourceName, long timeout) {
		super(application, name);
		this.setResourceName(resourceName);
		this.setResourceTimeout(timeout);
	}

	/**
	 * Resource transaction constructor
	 * 
	 * @param name
	 *            Transaction name
	 * @param resourceName
	 *            Resource name
	 * @param timeout
	 *            Resource acquisition timeout
	 */
	public JSFResourceTransaction(String name, String resourceName, long timeout) {
		this(null, name, resourceName, timeout);
	}

	/**
	 * Returns the resource from the resource manager.
	 * <p>
	 * 
	 * @return Resource
	 * @exception Exception
	 *                Exception
	 */
	protected Resource getResource(String aResourceName, long aTimeout) throws Exception {
		// Pushes the resource id onto the logger; releaseResource pops it, so every successful get
		// needs a matching release.
		Resource res = ResourceManager.get(aResourceName, aTimeout);
		logger.push(res.getId());
		return res;
	}

	/**
	 * Releases the given resource.
	 * <p>
	 * 
	 * @param aResource
	 *            A resource
	 * @exception Exception
	 *                Exception
	 */
	protected void releaseResource(String name, Resource aResource) throws Exception {
		// The resource goes back to the manager before the logger pop. Pop failures are swallowed
		// so they cannot replace the result or an exception thrown by the transaction body.
		ResourceManager.release(name, aResource);
		try {
			logger.pop();
		} catch (Exception e) {
			// ignore exception
		}
	}

	/**
	 * Gets the resource name.
	 * 
	 * @return resourcen name
	 */
	public String getResourceName() {
		return this.resourceName;
	}

	/**
	 * Gets the resource timeout.
	 * 
	 * @return resource timeout
	 */
	public long getResourceTimeout() {
		return this.resourceTimeout;
	}

	/**
	 * Sets the resource name.
	 * 
	 * @param newResourceName
	 *            A resource name
	 */
	public void setResourceName(String newResourceName) {
		resourceName = newResourceName;
	}

	/**
	 * Sets the resource timeout.
	 * 
	 * @param newResourceTimeout
	 *            A long
	 */
	public void setResourceTimeout(long newResourceTimeout) {
		resourceTimeout = newResourceTimeout;
	}

	/**
	 * Perform this transaction, timming and handling exceptions.
	 * 
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	public String execute(Object backingBean, FacesRequest request) throws Exception {
		// processTimer covers acquisition plus the whole transaction; resourceTimer covers only
		// the wait for the resource.
		processTimer.start();
		resourceTimer.start();
		try {
			resource = getResource(resourceName, resourceTimeout);
			resourceTimer.stop();
			// Entered only once the resource is held, so the finally releases exactly what was
			// acquired, even when the inner execute throws.
			try {
				return super.execute(backingBean, request);
			} finally {
				releaseResource(resourceName, resource);
			}
		} catch (ResourceException e) {
			// Reached on a failed acquisition or on any ResourceException from the inner execute
			// or the release.
			if (sessionManager != null)
				sessionManager.error(logger, application, getName(), backingBean, request);
			if (!processTimer.isStopped())
				processTimer.stop();
			String message = e.getMessage();
			// A null message is logged as an empty string; others are upper-cased.
			logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");
			// With an error handler the exception becomes the returned outcome; otherwise it is
			// rethrown unchanged.
			if (errorHandler != null) {
				return errorHandler.getErrorMsg(application, e);
			} else {
				throw e;
			}
		}
	}

	/**
	 * Implements business logic for this transaction.
	 * <p>
	 * 
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected String process(Object backingBean, FacesRequest request) throws Exception {
		// Uses the resource field that execute set.
		return process(resource, backingBean, request);
	}

	protected abstract String process(Resource resource, Object backingBean, FacesRequest request) throws Exception;

	/**
	 * Validates this transaction business logic based on the given request.
	 * <p>
	 * 
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected String validate(Object backingBean, FacesRequest request) throws Exception {
		return validate(resource, backingBean, request);
	}

	protected abstract String validate(Resource resource, Object backingBean, FacesRequest request) throws Exception;
}
