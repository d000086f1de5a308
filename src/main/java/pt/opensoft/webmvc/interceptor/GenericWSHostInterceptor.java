/*
 * Borrows a named resource around a web service action, with the name and timeout supplied by the
 * subclass. Before the action it logs the incoming request at debug level, takes the resource from
 * the manager and tags both loggers with "name|id". Afterwards it pops the tag and releases the
 * resource. Unlike GenericResourceInterceptor, it hands the resource to no subclass hook and reads
 * no parameters.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.resource.ResourceManager;

public abstract class GenericWSHostInterceptor implements Interceptor
{

	private Resource resource = null;
	private Timer resourceTimer = new Timer();
	private boolean mustPop = false ; 
	private ResourceManager resourceManager;
	
	public GenericWSHostInterceptor(ResourceManager resourceManager)
	{
		this.resourceManager = resourceManager;
	}
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws ResourceException
	{
		Logger resourceLogger = actionWrapper.getLogger().getWrapper();
		// The request dump is framed by start and end markers so it can be picked out of the debug
		// log.
		resourceLogger.debug("REQUEST WS: ");
		resourceLogger.debug(request);
		resourceLogger.debug("REQUEST WS ENDED");
		
		resourceLogger.fine("Tentando obter acesso ao resource do webservice...");
		resourceTimer.start();			
		String resourceName = getResourceName();
		long resourceTimeout = getResourceTimeout();
		
		// If get throws, mustPop stays false and, on a fresh instance, resource stays null, so
		// afterActionExecute does nothing.
		resource = resourceManager.get(resourceName, resourceTimeout);
		resourceLogger.push(resourceName+"|"+ resource.getId());
		actionWrapper.getLogger().push(resourceName+"|"+ resource.getId());
		mustPop = true ;
		resourceTimer.stop();
		
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception)
	{
		if ( mustPop )
		{
			actionWrapper.getLogger().pop();
		}
		if ( resource != null )
		{
			// The release uses getResourceName again, so it must return the name used for the get.
			resourceManager.release(getResourceName(), resource);
		}
	}
	
	
	public abstract String getResourceName();
	
	protected abstract long getResourceTimeout();
}
