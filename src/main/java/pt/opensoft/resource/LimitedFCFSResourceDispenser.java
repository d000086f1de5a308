/*
 * Fixed pool of resources created by one of the init methods, leased by get and returned by
 * release. Each resource sits in a ResourceNode whose flag marks it used or free; usedResources
 * mirrors the number of used flags, and both change only under the dispenser's lock. A caller that
 * finds no free resource registers a one-element boolean array in waiting and sleeps on it;
 * releaseResource marks the first unmarked waiter and notifies it, and the woken thread then
 * competes again for a resource. stats is created at the end of init and updated on every lease,
 * release and wait, so init has to run before get.
 */
package pt.opensoft.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.util.OrderedProperties;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;

/**
 * A pool fixed sized of resource, that serve waiting requests in a first-come, first-served manner.
 * This implementation is geared for a large number of threads wanting, short lifetime access to a
 * finite set of identical resources (ex. database connections and sockets). While "waiting"(wait without a time limit)
 * threads are supported by this Object, its not optimized for that kind of work.
 */
public class LimitedFCFSResourceDispenser extends ResourceDispenser {


	/**
	 * Pairs a resource with its leased flag; a new node starts out free.
	 */
	private static class ResourceNode {

		private boolean available = true;
		private Resource resource;

		ResourceNode(Resource res) {
			resource = res;
		}

		boolean isAvailable() {
			return available;
		}

		boolean isUsed() {
			return !available;
		}

		void setAvailable() {
			available = true;
		}

		void setUsed() {
			available = false;
		}

		Resource getResource() {
			return resource;
		}

	}

	private List resourceNodes = new ArrayList();
	/**
	 * Resources whose restart failed in release; they stay marked used, so the pool permanently
	 * serves that many fewer.
	 */
	private int blockedResources = 0;
	private int usedResources = 0;
	/**
	 * Holds one boolean[1] per waiting thread; the element becomes true once that thread has been
	 * chosen for notification.
	 */
	private List waiting = new Vector();

	private ResourceStats stats;

	/**
	 * Add a resource to this dispenser
	 */
	public synchronized void add(Resource resource) {
		super.add(resource);
		resourceNodes.add(new ResourceNode(resource));
	}

	public void init(String filenm) throws IOException {
		// Reads <filenm>/<dispenser id>.properties, where each key is a resource id and each value
		// a "&"-separated list of name=value pairs whose type entry names the class to
		// instantiate.
		OrderedProperties op = OrderedProperties.load(new File(filenm, _resourceDispenserId+".properties").getAbsolutePath());
		for (Iterator it = op.getKeysIterator(); it.hasNext(); ) {
			String key = (String)it.next();
			Record data = ResourceConfig.fromNameValueString(key, op.getProperty(key));
			data.setValue("loggerInstance", _logger);
			String type = data.getString("type");
			Resource res = null;
			try {
				res = (Resource)Class.forName(type).newInstance();
			} catch (ClassNotFoundException e1) {
				throw(new IOException("init::Error reading class:" + type + " " + e1));
			} catch (InstantiationException e2) {
				throw(new IOException("init::Error instantiating class:" + type + " " + e2));
			} catch (IllegalAccessException e3) {
				throw(new IOException("init::Error accessing class:" + type + " " + e3));
			}
			res.setDispenserName(_resourceDispenserId);
			res.setId(key);
			res.config(data);
			// A resource that fails to start is logged and left out of the pool, whereas class
			// loading errors abort init.
			try {
				res.start();
				this.add(res);
			}
			catch (Exception ex) {
				_logger.error("Resource " + key + " unable to Start:", ex);
			}
		}

		// Sized after the loop, so it counts only the resources that started.
		stats = new ResourceStats(_resourceDispenserId + "STATS", resourceNodes.size());
	}

