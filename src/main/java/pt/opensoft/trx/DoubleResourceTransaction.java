/*
 * Extends a single-resource transaction with a second named resource. execute acquires that
 * resource into the r2 field, runs the inherited execute for the first resource, and releases the
 * second one afterwards. The inherited single-resource validate, process and render hooks are
 * overridden to forward to two-resource abstract versions that read r2. Because the hooks take r2
 * from the field, they see the second resource only while execute is running. A failure to obtain
 * a resource is logged and becomes an error-handler response when a handler is set.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

public abstract class DoubleResourceTransaction extends ResourceTransaction {

	/**
	 * Measures only the time spent waiting for the second resource; it is stopped as soon as
	 * getResource returns.
	 */
	protected Timer r2Timer = new Timer();
	protected String r2Name = null;
	protected long r2Timeout = 60000L;
	/**
	 * Holds the second resource for the duration of execute; the forwarding hooks read it from
	 * here.
	 */
	protected Resource r2 = null;

	public DoubleResourceTransaction(String name, String r1Name, String r2Name) {
		// When not given, both timeouts default to 60000.
		this(name, r1Name, 60000L, r2Name, 60000L);
	}

	public DoubleResourceTransaction(String app, String name, String r1Name, String r2Name) {
		this(app, name, r1Name, 60000L, r2Name, 60000L);
	}

	public DoubleResourceTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
		this(null, name, r1Name, r1Timeout, r2Name, r2Timeout);
	}

	public DoubleResourceTransaction(String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
		super(app, name, r1Name, r1Timeout);
		setR2Name(r2Name);
		setR2Timeout(r2Timeout);
	}

	public String getR2Name() {
		return r2Name;
	}

	public long getR2Timeout() {
		return r2Timeout;
	}

	public void setR2Name(String r2Name) {
		this.r2Name = r2Name;
	}

	public void setR2Timeout(long r2Timeout) {
		this.r2Timeout = r2Timeout;
	}

	protected Response process(Resource r1, Request request) throws Exception {
		return process(r1, r2, request);
	}

	public Response execute(Request request) throws Exception {
		processTimer.start();
		r2Timer.start();
		try {
			// Acquired before super.execute so that r2 is set by the time any hook forwards to its
			// two-resource version.
			r2 = getResource(r2Name, r2Timeout);
			r2Timer.stop();
			try {
				return super.execute(request);
			} finally {
				// Released in finally, so the second resource is handed back whether the inherited
				// execute returns or throws.
				releaseResource(r2Name, r2);
			}
		} catch (ResourceException re) {
			if (sessionManager != null) {
				sessionManager.error(logger, application, getName(), request);
			}
			// Guarded so that a timer already stopped is not stopped a second time before its
			// elapsed time is logged.
			if (!processTimer.isStopped()) {
				processTimer.stop();
			}
			String message = re.getMessage();
			// A null exception message is logged as an empty string rather than calling
			// toUpperCase on null.
			logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");
			if (errorHandler != null) {
				return errorHandler.getErrorMsg(application, re);
			} else {
				throw re;
			}
		}
	}

	protected abstract Response process(Resource r1, Resource r2, Request request) throws Exception;

	protected InvalidRequest validate(Resource r1, Request request) throws Exception {
		return validate(r1, r2, request);
	}

	protected abstract InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception;

	protected Response render(Resource r1, Request request, InvalidRequest invalid) throws Exception {
		return render(r1, r2, request, invalid);
	}

	protected abstract Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception;
}
