/*
 * Decides from configuration whether a GET request may reach an action. POST requests are always
 * let through, and any other method fails with a RuntimeException rather than NotAllowedException.
 * For GET, rules are read first under method.GET.<module>.<action> and then, if that set refuses,
 * under method.GET. Each rule set can pin the servlet path and either allow outright or require
 * request parameters to match listed values.
 */
package pt.opensoft.webmvc.gate;

import java.util.List;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.util.ListUtil;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;

public class MethodGate implements Gate
{
	private Parameters _parameters;

	public MethodGate(Parameters aParameters)
	{
		this._parameters = aParameters;
	}

	public void allows(HttpRequest aRequest, ActionWrapper aWrapper)
	{
		final String module = aWrapper.getCompleteModuleName();
		final String action = aWrapper.getActionName();

		if (aRequest.isGet())
		{
			if (!this.isGetAllowed(module, action, aRequest))
			{
				throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
			}
		}
		else if (aRequest.isPost())
		{
			if (!this.isPostAllowed(module, action, aRequest))
			{
				throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
			}
		}
		else
		{
			throw new RuntimeException("Invalid method: " + aRequest.getMethod());
		}
	}

	/**
	 * verify if a request can be executed
	 *
	 * @param aParameterName
	 * @param aRequest
	 * @return true if request can be executed
	 */
	protected boolean isAllowed(String aParameterName, HttpRequest aRequest)
	{
		// check the current path
		String realPath = aRequest.getServletPath();
		// A configured .path must equal the servlet path exactly; when none is set the path is not
		// checked.
		String rightPath = this._parameters.getString(aParameterName + ".path");
		if (rightPath != null)
		{
			if (!realPath.equals(rightPath))
			{
				return false;
			}
		}
		// Read allow tag
		boolean allow = this._parameters.getBooleanValue(aParameterName + ".allow", false);
		// allow=true returns at once. Otherwise the same .allow value is read as rules like
		// "mode=a|b;lang=pt", where every named request parameter must have one of the listed
		// values. With mode=b and lang=pt the request passes, and with lang=en it fails.
		if (allow)
			return true;
		List list = ListUtil.toList(this._parameters.getString(aParameterName + ".allow"), ";");
		if (list == null || list.size() == 0)
			return false;
		for (int i = 0; i < list.size(); i++)
		{
			List def = ListUtil.toList((String) list.get(i), "=");
			String varName = (String) def.get(0);
			List varValues = ListUtil.toList((String) def.get(1), "|");
			// A missing parameter is compared as the string "null", so listing "null" among the
			// values accepts its absence.
			String value = aRequest.getString(varName, "null");
			if (!varValues.contains(value))
				return false;
		}
		return true;
	}

	/**
	 * verify if a request can be executed
	 *
	 * @param aMethodName
	 * @param aAppName
	 * @param aTrxName
	 * @param aRequest
	 * @return true if request can be executed
	 */
	protected boolean isAllowed(String aMethodName, String aAppName, String aTrxName, HttpRequest aRequest)
	{
		// Read allow tag
		StringBuffer param = new StringBuffer("method.").append(aMethodName);
		param.append(".").append(aAppName);
		param.append(".").append(aTrxName);
		// The specific key is tried first and the generic method-level key decides when it
		// refuses, so a module/action rule can widen access but never narrow it.
		if (this.isAllowed(param.toString(), aRequest))
			return true;
		param = new StringBuffer("method.").append(aMethodName);
		return this.isAllowed(param.toString(), aRequest);
	}

	public boolean isGetAllowed(String aApplication, String aName, HttpRequest aRequest)
	{
		return this.isAllowed("GET", aApplication, aName, aRequest);
	}

	public boolean isPostAllowed(String aApplication, String aName, HttpRequest aRequest)
	{
		return true;
	}
}
