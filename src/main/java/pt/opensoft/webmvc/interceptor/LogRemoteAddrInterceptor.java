/*
 * Tags the action's logger with the client's remote address, padded to 15 characters. The tag is
 * pushed before the action, or after it if it was not pushed before.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

public class LogRemoteAddrInterceptor implements Interceptor
{

	/**
	 * Set once beforeActionExecute pushes the address, and afterActionExecute pushes only while it
	 * is false.
	 */
	boolean alreadyPushed = false;
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		if (!StringUtil.isEmpty(request.getRemoteAddr()))
		{
			String remoteAddr = request.getRemoteAddr().trim();
			actionWrapper.getLogger().push( StringUtil.padSpaces(remoteAddr,15, true) );
			alreadyPushed = true;
		}
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
		if (!alreadyPushed)
		{
			if (!StringUtil.isEmpty(request.getRemoteAddr()))
			{
				String remoteAddr = request.getRemoteAddr().trim();
				actionWrapper.getLogger().push( StringUtil.padSpaces(remoteAddr,15, true));
			}
		}
	}

}
