package pt.opensoft.resource;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.NoSuchElementException;
import java.util.Vector;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.OrderedProperties;
import pt.opensoft.util.Parameters;

/**
 * Provides resources on a first-come first-served basis.
 * Resources can also be set,through add(Resource res), by multiple
 * processors. This mechanism also accounts for resource use.
 */
public class FCFSResourceDispenser extends ResourceDispenser
{
    
    /** Resource usage data **/
    protected ResourceData[] _resourceDataPointer;
    
    /** Resource usage **/
    protected ResourceUse _resourceUse=new ResourceUse();
    
    /**
     * Inner class used to pass back the requested resource
     */
    private static class AvailableResource
    {
        /**
         * Built empty when no resource could be handed out, or with the resource taken.
         */
        private boolean _available;
        private Resource _res;
        
        AvailableResource()
        {
            _available=false;
        }
        
        AvailableResource(Resource res)
        {
            _available=true;
            _res=res;
        }
        
        boolean isAvailable()
        {
            return _available;
        }
        
        Resource getResource()
        {
            return _res;
        }
    }
    
    /**
     * Inner class used to control resource usage
     */
    private class ResourceUse
    {
        
        /**
         * addUser and removeUser are only called while this object's lock is held.
         */
        private int _totalResources=0;
        private int _totalUsed=0;
        private int _totalTrying=0;
        private int _totalBlocked;
        /**
         * One monitor object per pending get, in arrival order, so notifyWaiter wakes the oldest
         * caller first. Vector synchronizes each call, so addWaiter needs no lock of its own.
         */
        private Vector _waiters=new Vector();
        
        ResourceUse()
        {}
        
        void addResource()
        {
            _totalResources++;
        }
        
        void addUser()
        {
            _totalUsed++;
        }
        
        synchronized void addTrying()
        {
            _totalTrying++;
        }
        
        synchronized void removeTrying()
        {
            _totalTrying--;
        }
        
        void removeUser()
        {
            _totalUsed--;
        }
        
        synchronized void addBlocked()
        {
            _totalBlocked++;
        }
        
        /**
         * Returns a ResourceData relative to the available resource.
         * Also increments the use.
         * @see FCFSResourceDispenser.ResourceData
         */
        synchronized AvailableResource available() throws ResourceException
        {
            // Slots are scanned in array order, which is the order resources started in init.
            // Priority plays no part in this scan.
            int size=_resourceDataPointer.length;
            if (_totalUsed < _totalResources)
            {
                for (int i=0; i<size; i++)
                {
                    ResourceData rd=_resourceDataPointer[i];
                    if (rd.available())
                    {
                        addUser();
                        rd.setAvailable(false);
                        // init gives each ResourceData the same id as its resource, so the lookup
                        // finds the started instance.
                        return new AvailableResource((Resource)_resources.get(rd.getId()));
                    }
                }
            }
            return new AvailableResource();
        }
        
        synchronized boolean needToWait() throws ResourceException
        {
            // The caller was already counted by addTrying. With 3 resources, the fourth concurrent
            // caller waits.
            if (_totalTrying>_totalResources)
            {
                return true;
            }
            else
                return false;            
        }
        
        Object addWaiter()
        {
            Object ob=new Object();
            _waiters.addElement(ob);
            return ob;
        }

        Object getFirstWaiter() throws NoSuchElementException
        {
            return _waiters.firstElement();
        }

        synchronized void removeWaiter(Object ob) throws NoSuchElementException
        {
            _waiters.removeElement(ob);
        }
        
        void removeWaiter() throws NoSuchElementException
        {
            _waiters.removeElementAt(0);
        }
        
        /**
         * The slot is freed and the counters lowered whether or not anyone waits. Only the notify
         * depends on a waiter.
         */
        void notifyWaiter(ResourceData rd) throws ResourceException
        {
            Object waiter;
            synchronized (this)
            {
                try
                {
                    rd.setAvailable(true);
                    removeUser();
                    removeTrying();
                    waiter=getFirstWaiter();
                    // The head monitor leaves the queue here, so that caller's later
                    // removeWaiter(monitor) does nothing.
                    _resourceUse.removeWaiter();
                }
                catch (NoSuchElementException e)
                {
                    // no waiters to notify
                    return;
                }
            }
            // notify must be outside the synchronized code...
            synchronized (waiter)
            {
                waiter.notify();
            }
        }
        
