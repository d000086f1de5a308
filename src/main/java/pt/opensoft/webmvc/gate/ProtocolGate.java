package pt.opensoft.webmvc.gate;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;

/**
 * Checks if the protocol used is compatible with session and application usage
 *
 *
 */
public class ProtocolGate implements Gate
{
	private Parameters parameters;

	public ProtocolGate(Parameters aParameters)
	{
		this.parameters = aParameters;
	}

	public void allows(HttpRequest aRequest, ActionWrapper aWrapper)
	{
		final String module = aWrapper.getCompleteModuleName();
		final String action = aWrapper.getActionName();
		// Actions allowed over plain HTTP skip the protocol check entirely.
		if (this.isHttpAllowed(module, action))
		{
			return;
		}
		if (!this.isHttpAllowed(module, action))
		{
			// A non-HTTPS request to an HTTPS-only action also logs the user out, using the same
			// session key and default as LoginGate.
			if (!isSecure(aRequest))
			{
				// Drop the logged user from the session
				aRequest.getSession().remove(this.parameters.getString("session.user.tag", "user"));
				throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
			}
		}
		else
		{
			throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
		}
	}

	/**
	 * Returns true if the current application is allowed for HTTP protocol
	 *
	 * @param aApplication
	 * @param aName
	 * @return
	 */
	private boolean isHttpAllowed(String aApplication, String aName)
	{
		// Lookup order is "protocol.allow.http.<app>.<name>", then "protocol.allow.http.<app>.*",
		// then "protocol.allow.http.*", and finally false. Only "true" (case-insensitive) allows
		// HTTP.
		StringBuffer param = new StringBuffer("protocol.allow.http.").append(aApplication).append(".").append(aName);
		String allowed = this.parameters.getString(param.toString());
		if (allowed == null)
		{
			allowed = this.parameters.getString("protocol.allow.http." + aApplication + ".*");
		}
		if (allowed == null)
		{
			allowed = this.parameters.getString("protocol.allow.http.*", "false");
		}
		return allowed.equalsIgnoreCase("true");
	}

	/**
	 * Called to verify if the request was made using a secure (HTTPS) channel. To be
	 * used with care since it is based on the <code>Protocol</code> header, which can
	 * be set to solve some problems related with the HTTPS termination of HTTP/S
	 * request in the HTTP server level (the header usually has the lowercase version
	 * of the protocol ie <code>http</code> or <code>https</code>). If a more robust
	 * verification is needed then use of connection information is required like:
	 * <code>HTTPRequest.getSocket().isSecure()</code>.
	 *
	 * @param aRequest
	 *            The HTTPRequest to verify the "secure" channel.
	 * @return <code>true</code> if connecting via HTTPS, <code>false</code> otherwise.
	 */
	public static boolean isSecure(HttpRequest aRequest)
	{
		// Public and static so other code can reuse the same header-based test.
		return "https".equals(aRequest.getHeader("Protocol"));
	}
}
