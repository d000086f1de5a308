/*
 * Refuses requests to actions that require a login when the session is missing, invalid or holds
 * no user value. The session key for the user comes from the session.user.tag parameter, read once
 * at construction with "user" as the default. Whether an action needs a login is looked up on each
 * request from its module and action name.
 */
package pt.opensoft.webmvc.gate;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.http.HttpSession;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;

/**
 * Checks if the user is logged in.
 *
 *
 */
public class LoginGate implements Gate
{
	private Parameters _parameters;
	private String _sessionUserTag;

	public LoginGate(Parameters aParameters)
	{
		this._parameters = aParameters;
		this._sessionUserTag = this._parameters.getString("session.user.tag", "user");
	}

	public void allows(HttpRequest aRequest, ActionWrapper aWrapper)
	{
		final String module = aWrapper.getCompleteModuleName();
		final String action = aWrapper.getActionName();

		// Only actions whose resolved setting is "true" are checked; all others pass without
		// touching the session.
		if (this.needsLogin(module, action))
		{
			final HttpSession session = (HttpSession) aRequest.getSession();
			if (session == null || !session.isValid())
			{
				throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
			}
			if (session.getValue(this._sessionUserTag) == null)
			{
				throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
			}
		}
	}

	/**
	 * Returns if the given action needs a logged user.
	 * @param aModuleName
	 * @param aActionName
	 * @return
	 */
	private boolean needsLogin(String aModuleName, String aActionName)
	{
		// Lookup order is needsLogin.<module>.<action>, then needsLogin.<module>.*, then true.
		// With only needsLogin.adm.*=false set, module "adm" and action "list" resolve to false.
		// Any value other than "true", in any case, counts as false.
		final StringBuffer tag = new StringBuffer("needsLogin." + aModuleName + "." + aActionName);
		String login = this._parameters.getString(tag.toString());
		if (login == null)
		{ // Take the default value.
			tag.delete(0, tag.length());
			tag.append("needsLogin.");
			tag.append(aModuleName);
			tag.append(".");
			tag.append("*");
			login = this._parameters.getString(tag.toString(), "true");
		}
		return login.equalsIgnoreCase("true");
	}
}
