/*
 * Builds a single-host HostProxyImpl from a Record holding hostname, port, timeout and an optional
 * threshold; getHostProxy returns null until config has run. The start, stop and recycle methods
 * do nothing.
 */
package pt.opensoft.host;

import pt.opensoft.field.Record;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.SimpleResource;

/**
 * HostProxyResource specializes SimpleResource for Host Proxy configuration.
 */
public class HostProxyResource 
	extends SimpleResource 
	implements Resource
{
	protected static int count = 0;

	protected HostProxy proxy = null;

	public HostProxy getHostProxy()
	{
		return proxy;
	}

	public void config(Object ob)
	{
		Record nv = (Record) ob;
		String hostname = nv.getString("hostname");
		int port = nv.getInt("port");
		int timeout = nv.getInt("timeout");
		// Left at -1 when no threshold is configured, which keeps the proxy's slow-call marker
		// off.
		int threshold = -1;
		if (nv.containsName("threshold"))
		{
			threshold = nv.getInt("threshold");
		}
		
		// Each config call replaces the previously built proxy.
		proxy = new HostProxyImpl(hostname, port, timeout, threshold);
	}

	public void start() throws ResourceException
	{
	}

	public void stop() throws ResourceException
	{
	}

	public void recycle() throws ResourceException
	{
	}
}
