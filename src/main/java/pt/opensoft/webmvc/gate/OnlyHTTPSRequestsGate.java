package pt.opensoft.webmvc.gate;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.NotAllowedException;

public class OnlyHTTPSRequestsGate implements Gate
{
	public void allows(HttpRequest aRequest, ActionWrapper aWrapper)
	{
		// Trusts the Protocol header rather than the connection, so whatever sits in front of the
		// server must set that header.
		if (!this.isSecure(aRequest))
		{
			throw new NotAllowedException(this.getClass().getSimpleName() + " refused access to " + aWrapper);
		}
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
	 * @return <code>true</code> if connecting via HTTPS, <code>false</code>
	 *         otherwise.
	 */
	private boolean isSecure(HttpRequest aRequest)
	{
		// Case-sensitive: "HTTPS" or a missing header counts as not secure.
		return "https".equals(aRequest.getHeader("Protocol"));
	}
}
