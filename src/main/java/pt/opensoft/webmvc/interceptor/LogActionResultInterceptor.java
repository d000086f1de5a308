/*
 * Writes one result line after each action unless the action's class name is in the exclusion
 * list. Actions slower than the threshold first get a "too long" logger tag. Successful runs are
 * logged only when logAll is set, as INVALID with an optional redirect target and the invalid
 * value, or as OK, each with elapsed time and, when present, resource time. Failures are always
 * logged: not-allowed as a plain warning, resource, host, transaction-monitor and external
 * failures as an uppercased warning, and any other failure as an error carrying the exception.
 */
package pt.opensoft.webmvc.interceptor;

import java.util.List;

import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.trx.TrxMonitorException;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.ExternalException;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.action.NotAllowedException;

public class LogActionResultInterceptor implements Interceptor
{
	private List<String> actionsNotLogged;
	/**
	 * Static, so all instances share it; compared with actionWrapper.ellapsed(), and a value of 0
	 * or less turns the check off.
	 */
	private static long threshold = 5000;
	private boolean logAll;
	
	public LogActionResultInterceptor(boolean logAll, List<String> actionsNotLogged)
	{
		this.logAll = logAll;
		this.actionsNotLogged = actionsNotLogged;
	}
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
		// Excluded classes are matched by exact name and skip failure logging too.
		if (actionsNotLogged.contains(actionWrapper.getActionClassName()))
		{
			return;
		}
		if ( threshold > 0 && actionWrapper.ellapsed() > threshold )
		{
			actionWrapper.getLogger().push("too long");
		}
		if (exception == null && logAll)
		{
			if ( actionWrapper.getInvalid() != null )
			{
				String redirectTo = "";
				if ( !StringUtil.isEmpty(actionWrapper.getInvalidWithRedirect()) )
				{
					redirectTo = " redirecting to "+actionWrapper.getInvalidWithRedirect();
				}
				// With a redirect "/home" and resource time present, this logs "INVALID
				// redirecting to /home [<resource time>] <invalid>".
				actionWrapper.getLogger().info(actionWrapper.ellapsed(), "INVALID"+redirectTo+(actionWrapper.ellapsedInResources()!=null?" ["+actionWrapper.ellapsedInResources()+"] ":" ")+actionWrapper.getInvalid());
			}
			else
			{
				actionWrapper.getLogger().info(actionWrapper.ellapsed(), "OK"+(actionWrapper.ellapsedInResources()!=null?" ["+actionWrapper.ellapsedInResources()+"]":""));
			}
		}
		else if ( exception != null ) 
		{
			if ( exception instanceof NotAllowedException  )
			{
				actionWrapper.getLogger().warning(exception.getMessage());
			}
			else if ( exception instanceof ResourceException || exception instanceof HostUnavailableSystemException || exception instanceof TrxMonitorException || exception instanceof ExternalException )
			{
				// The message is uppercased, and the exception itself is logged when it has no
				// message.
				actionWrapper.getLogger().warning(actionWrapper.ellapsed(), exception.getMessage()!=null?exception.getMessage().toUpperCase():exception);
			}
			else
			{
				actionWrapper.getLogger().error(actionWrapper.ellapsed(), exception.getMessage()!=null?exception.getMessage().toUpperCase():exception, exception);
			}
		}
	}

}