        /**
         * Returns the string representation of this object
         */
        public String toString()
        {
            StringBuffer buffer=new StringBuffer(64);
            buffer.append("T=").append(_totalResources);
            buffer.append(" B=").append(_totalBlocked);
            buffer.append(" U=").append(_totalUsed);
            // W counts callers without a resource. With 3 trying and 2 used, W=1.
            buffer.append(" W=").append(_totalTrying-_totalUsed);
            return buffer.toString();
        }
        
    }
    
    /**
     * Inner class holding the id, priority and availability of a resource
     */
    private static class ResourceData implements Comparable
    {
        private String _id;
        private int _priority;
        private boolean _available;
        
        ResourceData(String id, int priority)
        {
            _id=id;
            _priority=priority;
            _available=true;
        }
        
        /**
         * Orders by priority, lowest first.
         */
        public int compareTo(Object other)
        {
            Integer first= new Integer(getPriority());
            Integer second= new Integer(((ResourceData)other).getPriority());
            return first.compareTo(second);
        }
        
        int getPriority()
        {
            return _priority;
        }
        
        String getId()
        {
            return _id;
        }
        
        boolean available()
        {
            return _available;
        }
        
        void setAvailable(boolean available)
        {
            _available=available;
        }
        
        public String toString()
        {
            return  "ResourceData: id="+_id+" priority="+_priority+" available="+_available;
        }
    }
    
    
    /**
     * Adds a resource to the dispenser. 
     */
    public void add(Resource res)
    {
        // Only started resources reach here from init, so failed ones are neither counted nor
        // given a slot.
        super.add(res);
        _resourceUse.addResource();
    }
    