	public void init(Parameters key) throws IOException {
        String type = null;
		try {
            Record data = new Record();
            // Example with dispenser id db: resource.db.type, resource.db.properties listing the
            // names to copy from resource.db.<name>, resource.db.size (default 1) and
            // resource.db.id; with id "c" and size 2 the resources get ids "c0" and "c1".
            String prefix = "resource."+_resourceDispenserId;
            type = key.getString(prefix+".type");
            data.setValue("loggerInstance", _logger);
            Vector props = key.getVector(prefix+".properties");
            for (int i = 0; i<props.size(); i++) {
            	String property = (String)props.get(i);
            	String val = key.getString(prefix+"."+property);
            	if (val != null) data.setValue(property,val);
            }
            int size = key.getIntValue(prefix+".size",1);
            String id = key.getString(prefix+".id");

            // When forceClassLoader is true the type is loaded through the ClassLoader stored
            // under the ClassLoader key; otherwise this class's own loader is used.
            boolean useCustomClassLoader = StringUtil.isEmpty(key.getString(prefix + ".forceClassLoader")) ? false : key.getBooleanValue(prefix + ".forceClassLoader");
        	ClassLoader loader = useCustomClassLoader ? (ClassLoader)key.getValue( "ClassLoader" ) : getClass().getClassLoader();
            
        	Class cl = Class.forName(type, true, loader);
			for (int i = 0; i < size; i++) {
                Resource res = null;
                res = (Resource)cl.newInstance();
                res.setDispenserName(_resourceDispenserId);
                res.setId(id+i);
                res.config(data);
                try {
                    res.start();
                    this.add(res);
                }
                catch (Exception ex) {
                    _logger.error("Resource " + prefix + " unable to Start:", ex);
                }
            }
		} catch (ClassNotFoundException e1) {
			throw(new IOException("init::Error reading class:"+type+" "+e1));
		} catch (InstantiationException e2) {
			throw(new IOException("init::Error instantiating class:"+type+" "+e2));
		} catch (IllegalAccessException e3) {
			throw(new IOException("init::Error accessing class:"+type+" "+e3));
		}

        stats = new ResourceStats(_resourceDispenserId + "STATS", resourceNodes.size());
	}

	/**
	 * Attempts to lease an available resource
	 */
	private synchronized Resource getResource() {

		// Returning null when every resource is leased sends get into its waiting path.
		if (usedResources == resourceNodes.size()) {
			return null;
		}

		for (Iterator i = resourceNodes.iterator(); i.hasNext(); ) {
			ResourceNode node = (ResourceNode)i.next();
			if (node.isAvailable()) {
				node.setUsed();
				stats.updateUsed(++usedResources);
				return node.getResource();
			}
		}
		// Reached only when usedResources and the node flags disagree.
		throw new IllegalStateException("used resources > available resources");
	}

