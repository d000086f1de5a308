package pt.opensoft.resource;

import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;

/**
 * This class provides a ThreadResource that can be used to run
 * Worker objects. The Worker object provides the <code>run()</code>
 * method to be executed by the thread resource.
 */

public class ThreadResource extends SimpleResource implements Runnable {

	/**
	 * This class keeps its own id and debug fields. setId, getId, config and run use these, not
	 * the inherited ones.
	 */
	protected String id;
	private boolean debug;

	private Thread thread;
	private Class workerClass;
	private Object data;
	private String resourceName;
	private boolean run;
	private boolean pending;
	private Logger log;

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#setId(java.lang.String)
	 */
	public void setId(String id) {
		this.id = id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#getId()
	 */
	public String getId() {
		return id;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#start()
	 */
	public void start() throws ResourceException {
		// One dedicated thread per resource. run must be true before start, or the loop would exit
		// at once.
		thread = new Thread(this);
		run = true;
		thread.start();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#stop()
	 */
	public void stop() throws ResourceException {
		synchronized (this) {
			run = false;
			// Wakes the thread so it sees run is false and leaves. A Worker already running
			// finishes first, because run holds this monitor.
			this.notify();
		}
	}

	/**
	 * Run the worker information in the specified thread resource
	 *
	 * @param workerClass the class of the worker to be executed
	 * @param data the data to be given to worker
	 * @param resourceName the name of dispenser for release later
	 * @param logger specific logger for this work
	 */
	public synchronized void work(Class workerClass, Object data, String resourceName, Logger logger) throws Exception {
		this.workerClass = workerClass;
		this.data = data;
		this.resourceName = resourceName;
		this.log = logger;
		this.pending = true;
		// pending stays true until the thread takes it, so a call made before the thread starts
		// waiting is not lost.
		this.notify();
	}

	/**
	 * Implements the code to be run has an independent thread.
	 * If any type of worker throws an exception within <code>run()</code>
	 * method an error message is logged but the thread keeps on working.<br>
	 * To release a thread its <code>release()</code> method should be used. 
	 * 
	 */
	public synchronized void run() {
		long start = 0, end = 0;
		// The loop holds this object's monitor. wait() releases it, but while a Worker runs,
		// work() and stop() block until it returns.
		while (run) {
			try {
				// Re-checks both flags after every wakeup, so a spurious wakeup goes back to
				// waiting.
				while (run && !pending)
					wait();
				pending = false;
				// A stop wins over a pending job, and the job is dropped.
				if (!run)
					break;

				if (debug)
					start = System.currentTimeMillis();
				// Each job gets a new Worker instance of the class passed to work().
				Worker worker = (Worker) workerClass.newInstance();
				worker.setData(data);
				worker.run();

			} catch (Throwable t) {
				log.error(t);
			} finally {
				// The thread returns itself to its pool only while still running, even after a
				// failed job. After stop it is not released.
				if (run) {
					if (debug) {
						end = System.currentTimeMillis();
						log.info("ThreadResource " + id + " " + (end - start));
					}
					ResourceManager.release(resourceName, this);
				}
			}

		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#recycle()
	 */
	public void recycle() throws ResourceException {
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see pt.opensoft.resource.Resource#config(java.lang.Object)
	 */
	public void config(Object ob) {
		Record nv = (Record) ob;
		String debug;
		// Only "true", in any case, turns debug on. Other values leave it unchanged.
		if ((debug = (String) nv.getValue("debug")) != null) {
			if (debug.equalsIgnoreCase("true"))
				this.debug = true;
		}
	}

}