    /**
     * Constructs a FCFSResourceDispenser based on the resource configuration file
     * &lt;ResourceDispenserId&gt;.properties located in the given directory.
     * Each property key is a resource id and its value the resource configuration:
     * 	* type=XXXX Resource class used to instantiate the resource.
     * 	* priority=PPP Resource priority. If not specified 0 is considered.
     * 	* other user defined properties passed directly to Resource.config(Object).
     * @param path where configuration files are located
     * @see Resource
     * @see ResourceConfig#fromNameValueString(java.lang.String,java.lang.String)
     */
    public void init(String path) throws IOException
    {
        // Reads <path>/<dispenser id>.properties, with one entry per resource id.
        OrderedProperties op=OrderedProperties.load(new File(path,_resourceDispenserId+".properties").getAbsolutePath());
        String resId=null;
        String resType=null;
        int resPriority;
        Record parameters;
        ArrayList temp=new ArrayList();
        
		try
        {
            for (Iterator it=op.getKeysIterator();it.hasNext();)
            {
                resId=(String)it.next();
                parameters = ResourceConfig.fromNameValueString(resId, op.getProperty(resId));
                parameters.setValue("loggerInstance", _logger);

                resPriority=parameters.getIntValue("priority",0);
                resType=parameters.getString("type");
                
                // creating one object with the given class
                Class resClass=Class.forName(resType);
                Resource res=(Resource)resClass.newInstance();
                res.setDispenserName(_resourceDispenserId);
                res.setId(resId);
                res.config(parameters);
                try
                {
                    // A resource that fails to start is logged and skipped, and the others still
                    // load. A class problem aborts the whole init with IOException.
                    res.start();
                    
					ResourceData rd=new ResourceData(resId,resPriority);
                    temp.add(rd);
                    add(res);
                }
                catch (Exception ex)
                {
                    _logger.error("Resource " + resId + " unable to Start:", ex);
                }
            }
        }
        catch (ClassNotFoundException e1)
        {
            throw new IOException("init::Error reading class:"+resType+" "+e1);
        }
        catch (InstantiationException e2)
        {
            throw new IOException("init::Error instantiating class:"+resType+" "+e2);
        }
        catch (IllegalAccessException e3)
        {
            throw new IOException("init::Error accessing class:"+resType+" "+e3);
        }
        
        // The slot array is only built after every entry was tried. It stays null until then.
        _resourceDataPointer=new ResourceData[temp.size()];
        for (int i=0; i<temp.size(); i++)
            _resourceDataPointer[i]=(ResourceData)temp.get(i);
    }
    
    
    /**
     * Constructs a FCFSResourceDispenser based on the server parameters.
	 * ATENTION: this method is okay if only one type of resource is in question
     * @param params Parameters
	 * 
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.type=XXXX Resource class used to instantiate Resources.
     * @cfg.optional resource.&lt;ResourceDispenserId&gt;.priority=PPP
     * @cfg.optional resource.&lt;ResourceDispenserId&gt;.size=N Number of resources, defaults to 1
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.id Resource Id prefix
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.properties=param1,param2,param3 Resource
     *  configuration
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.param1=value1
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.param2=value2
     * @cfg.required resource.&lt;ResourceDispenserId&gt;.param3=value3
     *
	 * @see Resource
     */
	public void init(Parameters params) throws IOException
	{
		String resId = null, resType=null;
		int resPriority;
		ArrayList temp=new ArrayList();
		
		try
		{
			Record resourceConfigParams = new Record();
			resId = "resource." + _resourceDispenserId;
			
        	resType = params.getString(resId +".type");
			// Priority comes from resource.<id>.priority, then resource.priority, then 0.
			resPriority = params.getInt(resId +".priority",params.getInt("resource.priority", 0));
            resourceConfigParams.setValue("loggerInstance", _logger);

			//Get the custom resource parameters from the main config file
			Vector properties = params.getVector(resId + ".properties");
			for (int i = 0; i < properties.size(); i++) {
				String property = (String)properties.get(i);
				String value = params.getString(resId + "." + property);
				if (value != null)
					resourceConfigParams.setValue(property, value);
			}

			// Ids are the prefix plus an index: prefix "conn" with size 3 gives conn0, conn1 and
			// conn2. All instances share one config Record.
			int size = params.getIntValue(resId + ".size", 1);
			String idx = params.getString(resId + ".id");

			for (int i = 0; i < size; i++)
			{
	            // creating one object with the given class
	            Class resClass=Class.forName(resType);
	            Resource res=(Resource)resClass.newInstance();
	            res.setDispenserName(_resourceDispenserId);
	            res.setId(idx + i);
	            res.config(resourceConfigParams);
	            try
	            {
	                res.start();
	                
					ResourceData rd=new ResourceData(idx + i,resPriority);
	                temp.add(rd);
	                add(res);
	            }
	            catch (Exception ex)
	            {
	                _logger.error("Resource " + resId + " unable to Start:", ex);
	            }
        	}

		}
	    catch (ClassNotFoundException e1)
	    {
	        throw new IOException("init::Error reading class:"+resType+" "+e1);
	    }
	    catch (InstantiationException e2)
	    {
	        throw new IOException("init::Error instantiating class:"+resType+" "+e2);
	    }
	    catch (IllegalAccessException e3)
	    {
	        throw new IOException("init::Error accessing class:"+resType+" "+e3);
	    }
	
	    _resourceDataPointer=new ResourceData[temp.size()];
	    for (int i=0; i<temp.size(); i++)
	        _resourceDataPointer[i]=(ResourceData)temp.get(i);
	}

