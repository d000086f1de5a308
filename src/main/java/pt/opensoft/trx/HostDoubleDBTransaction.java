/*
 * Combines a host proxy from the first resource with two database connections from the second and
 * third resources, in that order. This is done for the validate, process and render hooks of
 * TripleResourceTransaction. Each conversion attaches the transaction logger to the proxy before
 * calling the abstract host-and-two-databases method. The overridden process(Request) rethrows any
 * ResourceException from the inherited version as HostUnavailableSystemException with the same
 * message.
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

public abstract class HostDoubleDBTransaction extends TripleResourceTransaction {

    public HostDoubleDBTransaction(String name, String r1Name, String r2Name, String r3Name) {
        super(name, r1Name, r2Name, r3Name);
    }

    public HostDoubleDBTransaction(String app, String name, String r1Name, String r2Name, String r3Name) {
        super(app, name, r1Name, r2Name, r3Name);
    }

    public HostDoubleDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
        super(name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
    }

    public HostDoubleDBTransaction(String app, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
        super(app, name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
    }

    protected Response process(Request request) throws ResourceException, Exception {
    	try {
    		return super.process(request);
    	} catch (ResourceException re) {
    		// Every ResourceException is converted, whichever of the three resources it came from,
    		// and only its message is kept.
    		throw new HostUnavailableSystemException(re.getMessage());
    	}
	}
    
	protected Response process(Resource r1, Resource r2, Resource r3, Request request) throws Exception {
        // Process and render accept missing resources, with each absent one becoming null in its
        // slot; for example, r3 null passes (proxy, dbc1, null).
        HostProxy proxy = r1 != null ? ((HostProxyResource) r1).getHostProxy() : null;
        if (proxy != null) {
            // The logger is attached here so that proxy calls made by the subclass process log
            // through this transaction.
            proxy.setLogger(logger);
        }
        DBConnect dbc1 = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        DBConnect dbc2 = r3 != null ? ((JDBCResource) r3).getDBConnect() : null;
        return process(proxy, dbc1, dbc2, request);
    }

    protected abstract Response process(HostProxy host, DBConnect dbc1, DBConnect dbc2, Request request) throws Exception;
    
    protected InvalidRequest validate(Resource r1, Resource r2, Resource r3, Request request) throws Exception {
        // Validate casts all three resources without null checks, so it needs each one to be
        // present.
        HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
        if (proxy != null) {
            proxy.setLogger(logger);
        }
        DBConnect dbc1 = ((JDBCResource) r2).getDBConnect();
        DBConnect dbc2 = ((JDBCResource) r3).getDBConnect();
        return validate(proxy, dbc1, dbc2, request);
    }
    
    protected abstract InvalidRequest validate(HostProxy host, DBConnect dbc1, DBConnect dbc2, Request request) throws Exception;
    
    protected Response render(Resource r1, Resource r2, Resource r3, Request request, InvalidRequest invalid) throws Exception {
        HostProxy proxy = r1 != null ? ((HostProxyResource) r1).getHostProxy() : null;
        if (proxy != null) {
            proxy.setLogger(logger);
        }
        DBConnect dbc1 = r2 != null ? ((JDBCResource) r2).getDBConnect() : null;
        DBConnect dbc2 = r3 != null ? ((JDBCResource) r3).getDBConnect() : null;
        return render(proxy, dbc1, dbc2, request, invalid);
    }
    
    protected abstract Response render(HostProxy host, DBConnect dbc1, DBConnect dbc2, Request request, InvalidRequest invalid) throws Exception;
    
}
