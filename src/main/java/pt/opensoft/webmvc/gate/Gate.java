package pt.opensoft.webmvc.gate;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;

/**
 * Refusal is signalled by throwing; returning normally lets the request through.
 */
public interface Gate
{
	/**
	 * Checks if user gives permission to open this resource
	 * @throws Exception if user does not allow access to this resource
	 */
	public void allows(HttpRequest request, ActionWrapper wrapper) throws Exception;
}
