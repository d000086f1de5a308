/*
 * Lets only POST requests through. GET is refused with NotAllowedException, while any other method
 * fails with a plain RuntimeException naming the method.
 */
package pt.opensoft.webmvc.gate;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;

public class OnlyPOSTRequestsGate implements Gate
{
	public void allows(HttpRequest aRequest, ActionWrapper aWrapper)
	{
		if (aRequest.isPost())
		{
			return;
		}
		else if (aRequest.isGet())
		{
			throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
		}
		else
		{
			throw new RuntimeException("Invalid method: " + aRequest.getMethod());
		}
	}
}
