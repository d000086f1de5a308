/*
 * Drives DaemonManager from Parameters. The first test sends every log message to LOG, starts the
 * SMTP server, creates a one-resource pool "T" and schedules two daemons that poll every second.
 * It waits until Contador has run three times, stops the daemons, and checks their status, that no
 * run happens after the stop, and the log lines from the daemons and from the mail the server
 * received. The second test only checks the computed start time. restore puts back the shared
 * static state after each test.
 */
package pt.opensoft.daemon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Stack;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;

import pt.opensoft.logging.Handler;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.mail.FakeSMTPServerHandler;
import pt.opensoft.mail.SMTPServer;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.resource.TestResource;
import pt.opensoft.trx.TransactionTest;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Parameters;

/**
 * DaemonManager scheduling daemons from Parameters every second; the mail of an aborted run goes to the project's
 * SMTPServer on a free port of 127.0.0.1, whose log (like the daemons') is read from the default logger.
 */
public class DaemonManagerTest {

	/**
	 * LOG is static because the handler publishes from daemon and server threads. It is never
	 * cleared, so lines from earlier tests stay in it.
	 */
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

	/** Uses the pool's TestResource on each run; its second run fails. */
	public static class Contador extends ResourceDaemon {
		/**
		 * The manager only gets this class's name, so the test holds no instance. The counter is
		 * therefore static and atomic, and it is read across threads.
		 */
		static final AtomicInteger RUNS = new AtomicInteger();

		public Contador() {
			// "Contador" is the name that getDaemon looks up below, and "T" is the pool configured
			// through the resource.T.* parameters.
			super("Contador", "T", 1000);
		}

		protected void execute(Resource resource) throws Exception {
			((TestResource) resource).exec();
			// Only the second run throws. Runs 1 and 3 succeed, so a third run shows that the
			// daemon kept polling after a failure, and the failure produces the ABORTED line and
			// the mail checked at the end.
			if (RUNS.incrementAndGet() == 2) {
				throw new Exception("segunda corrida falhou");
			}
		}
	}

	/**
	 * The default logger is captured when the test instance is built, before the test replaces it,
	 * so restore can put it back.
	 */
	private Logger oldDefault = Logger.getDefault();

	@After
	public void restore() {
		// This stops the pool set up by ResourceManager.init and removes the port property, so
		// neither carries over into later tests.
		ResourceManager.stop();
		Logger.setDefault(oldDefault);
		System.clearProperty("mail.smtp.port");
	}

	@Test
	public void scheduledDaemonsRunStopOnRequestAndMailTheAbortedRun() throws Exception {
		// The handler writes "level stack msg", which is the shape the logged() patterns match,
		// for example "INFO [DAEMON, GCDaemon] Freed: ".
		Logger.setDefault(new Logger("teste", Level.INFO, new Handler() {
			public void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
				LOG.add(level + " " + stack + " " + msg);
			}
		}) {
		});
		// Binding to port 0 lets the OS pick a free port. The socket is closed right away so that
		// the SMTP server can bind to that port.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SMTPServer smtp = new SMTPServer("127.0.0.1", port, FakeSMTPServerHandler.class.getName());
		// As a daemon thread, the server does not keep the JVM alive, because it is never stopped.
		smtp.setDaemon(true);
		smtp.start();
		TransactionTest.waitFor(port);
		// mail.smtp.port is the standard JavaMail property, so the mail sent by the daemons
		// reaches this server.
		System.setProperty("mail.smtp.port", String.valueOf(port));

		Parameters p = new Parameters();
		// Pool "T" holds one TestResource handed out first-come-first-served, and its "sleep"
		// property is set to 1.
		p.setValue("resource.manager.use", "T");
		p.setValue("resource.T.dispenser", "pt.opensoft.resource.FCFSResourceDispenser");
		p.setValue("resource.T.type", "pt.opensoft.resource.TestResource");
		p.setValue("resource.T.size", "1");
		p.setValue("resource.T.properties", "sleep");
		p.setValue("resource.T.sleep", "1");
		ResourceManager.init(Logger.getDefault(), p);

		p.setValue("daemon.gc.class", GCDaemon.class.getName());
		// A delay of 00:00:00 with a polling of 00:00:01 makes each daemon start at once and
		// repeat every second.
		p.setValue("daemon.gc.delay", "00:00:00");
		p.setValue("daemon.gc.polling", "00:00:01");
		p.setValue("daemon.contador.class", Contador.class.getName());
		p.setValue("daemon.contador.delay", "00:00:00");
		p.setValue("daemon.contador.polling", "00:00:01");
		// Two recipients are separated by ';', and the server must receive the second one too.
		p.setValue("daemon.contador.mailsTo", "ops@mail.example;dev@mail.example");
		p.setValue("daemons.mailSmtp", "127.0.0.1");
		p.setValue("daemons.mailFrom", "daemons@mail.example");
		p.setValue("daemons.startup", "gc,contador");
		DaemonManager manager = new DaemonManager();
		manager.schedule(p);

		// This waits at most 100 × 50 ms = 5 s for the third run.
		for (int i = 0; i < 100 && Contador.RUNS.get() < 3; i++) {
			Thread.sleep(50);
		}
		manager.stopDaemons();
		int runs = Contador.RUNS.get();
		assertTrue(runs >= 3);
		assertNotNull(manager.getDaemon("GCDaemon").getLastRunTime());
		assertEquals(Daemon.CANCELED, manager.getDaemon("Contador").getStatus());
		assertEquals(Daemon.CANCELED, manager.getDaemon("GCDaemon").getStatus());
		// 1.2 s is longer than one 1-second polling period, so an unchanged count shows that no
		// run started after stopDaemons.
		Thread.sleep(1200);
		assertEquals(runs, Contador.RUNS.get());

		assertTrue(logged("INFO [DAEMON, GCDaemon] Freed: "));
		assertTrue(logged("ERROR [DAEMON, Contador] ABORTED"));
		// These "[RCVD]" lines are what the fake server logs for the mail of the aborted run.
		// "=09" is the quoted-printable form of the tab before a stack-trace line.
		assertTrue(logged("[RCVD] RCPT TO:<dev@mail.example>"));
		assertTrue(logged("[RCVD] Subject: Contador Exception: segunda corrida falhou"));
		assertTrue(logged("[RCVD] =09java.lang.Exception: segunda corrida falhou"));
	}

	@Test
	public void aStartHourAlreadyPassedWaitsOnePollingPeriod() throws Exception {
		Parameters p = new Parameters();
		p.setValue("daemon.gc.class", GCDaemon.class.getName());
		// The start hour 00:00:00 has already passed today. With a polling of one hour, the
		// expected start is today at 01:00:00, one polling period after it.
		p.setValue("daemon.gc.startAt", "00:00:00");
		p.setValue("daemon.gc.polling", "01:00:00");
		DaemonManager manager = new DaemonManager();
		manager.schedule(p);
		DateTime startAt = manager.getDaemon("GCDaemon").getStartAt();
		assertEquals(new DateTime().formatDate() + " 01:00:00", startAt.formatDateTime());
	}

	private static boolean logged(String part) {
		// A synchronizedList has to be locked by hand while it is iterated, because appends from
		// other threads could otherwise break the loop.
		synchronized (LOG) {
			for (String line : LOG) {
				if (line.contains(part)) {
					return true;
				}
			}
		}
		return false;
	}
}
