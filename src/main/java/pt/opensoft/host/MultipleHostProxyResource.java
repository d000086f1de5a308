/*
 * Builds a MultipleHostProxyImpl from a Record. A "servers" list gives ids, each read from
 * hostname.<id>, port.<id> and timeout.<id> entries; without that list, one host is stored under
 * the id "default". The "dispatcher" entry names a HostDispatcher class, created by reflection
 * through its no-argument constructor, and any failure there is logged and rethrown as
 * RuntimeException.
 */
package pt.opensoft.host;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.ListUtil;

/**
 * MultipleHostProxyResource specializes HostProxyResource for configuration of several hosts.
 */
public class MultipleHostProxyResource 
	extends HostProxyResource
{
	protected static int count = 0;

	/**
	 * Hides the parent's field of the same name, so getHostProxy must be overridden too or the
	 * parent's null field would be returned.
	 */
	protected HostProxy proxy = null;

	public HostProxy getHostProxy() 
	{
		return proxy;
	}

	public void config(Object ob) 
	{
		Map serverInfoMap = new HashMap();

		Record nv = (Record) ob;

		if (nv.getString("servers") != null) 
		{
			// For an id "a" the keys read are hostname.a, port.a and timeout.a.
			List serverIds = ListUtil.toList(nv.getString("servers"));

			for (Iterator it = serverIds.iterator(); it.hasNext();) 
			{
				String serverId = (String) it.next();
				String hostname = nv.getString("hostname." + serverId);
				int port = nv.getInt("port." + serverId);
				int timeout = nv.getInt("timeout." + serverId);

				serverInfoMap.put(serverId, new HostInfo(hostname, port, timeout));
			}
		} 
		else 
		{
			String hostname = nv.getString("hostname");
			int port = nv.getInt("port");
			int timeout = nv.getInt("timeout");

			// Only this key exists in the single-host form, so a dispatcher used with it must
			// return "default".
			serverInfoMap.put("default", new HostInfo(hostname, port, timeout));
		}

		String dispatcherClassName = (String) nv.getValue("dispatcher");
		HostDispatcher dispatcher = null;
		try 
		{
			Class dispatcherClazz = Class.forName(dispatcherClassName);
			dispatcher = (HostDispatcher) dispatcherClazz.newInstance();
		} 
		catch (Exception e) 
		{
			Logger.getDefault().error("Host Dispatcher class not valid", e);
			throw new RuntimeException("Host Dispatcher class not valid");
		}

		proxy = new MultipleHostProxyImpl(serverInfoMap, dispatcher);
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