    /**
     * This method allocates the first available resource in a FCFS basis.
     * <p>
     * If no resource is available:
     * <br>	if milis is 0 - wait
     * <br>	else if milis == -1 - throw exception
     * <br>	else
     * <br>		wait up to milis
     * <br>		if the wait took milis or longer - throw exception
     * <br>		else get resource
     * <p>
     * A waiter is woken up by notifyWaiter when a resource is released.
     */
    public Resource get(int version, long milis) throws ResourceException
    {
		long start=0, end=0;
		// check if version argument has something else besides zero
		if (version!=0) throw new ResourceException(_resourceDispenserId+": resource versioning is not supported by FCFSResourceDispenser.");
        /*
         * get the monitor for this waiter
         */
		Object waiterMonitor=_resourceUse.addWaiter();
		// The caller's monitor is held from the availability check until wait(). notifyWaiter must
		// take the same monitor, so its notify cannot land in between.
		AvailableResource av;
        /*
         * verify if a wait is needed
		 */
        synchronized (waiterMonitor)
		{
	        synchronized(this)
			{
				_resourceUse.addTrying();
            	// Once callers outnumber resources, a newcomer waits even if a slot is free, which
            	// keeps earlier waiters ahead.
            	if (_resourceUse.needToWait())
	                av=new AvailableResource();
         		else
                	av=_resourceUse.available();
			}
            if (!av.isAvailable())
            {
                // there is no resources available
                if (milis == 0)
                {
                    try
					{
                        waiterMonitor.wait();
                    }
                    catch (InterruptedException e)
					{
                        // Every failing exit undoes addTrying and leaves the queue, so the
                        // counters and the waiter list stay balanced.
                        _resourceUse.removeTrying();
                        _resourceUse.removeWaiter(waiterMonitor);
                        throw new ResourceException(_resourceDispenserId.toUpperCase()+" INTERRUPTED ("+_resourceUse+")");
                    }
                }
                else if (milis == -1)
                {
					// no wait wanted
                    _resourceUse.removeTrying();
                    _resourceUse.removeWaiter(waiterMonitor);
                    throw new ResourceException(_resourceDispenserId.toUpperCase()+" NO WAIT ("+_resourceUse+")");                    
                }
                else
                {
					//a definite wait
					start=System.currentTimeMillis();
					try
					{
                        waiterMonitor.wait(milis);
					}
                    catch (InterruptedException e)
					{
                        _resourceUse.removeTrying();
                        _resourceUse.removeWaiter(waiterMonitor);
                        throw new ResourceException(_resourceDispenserId.toUpperCase()+" INTERRUPTED ("+_resourceUse+")");
                    }
					end=System.currentTimeMillis();
					// A wait that used all of milis counts as a timeout. With milis 500, a wake-up
					// after 200 ms goes on, while one at 500 ms throws.
					if (milis<=(end-start))
					{
						_resourceUse.removeTrying();
						_resourceUse.removeWaiter(waiterMonitor);
						throw new ResourceException(_resourceDispenserId.toUpperCase()+" TIMEOUT ("+_resourceUse+")");
					}
                }
                // gets the resource past the wait
				// resource MAY be taken by now...
				av = _resourceUse.available();
				if (!av.isAvailable())
				{
					_resourceUse.removeTrying();
					_resourceUse.removeWaiter(waiterMonitor);
					throw new ResourceException(_resourceDispenserId.toUpperCase()+" NOT AVAILABLE ("+_resourceUse+")");
				}
            }
        }
		Resource res=av.getResource();

        try
        {
            // On failure the slot stays marked in use and is counted as blocked.
            res.checkIdleTime();
        }
        catch (ResourceException e)
        {
            _resourceUse.addBlocked();
            _resourceUse.removeWaiter(waiterMonitor);

            throw new ResourceException(_resourceDispenserId.toUpperCase()+": COULD NOT BE RE-STARTED:"+e);
        }
		_resourceUse.removeWaiter(waiterMonitor);
        return res;
    }
    
    /**
     * <pre>
     * If waiters exists
     * 	wake up waiter
     * 	removeUse
     * 	removeTrying
     * else
     * 	set as available
     * 	removeUse
     * </pre>
     */
    public void release(Resource r)
    {
        ResourceData rd=null;
        
        // Matching is by resource id, and an id with no slot does nothing.
        for (int i=0; i<_resourceDataPointer.length; i++)
        {
            rd=_resourceDataPointer[i];
            if (rd.getId().equals(r.getId()))
            {
                try
                {
                    // The resource is recycled before its slot is offered to the next waiter.
                    r.recycle();             
                    _resourceUse.notifyWaiter(rd);
                    return;
                }
                catch (ResourceException e)
                {
                    Logger.getDefault().warning(_resourceDispenserId+": trying to restart resource...",e);
                    // the resources was in an unstable state
                    try
                    {
						try
						{
                        	// A failed stop is ignored so that start is still attempted. If start
                        	// fails, the slot is never made available again.
                        	r.stop();
						}
						catch (ResourceException e1)
						{
						}
                        r.start();
                        _resourceUse.notifyWaiter(rd);
                    }
                    catch (ResourceException e2)
                    {
                        Logger.getDefault().error(_resourceDispenserId+": COULD NOT START RESOURCE",e2);
                        _resourceUse.addBlocked();
                    }
                }
            }
        }
    }
        
    /**
     * Returns the string representation of this object
     */
    public String toString()
    {
        StringBuffer buffer=new StringBuffer(64);
        buffer.append(getClass().getName()).append("&");
        // T is the number of resources that started.
        buffer.append("T=").append(_resourceDataPointer.length);
        return buffer.toString();
    }
}
