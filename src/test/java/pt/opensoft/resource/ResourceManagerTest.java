/*
 * Exercises ResourceManager's two configuration forms, a folder of properties files and a
 * Parameters object, plus a pool of ThreadResource workers. Each test calls init, borrows with
 * get(pool, timeout) and returns resources with release. stopPools calls stop after every test so
 * that one test's static pools end before the next test calls init.
 */
package pt.opensoft.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

public class ResourceManagerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@After
	public void stopPools() {
		ResourceManager.stop();
	}

	/**
	 * Writes the text as ISO-8859-1 bytes; every text written here is plain ASCII, so the bytes
	 * are the same in any common charset.
	 */
	private static void write(File file, String text) throws Exception {
		Files.write(file.toPath(), text.getBytes("ISO-8859-1"));
	}

	@Test
	public void fileFormLendsTheResourceAndTimesOutWhenBusy() throws Exception {
		File dir = folder.getRoot();
		// maxWaiters=5 lets up to five callers queue on pool T; T.properties gives it one
		// TestResource, t0, whose sleep=10 is passed to that resource.
		write(new File(dir, "ResourceManager.properties"), "T=type=pt.opensoft.resource.LimitedFCFSResourceDispenser&maxWaiters=5\n");
		write(new File(dir, "T.properties"), "t0=type=pt.opensoft.resource.TestResource&sleep=10\n");
		ResourceManager.init(Logger.getDefault(), dir.getPath());

		TestResource r = (TestResource) ResourceManager.get("T", 1000);
		// The expected answer t0:0 begins with the id t0 taken from T.properties.
		assertEquals("t0:0", r.exec());
		long start = System.currentTimeMillis();
		try {
			// While t0 is lent, a 200 ms get must fail only after waiting; the 190 ms floor leaves
			// room for clock granularity.
			ResourceManager.get("T", 200);
			fail("the only resource was lent twice");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("T TIMEOUT"));
			assertTrue(System.currentTimeMillis() - start >= 190);
		}
		ResourceManager.release("T", r);
		// Once t0 is released it is free, so even a timeout of 0 must hand back the same object.
		assertSame(r, ResourceManager.get("T", 0));
		try {
			ResourceManager.get("NONE", 100);
			fail("unknown pool");
		} catch (ResourceException e) {
			assertEquals("resourceDispenser NONE not found", e.getMessage());
		}
	}

	@Test
	public void parametersFormBuildsTheResourcesItNames() throws Exception {
		// resource.manager.use names the pools to build; the resource.P keys give pool P its
		// dispenser, resource type, size 2 and id prefix p, which yields p0 and p1. properties
		// lists the further keys, here sleep, that go to each resource.
		Parameters p = new Parameters();
		p.setValue("resource.manager.use", "P");
		p.setValue("resource.P.dispenser", "pt.opensoft.resource.FCFSResourceDispenser");
		p.setValue("resource.P.type", "pt.opensoft.resource.TestResource");
		p.setValue("resource.P.size", "2");
		p.setValue("resource.P.id", "p");
		p.setValue("resource.P.properties", "sleep");
		p.setValue("resource.P.sleep", "1");
		ResourceManager.init(Logger.getDefault(), p);

		// Two gets empty a pool of two, so the third get times out, and releasing b makes b the
		// only one left to lend.
		TestResource a = (TestResource) ResourceManager.get("P", 100);
		TestResource b = (TestResource) ResourceManager.get("P", 100);
		assertNotSame(a, b);
		assertTrue(a.exec().matches("p[01]:0"));
		try {
			ResourceManager.get("P", 100);
			fail("a third resource out of two");
		} catch (ResourceException e) {
			assertTrue(e.getMessage(), e.getMessage().startsWith("P TIMEOUT"));
		}
		ResourceManager.release("P", b);
		assertSame(b, ResourceManager.get("P", 100));
	}

	/**
	 * Records the data it was given in static fields so the test thread can read it after run;
	 * done must be set to a fresh latch before the worker runs, or run throws
	 * NullPointerException.
	 */
	public static class CountingWorker implements Worker {
		static CountDownLatch done;
		static Object seen;
		private Object data;

		public void setData(Object data) {
			this.data = data;
		}

		public void run() {
			seen = data;
			done.countDown();
		}
	}

	@Test
	public void threadResourceRunsTheWorkerAndReleasesItself() throws Exception {
		File dir = folder.getRoot();
		write(new File(dir, "ResourceManager.properties"), "W=type=pt.opensoft.resource.LimitedFCFSResourceDispenser\n");
		write(new File(dir, "W.properties"), "w0=type=pt.opensoft.resource.ThreadResource\n");
		ResourceManager.init(Logger.getDefault(), dir.getPath());
		Thread.sleep(200); // a work() before the thread waits is lost (ThreadResource's start/notify race)

		CountingWorker.done = new CountDownLatch(1);
		ThreadResource r = (ThreadResource) ResourceManager.get("W", 1000);
		r.work(CountingWorker.class, "dados", "W", Logger.getDefault());
		assertTrue(CountingWorker.done.await(5, TimeUnit.SECONDS));
		assertEquals("dados", CountingWorker.seen);
		// A get of 5000 ms succeeds only after the ThreadResource has put itself back into the
		// pool of one, and it returns that same object.
		assertSame(r, ResourceManager.get("W", 5000));
	}
}
