/*
 * Routes each request to one of several configured hosts: a HostDispatcher picks a server id from
 * the request text, or the caller names the server directly. The matching HostInfo becomes
 * _currentHostInfo and its timeout is copied into _timeout, which the inherited send and the
 * overridden createSocket then read. Both string send methods are synchronized because this
 * per-call host state lives in shared fields that must not change between selection and
 * connection.
 */
package pt.opensoft.host;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.util.Map;

import pt.opensoft.net.CGISocket;

public class MultipleHostProxyImpl extends HostProxyImpl 
{
	protected Map _hostInfoMap;
	protected HostDispatcher _dispatcher;

	protected HostInfo _currentHostInfo;

	public MultipleHostProxyImpl(Map hostInfoMap, HostDispatcher dispatcher)
	{
		// These host, port and timeout values are never used to connect, since createSocket reads
		// _currentHostInfo and send overwrites _timeout.
		super(null, 0, 0);
		_hostInfoMap = hostInfoMap;
		_dispatcher = dispatcher;
	}

	protected synchronized String send(String request) 
		throws HostException 
	{
		String serverId = _dispatcher.getServerId(request);
		logger.finer("Dispatching to " + serverId);
		_currentHostInfo = (HostInfo) _hostInfoMap.get(serverId);
		_timeout = _currentHostInfo.timeout;
		return super.send(request);
	}

	protected synchronized String sendDirect(String request, String server) 
		throws HostException 
	{
		logger.finer("Dispatching to " + server);
		_currentHostInfo = (HostInfo) _hostInfoMap.get(server);
		_timeout = _currentHostInfo.timeout;
		return super.send(request);
	}

	public int send(HostRequest req, HostResponse res) throws HostException
	{
		return send(req, res, null);
	}

	public int send(HostRequest req, HostResponse res, String server) throws HostException
	{
		req.validate();

		StringBuffer st = new StringBuffer();

		req.writeTo(st);

		String rawRes;
		// No server given means the dispatcher chooses; otherwise the named id is looked up
		// directly.
		if (server == null)
		{
			rawRes = send(st.toString());
		} else
		{
			rawRes = sendDirect(st.toString(), server);
		}

		res.readFrom(rawRes);

		res.validate();

		return res.getResponseCode();
	}

	protected CGISocket createSocket() throws IOException
	{
		return new CGISocket(new InetSocketAddress(_currentHostInfo.serverName, _currentHostInfo.serverPort), _timeout);
	}
}
