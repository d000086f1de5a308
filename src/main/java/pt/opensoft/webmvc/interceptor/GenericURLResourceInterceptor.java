/*
 * Specialises the generic resource interceptor for resources that are UrlResource instances. It
 * casts the borrowed resource and hands it to a subclass hook for injection into the action, and
 * it leaves the resource name to the subclass.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.logging.Logger;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.resource.ResourceManager;

public abstract class GenericURLResourceInterceptor extends
		GenericResourceInterceptor
{

	public GenericURLResourceInterceptor(Parameters parameters, ResourceManager resourceManager)
	{
		super(parameters, resourceManager);
	}
	
	@Override
	public abstract String getResourceName();

	@Override
	protected void afectActionWithResource(Resource r, Logger resourceLogger,
			ActionWrapper actionWrapper)
	{
		// The manager must return a UrlResource for this name, otherwise the cast throws after the
		// logger push, and afterActionExecute still pops and releases.
		UrlResource urlResource = (UrlResource)r;
		injectURLResourceIntoAction(urlResource, actionWrapper);
	}
	
	protected abstract void injectURLResourceIntoAction(UrlResource resource,ActionWrapper actionWrapper);
}
