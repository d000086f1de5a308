/*
 * Adapts the single-resource hooks of ResourceTransaction to a host proxy taken from a
 * HostProxyResource. The transaction logger is attached to the proxy before each abstract
 * proxy-based hook runs. process(Request) is also overridden so that a ResourceException from the
 * inherited flow surfaces as HostUnavailableSystemException with the same message.
 */
package pt.opensoft.trx;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

public abstract class HostTransaction extends ResourceTransaction {

    public HostTransaction(String name, String resourceName) {
        super(name, resourceName);
    }

    public HostTransaction(String app, String name, String resourceName) {
        super(app, name, resourceName);
    }

  	public HostTransaction(String name, String resourceName, long timeout) {
        super(name, resourceName, timeout);
    }

  	public HostTransaction(String app, String name, String resourceName, long timeout) {
        super(app, name, resourceName, timeout);
    }

  	protected InvalidRequest validate(Resource resource, Request request) throws Exception {
    	// Unlike process and render, validate casts the resource without a null check, so it needs
    	// an acquired HostProxyResource.
    	HostProxy proxy = ((HostProxyResource) resource).getHostProxy();
        if (proxy != null) {
            // The proxy may be null even when the resource exists; the logger is set only on a
            // real proxy.
            proxy.setLogger(logger);
        }
    	return validate(proxy, request);
    }
  	
	protected abstract InvalidRequest validate(HostProxy proxy, Request request) throws Exception;
    
	protected Response process(Request request) throws ResourceException, Exception {
    	try {
    		// Wrapping here means callers of process(Request) get a host-unavailable exception
    		// instead of the resource error, with the message text kept.
    		return super.process(request);
    	} catch (ResourceException re) {
    		throw new HostUnavailableSystemException(re.getMessage());
    	}
	}
  	
  	protected Response process(Resource resource, Request request) throws Exception {
    	// A null resource gives a null proxy, which the subclass process must handle.
    	HostProxy proxy = resource != null ? ((HostProxyResource) resource).getHostProxy() : null;
        if (proxy != null) {
            proxy.setLogger(logger);
        }
    	return process(proxy, request);
    }

  	protected abstract Response process(HostProxy proxy, Request request) throws Exception;
  	
  	protected Response render(Resource resource, Request request, InvalidRequest invalid) throws Exception {
    	HostProxy proxy = resource != null ? ((HostProxyResource) resource).getHostProxy() : null;
        if (proxy != null) {
            proxy.setLogger(logger);
        }
    	return render(proxy, request, invalid);
    }
    
    protected abstract Response render(HostProxy proxy, Request request, InvalidRequest invalid) throws Exception;
    
}
