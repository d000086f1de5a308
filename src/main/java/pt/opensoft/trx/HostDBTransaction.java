/*
 * Combines a host proxy from the first resource with a database connection from the second, for
 * each of the validate, process and render hooks. Every conversion attaches this transaction's
 * logger to the proxy before the abstract host-and-database method runs, so subclass calls on the
 * proxy log through the transaction logger. A ResourceException leaving the inherited
 * process(Request) is rethrown as HostUnavailableSystemException with the same message.
 */
package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

public abstract class HostDBTransaction extends DoubleResourceTransaction {

    public HostDBTransaction(String name, String r1Name, String r2Name) {
        super(name, r1Name, r2Name);
    }

    public HostDBTransaction(String app, String name, String r1Name, String r2Name) {
        super(app, name, r1Name, r2Name);
    }

    public HostDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
        super(name, r1Name, r1Timeout, r2Name, r2Timeout);
    }

    public HostDBTransaction(String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
        super(app, name, r1Name, r1Timeout, r2Name, r2Timeout);
    }

    protected InvalidRequest validate(Resource r1, Resource r2, Request request) throws Exception {
        // Casts and dereferences r1 and r2 directly, so validate needs both resources present,
        // unlike process and render.
        HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
        if (proxy != null) {
            // The logger is set on every hook call, so the proxy logs through this transaction's
            // logger whichever hook runs first.
            proxy.setLogger(logger);
        }
        DBConnect dbc = ((JDBCResource) r2).getDBConnect();
        return validate(proxy, dbc, request);
    }

    protected abstract InvalidRequest validate(HostProxy host, DBConnect dbc, Request request) throws Exception;

    protected Response process(Request request) throws ResourceException, Exception {
    	try {
    		return super.process(request);
    	} catch (ResourceException re) {
    		// Only the message is carried over; the original exception is not attached as a cause.
    		throw new HostUnavailableSystemException(re.getMessage());
    	}
	}

	protected Response process(Resource r1, Resource r2, Request request) throws Exception {
        // A missing host resource gives a null proxy, and the logger step is skipped for it.
        HostProxy proxy = r1 != null ? ((HostProxyResource) r1).getHostProxy() : null;
        if (proxy != null) {
            proxy.setLogger(logger);
        }
        DBConnect dbc = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        return process(proxy, dbc, request);
    }
    
    protected abstract Response process(HostProxy host, DBConnect dbc, Request request) throws Exception;

    protected Response render(Resource r1, Resource r2, Request request, InvalidRequest invalid) throws Exception {
        HostProxy proxy = r1 != null ? ((HostProxyResource) r1).getHostProxy() : null;
        if (proxy != null) {
            proxy.setLogger(logger);
        }
        DBConnect dbc = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        return render(proxy, dbc, request, invalid);
    }
    
    protected abstract Response render(HostProxy host, DBConnect dbc, Request request, InvalidRequest invalid) throws Exception;
    
    
}
