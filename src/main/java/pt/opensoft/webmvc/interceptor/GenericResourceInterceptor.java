/*
 * Borrows a named resource from a ResourceManager for the length of one action.
 * beforeActionExecute reads the timeout from parameters, times the get, and records that time on
 * the wrapper under the resource name. It then tags both loggers with "name|id" and passes the
 * resource to the subclass. afterActionExecute pops the tag and returns the resource under the
 * name getResourceName gives. That name is read in both methods, so it must not change between
 * them.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.Timer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.resource.ResourceManager;

public abstract class GenericResourceInterceptor implements Interceptor
{

	private Resource resource = null;
	private Timer resourceTimer = new Timer();
	private boolean mustPop = false ; 
	private Parameters parameters;
	private ResourceManager resourceManager;
	
	public GenericResourceInterceptor(Parameters parameters, ResourceManager resourceManager)
	{
		this.parameters = parameters;
		this.resourceManager = resourceManager;
	}
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws ResourceException
	{
		String resourceName = getResourceName();
		// The key is built from the resource name, so "db" reads "resource.db.resourceTimeout".
		long timeout = parameters.getLongValue("resource."+resourceName+".resourceTimeout");
		// Only the get call is timed, so the recorded value is the wait to obtain the resource.
		resourceTimer.start();
		resource = resourceManager.get(resourceName, timeout);
		resourceTimer.stop();
		actionWrapper.setResourceAttainmentTimer(resourceName, resourceTimer.ellapsed());
		Logger resourceLogger = actionWrapper.getLogger().getWrapper();
		// A resource named "db" with id 3 gives the tag "db|3".
		resourceLogger.push(resourceName+"|"+ resource.getId());
		actionWrapper.getLogger().push(resourceName+"|"+ resource.getId());
		mustPop = true ;		
		afectActionWithResource(resource, resourceLogger, actionWrapper);
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception)
	{
		if ( mustPop )
		{
			actionWrapper.getLogger().pop();
		}
		// Non-null only once get has returned, so a failed get releases nothing.
		if ( resource != null )
		{
			resourceManager.release(getResourceName(), resource);
		}
	}
	
	
	public abstract String getResourceName();
	
	protected abstract void afectActionWithResource(Resource r, Logger resourceLogger, ActionWrapper actionWrapper);
}
