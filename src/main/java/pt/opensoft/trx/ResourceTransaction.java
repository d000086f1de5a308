package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;

/**
 * A transaction that takes a resource from its pool for the time it runs.
 * <p>
 * The resource is passed to validate, process and render and released at the end.
 *
 * @see pt.opensoft.resource.Resource
 */
public abstract class ResourceTransaction extends Transaction {

	/**
	 * In milliseconds, passed to ResourceManager.get as the wait for a free resource.
	 */
	protected static final long DEFAULT_TIMEOUT = 60000; // 60 seconds
	protected String resourceName = null;
	protected long resourceTimeout = DEFAULT_TIMEOUT;
	/**
	 * Holds the resource only while execute runs, so one instance should run one execute at a
	 * time.
	 */
	protected Resource resource = null;

	public ResourceTransaction(String name, String resourceName) {
		this(null, name, resourceName, DEFAULT_TIMEOUT);
	}

	public ResourceTransaction(String app, String name, String resourceName) {
		this(app, name, resourceName, DEFAULT_TIMEOUT);
	}

	public ResourceTransaction(String name, String resourceName, long timeout) {
		this(null, name, resourceName, timeout);
	}

	public ResourceTransaction(String app, String name, String resourceName, long timeout) {
		super(app, name);
		this.resourceName = resourceName;
		this.resourceTimeout = timeout;
	}

	/**
	 * Takes a resource from the pool and pushes its id on the logger.
	 */
	protected Resource getResource(String name, long timeout) throws Exception {
		Resource res = ResourceManager.get(name, timeout);
		// The resource id is pushed so log lines name it; releaseResource pops it.
		logger.push(res.getId());
		return res;
	}

	/**
	 * Gives the resource back to the pool and pops its id from the logger.
	 */
	protected void releaseResource(String name, Resource res) throws Exception {
		// The resource goes back to the pool before the pop. A failed pop is ignored, so it cannot
		// hide the transaction's result.
		ResourceManager.release(name, res);
		try {
			logger.pop();
		} catch (Exception e) {
			// ignore exception
		}
	}

	/**
	 * Runs the transaction with the resource, releasing it at the end.
	 */
	public Response execute(Request request) throws Exception {
		// The timer starts before the wait for the resource, so that wait is included in the
		// timing.
		processTimer.start();
		try {
			resource = getResource(resourceName, resourceTimeout);
			try {
				// The finally block releases the resource even when the transaction throws. It is
				// not reached if getResource itself failed.
				return super.execute(request);
			} finally {
				releaseResource(resourceName, resource);
			}
		} catch (ResourceException e) {
			if (sessionManager != null) {
				sessionManager.error(logger, application, getName(), request);
			}
			if (!processTimer.isStopped()) {
				processTimer.stop();
			}
			String message = e.getMessage();
			logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");
			if (errorHandler != null) {
				return errorHandler.getErrorMsg(application, e);
			}
			throw e;
		}
	}

	protected InvalidRequest validate(Request request) throws Exception {
		return validate(resource, request);
	}

	protected abstract InvalidRequest validate(Resource resource, Request request) throws Exception;

	protected Response process(Request request) throws Exception {
		return process(resource, request);
	}

	protected abstract Response process(Resource resource, Request request) throws Exception;

	protected Response render(Request request, InvalidRequest invalid) throws Exception {
		return render(resource, request, invalid);
	}

	protected abstract Response render(Resource resource, Request request, InvalidRequest invalid) throws Exception;
}
