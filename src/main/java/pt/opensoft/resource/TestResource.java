/*
 * Simulates a slow resource: config reads an optional "sleep" delay in milliseconds, and each exec
 * call waits that long, then returns the id with a call counter.
 */
package pt.opensoft.resource;

import pt.opensoft.field.Record;

public class TestResource extends SimpleResource {
	private long _sleep = 1000;
	private int _called = 0;

	public void start() throws ResourceException {
	}

	public void stop() throws ResourceException {
	}

	public void config(Object ob) {
		Record nv = (Record) ob;
		_sleep = nv.getLongValue("sleep", _sleep);
	}

	public String exec() {
		try {
			Thread.sleep(_sleep);
		} catch (InterruptedException e) {
		}
		// The counter is post-incremented, so the first call returns "id:0", the next "id:1".
		return (_id + ":" + _called++);
	}

	public void recycle() throws ResourceException {
	}

}
