package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

/**
 * A transaction that uses three resources (backends).
 */
public abstract class TripleResourceTransaction extends DoubleResourceTransaction {

    /**
     * Measures only the acquisition of r3. The parent timers cover the other resources.
     */
    protected Timer r3Timer = new Timer();
    protected String r3Name = null;
    protected long r3Timeout = 60000L;
    protected Resource r3 = null;

    /**
     * Constructs a TripleResourceTransaction instance.
     *
     * @param name The transaction name.
     * @param r1Name The first resource name.
     * @param r2Name The second resource name.
     * @param r3Name The third resource name.
     */
    public TripleResourceTransaction(String name, String r1Name, String r2Name, String r3Name) {
        this(name, r1Name, 60000L, r2Name, 60000L, r3Name, 60000L);
    }

    /**
     * Constructs a TripleResourceTransaction instance.
     *
     * @param app The application name.
     * @param name The transaction name.
     * @param r1Name The first resource name.
     * @param r2Name The second resource name.
     * @param r3Name The third resource name.
     */
    public TripleResourceTransaction(String app, String name, String r1Name, String r2Name, String r3Name) {
        this(app, name, r1Name, 60000L, r2Name, 60000L, r3Name, 60000L);
    }

    /**
     * Constructs a TripleResourceTransaction instance.
     *
     * @param name The transaction name.
     * @param r1Name The first resource name.
     * @param r1Timeout The first resource connection timeout.
     * @param r2Name The second resource name.
     * @param r2Timeout The second resource connection timeout.
     * @param r3Name The third resource name.
     * @param r3Timeout The third resource connection timeout.
     */
    public TripleResourceTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
        this(null, name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
    }

    /**
     * Constructs a TripleResourceTransaction instance.
     *
     * @param app The application name.
     * @param name The transaction name.
     * @param r1Name The first resource name.
     * @param r1Timeout The first resource connection timeout.
     * @param r2Name The second resource name.
     * @param r2Timeout The second resource connection timeout.
     * @param r3Name The third resource name.
     * @param r3Timeout The third resource connection timeout.
     */
    public TripleResourceTransaction(String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
        super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
        setR3Name(r3Name);
        setR3Timeout(r3Timeout);
    }

    public String getR3Name() {
        return r3Name;
    }

    public long getR3Timeout() {
        return r3Timeout;
    }

    public void setR3Name(String r3Name) {
        this.r3Name = r3Name;
    }

    public void setR3Timeout(long r3Timeout) {
        this.r3Timeout = r3Timeout;
    }

    /**
     * These bridges forward the two-resource hooks to the three-resource versions, adding the r3
     * held in the field.
     */
    @Override
    protected Response process(Resource r1, Resource r2, Request req) throws Exception {
        return process(r1, r2, r3, req);
    }

    /**
     * Processes a request.
     *
     * @param req The request.
     * @return The response.
     */
    @Override
    public Response execute(Request req) throws Exception {
        // Started here so that acquiring r3 counts toward total time. Transaction.execute sees the
        // timer running and does not restart it.
        processTimer.start();
        r3Timer.start();
        try {
            // Held in an instance field that the bridge methods read. Concurrent execute calls on
            // one instance share this field.
            r3 = getResource(r3Name, r3Timeout);
            r3Timer.stop();

            try {
                return super.execute(req);
            } finally {
                // Released whether super.execute returns, including error-handler responses, or
                // throws. This runs only if acquisition succeeded.
                releaseResource(r3Name, r3);
            }
        } catch (ResourceException e) {
            if (this.sessionManager != null) {
                sessionManager.error(logger, application, getName(), req);
            }

            if (!processTimer.isStopped()) {
                processTimer.stop();
            }

            String message = e.getMessage();
            // The message is uppercased with no request dump. An empty string is logged if there
            // is no message.
            logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");

            if (errorHandler != null) {
                return errorHandler.getErrorMsg(application, e);
            }

            throw e;
        }
    }

    protected abstract Response process(Resource r1, Resource r2, Resource r3, Request req) throws Exception;

    @Override
    protected InvalidRequest validate(Resource r1, Resource r2, Request req) throws Exception {
        return validate(r1, r2, r3, req);
    }

    protected abstract InvalidRequest validate(Resource r1, Resource r2, Resource r3, Request req) throws Exception;

    @Override
    protected Response render(Resource r1, Resource r2, Request req, InvalidRequest invalid) throws Exception {
        return render(r1, r2, r3, req, invalid);
    }

    protected abstract Response render(Resource r1, Resource r2, Resource r3, Request req, InvalidRequest invalid) throws Exception;
}