	/**
	 * Adds this thread to the waiting threads list in a blocking manner.
	 */
	private void waitForResource(long timeout) throws ResourceException {
		// A timeout of -1 means the caller will not wait; a maxWaiters of -1 means no limit on the
		// number of waiters.
		if (timeout == -1) {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " NO WAIT (" + stats + ")");
		}
		if (maxWaiters != -1 && waiting.size() == maxWaiters) {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " NO MORE WAITERS (" + stats + ")");
		}

		boolean[] waiter = new boolean[1];
		// Rechecks under the lock because a resource may have been released since the failed
		// lease; registering inside the same lock means a later release will find this waiter.
		synchronized (this) {
			if (usedResources < resourceNodes.size()) {
				return;
			}
			waiting.add(waiter);
		}
		try {
			stats.updateWaiting(waiting.size());
			synchronized (waiter) {
				// The flag covers a notify that arrives before this thread reaches wait; a timeout
				// of 0 waits until notified.
				if (!waiter[0]) {
					waiter.wait(timeout);
				}
			}
		}
		catch (InterruptedException e) {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " INTERRUPTED (" + stats + ")");
		}
		finally {
			// The waiter is removed whether it was notified, timed out or interrupted.
			waiting.remove(waiter);
			stats.updateWaiting(waiting.size());
		}
	}

	/**
	 * Request a Resource object to serve a request, waiting for the time interval specified in <code>millis</code>
	 * if a Resource isnt available at the moment.
	 * Throws a <code>ResourceException</code> if no resources are available and the time interval specified in
	 * <code>millis</code> expires.
	 */
	public Resource get(int version, long millis) throws ResourceException {
		// Versions other than 0 are refused.
		if (version != 0)
			throw new ResourceException(_resourceDispenserId + ": resource versioning is not supported by LimitedFCFSResourceDispenser.");

		Resource resource = getResource();
		if (resource != null) {
			try {
				// A resource that cannot reconnect after being idle is put back in the pool and
				// the failure is passed to the caller.
				resource.checkIdleTime();
			}
			catch (ResourceException e) {
				releaseResource(resource);
				throw new ResourceException(e.getMessage());
			}
			return resource;
		}
		// Example: millis 500 sets a deadline 500 ms ahead; after each wait the remaining time is
		// recomputed and the loop ends once it reaches zero. With millis 0 there is no deadline
		// and the loop runs until a resource is leased; with -1 waitForResource throws at once.
		long deadline = System.currentTimeMillis() + millis;
		long remaining = millis;
		for (;;) {
			waitForResource(remaining);
			// Another thread may take the released resource first, so a wake-up can still yield
			// null and the loop waits again.
			resource = getResource();
			if (resource != null || (millis != 0 && (remaining = deadline - System.currentTimeMillis()) <= 0)) break;
		}
		if (resource != null) {
			try {
				resource.checkIdleTime();
			}
			catch (ResourceException e) {
				releaseResource(resource);
				throw new ResourceException(e.getMessage());
			}
			return resource;
		}
		else {
			throw new ResourceException(_resourceDispenserId.toUpperCase() + " TIMEOUT (" + stats + ")");
		}
	}

	/**
	 * Releases a resource "borrowed" by a thread and, if necessary, notifies the interested threads
	 * that in-use resources are available again.
	 */
	private synchronized void releaseResource(Resource resource) {

		for (Iterator i = resourceNodes.iterator(); i.hasNext(); ) {
			ResourceNode node = (ResourceNode)i.next();
			// Nodes are matched by id, so ids within one dispenser need to be distinct.
			if (node.getResource().getId().equals(resource.getId())) {
				node.setAvailable();
				--usedResources;
				// Called while holding the dispenser lock; notifyWaiter takes the Vector's own
				// monitor so its iteration does not interleave with the add and remove calls made
				// by waiting threads.
				notifyWaiter();
				stats.updateUsed(usedResources);
				return;
			}
		}
		throw new IllegalStateException("resource " + resource.getId() + " not found in used resources");
	}

	// A RESOURCE HAS BEEN RELEASED, NOTIFY the first waiter not yet notified, if any
	private void notifyWaiter() {
		synchronized (waiting) {
			for (Iterator i = waiting.iterator(); i.hasNext(); ) {
				boolean[] waiter = (boolean[])i.next();
				synchronized (waiter) {
					if (!waiter[0]) {
						waiter[0] = true;
						waiter.notify();
						return;
					}
				}
			}
		}
	}

	/**
	 * Release the resource and relinquishes the claim
	 */
	public void release(Resource resource) {
		// Recycling happens before the node is freed, so the next borrower gets a rolled-back
		// resource.
		try {
			resource.recycle();
			this.releaseResource(resource);
		}
		catch (ResourceException e) {
			_logger.warning(_resourceDispenserId+": trying to restart resource...",e);
			try {
				// On recycle failure the resource is stopped, ignoring close errors, and started
				// again; only if that succeeds is it returned to the pool.
				try {
					resource.stop();
				}
				catch (ResourceException e1) {}
				resource.start();
				this.releaseResource(resource);
			} catch (ResourceException e1) {
				_logger.error(_resourceDispenserId+": COULD NOT START RESOURCE => NOT AVAILABLE ",e1);
				// The node is left marked used, so it is never leased again.
				stats.updateBlocked(++blockedResources);

			}
		}
	}

	public String toString() {
		StringBuffer buf = new StringBuffer(64);
		buf.append(this.getClass().getName()).append("&");
		buf.append("T=").append(resourceNodes.size());
		return buf.toString();
	}

	public ResourceStats getResourceStatsObject() {
		return stats;
	}
}
