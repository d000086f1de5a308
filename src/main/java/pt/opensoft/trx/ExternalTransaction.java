/*
 * Adapts the single-resource hooks of ResourceTransaction to HTTP connection hooks. The resource
 * is cast to ExternalResource and its connection wrapper is taken. validate, process and render
 * each do this conversion and then call the matching abstract method that subclasses implement.
 */
package pt.opensoft.trx;

import pt.opensoft.http.IHttpConnection;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.ExternalResource;
import pt.opensoft.resource.Resource;

public abstract class ExternalTransaction extends ResourceTransaction {

    public ExternalTransaction(String name, String resourceName) {
        super(name, resourceName);
    }

    public ExternalTransaction(String app, String name, String resourceName) {
        super(app, name, resourceName);
    }

  	public ExternalTransaction(String name, String resourceName, long timeout) {
        super(name, resourceName, timeout);
    }

  	public ExternalTransaction(String app, String name, String resourceName, long timeout) {
        super(app, name, resourceName, timeout);
    }

  	protected InvalidRequest validate(Resource resource, Request request) throws Exception {
    	// A missing resource gives a null connection, so a subclass validate must accept null.
    	IHttpConnection httpConnection = resource != null ? 
    			((ExternalResource) resource).getHttpConnectionWraper() : null;
    	return validate(httpConnection, request);
    }

  	protected abstract InvalidRequest validate(IHttpConnection httpConnection, Request request) throws Exception;
  	
  	protected Response process(Resource resource, Request request) throws Exception {
    	// process applies the same null rule, so the subclass receives a null IHttpConnection when
    	// no resource was acquired.
    	IHttpConnection httpConnection = resource != null ? 
    			((ExternalResource) resource).getHttpConnectionWraper() : null;
    	return process(httpConnection, request);
    }
  	
    protected abstract Response process(IHttpConnection httpConnection, Request request) throws Exception;
    
    protected Response render(Resource resource, Request request, InvalidRequest invalid) throws Exception {
    	// render uses the same conversion, which lets it build a response even when the resource
    	// is absent.
    	IHttpConnection httpConnection = resource != null ? 
    			((ExternalResource) resource).getHttpConnectionWraper() : null;
    	return render(httpConnection, request, invalid);
    }
    
    protected abstract Response render(IHttpConnection httpConnection, Request request, InvalidRequest invalid) throws Exception;
    
}
