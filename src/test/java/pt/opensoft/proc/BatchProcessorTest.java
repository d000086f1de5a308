/*
 * Runs BatchProcessor over Processo and checks the final status, the XML messages
 * SentryServerStandIn receives, and the mail sent when the process fails. Each test gets a fresh
 * setup: a default Logger that records messages into LOG, an SMTPServer with FakeSMTPServerHandler
 * on a free port (with mail.smtp.port pointing at it), and the Parameters that Processo hands to
 * BatchProcessor. Those parameters name the application, the message server URL, the mail
 * recipient and the resource "t". stop restores the previous default logger and clears the port
 * property.
 */
package pt.opensoft.proc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pt.opensoft.logging.Handler;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.mail.FakeSMTPServerHandler;
import pt.opensoft.mail.SMTPServer;
import pt.opensoft.resource.TestResource;
import pt.opensoft.trx.TransactionTest;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Parameters;
import stubs.sentry.SentryServerStandIn;

/**
 * BatchProcessor reporting to the Sentry stand-in and mailing to the project's SMTPServer, both on free ports of
 * 127.0.0.1; the mail the server gets is read from the default logger.
 */
public class BatchProcessorTest {

	/**
	 * Collects messages from the replaced default logger, including the SMTP server's "[RCVD]"
	 * lines.
	 */
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());

	/** Runs the TestResource "t"; fails when told to. */
	static class Processo implements IBatchProcessor {
		final Parameters parameters = new Parameters();
		boolean falha;
		String resultado;

		public Parameters getProcessosParameters() {
			return parameters;
		}

		public String[] getResourcesNames() {
			return new String[] { "t" };
		}

		public void process(Map resources, Logger logger) throws Exception {
			// resultado is set before the throw, so a failing run still reports what the resource
			// returned.
			resultado = ((TestResource) resources.get("t")).exec();
			if (falha) {
				throw new IllegalStateException("sem dados");
			}
		}

		public SentryServerMessage getSentryServerMessage() {
			SentryServerMessage message = new SentryServerMessage();
			// Appears in the final message as <Key>Resultado</Key>…<Detail>, followed by
			// resultado.
			message.addInfo("Resultado", "O que o recurso deu", false, resultado);
			return message;
		}
	}

	/**
	 * Captured when the instance is built; JUnit builds a new instance for each test.
	 */
	private final Logger oldDefault = Logger.getDefault();
	private final SentryServerStandIn sentry = new SentryServerStandIn();
	private final Processo processo = new Processo();

	@Before
	public void start() throws Exception {
		Logger.setDefault(new Logger("teste", Level.INFO, new Handler() {
			public void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
				LOG.add(String.valueOf(msg));
			}
		}) {
		});
		ServerSocket free = new ServerSocket(0);
		int smtpPort = free.getLocalPort();
		free.close();
		SMTPServer smtp = new SMTPServer("127.0.0.1", smtpPort, FakeSMTPServerHandler.class.getName());
		smtp.setDaemon(true);
		smtp.start();
		// Waits until the SMTP server accepts connections before the property points mail at it.
		TransactionTest.waitFor(smtpPort);
		System.setProperty("mail.smtp.port", String.valueOf(smtpPort));

		Parameters p = processo.parameters;
		p.setValue("application.name", "TESTE");
		// sentry.start(0) binds a free port and returns it, and the port goes into the URL.
		p.setValue("process.*.sentry.server.url", "http://127.0.0.1:" + sentry.start(0) + "/sentry");
		p.setValue("sentry.server.username", "batch");
		p.setValue("process.*.mailsTo", "ops@mail.example");
		p.setValue("mail.smtp.server", "127.0.0.1");
		p.setValue("resource.t.type", TestResource.class.getName());
		// Resource "t" is built from TestResource and given the single property "sleep" = 1.
		p.setValue("resource.t.properties", "sleep");
		p.setValue("resource.t.sleep", "1");
	}

	@After
	public void stop() {
		sentry.stop();
		Logger.setDefault(oldDefault);
		System.clearProperty("mail.smtp.port");
	}

	@Test
	public void finishedRunIsReportedToTheSentryServer() throws Exception {
		BatchProcessor batch = new BatchProcessor("Processo");
		batch.run(processo);

		assertEquals(BatchProcessor.FINISHED, batch.getStatus());
		assertEquals("t:0", processo.resultado);
		List<String> messages = sentry.getMensagens();
		// Two messages: STARTED first, then FINISHED carrying ExecNumber 1 and the Resultado
		// entry.
		assertEquals(2, messages.size());
		assertTrue(messages.get(0), messages.get(0).startsWith("<SentryServerMessage><AppName>TESTE</AppName><ProcessName>Processo</ProcessName><Status>STARTED</Status>"));
		assertTrue(messages.get(1), messages.get(1).contains("<ExecNumber>1</ExecNumber>"));
		assertTrue(messages.get(1), messages.get(1).contains("<Status>FINISHED</Status>"));
		assertTrue(messages.get(1), messages.get(1).contains("<Key>Resultado</Key><Description>O que o recurso deu</Description><AggregateOnDigest>false</AggregateOnDigest><Detail>t:0</Detail>"));
		assertTrue(LOG.contains("Execution 1"));
	}

	@Test
	public void failingProcessEndsAbortedWithAMail() throws Exception {
		processo.falha = true;
		BatchProcessor batch = new BatchProcessor("Processo");
		batch.run(processo);

		assertEquals(BatchProcessor.ABORTED, batch.getStatus());
		String last = sentry.getMensagens().get(1);
		assertTrue(last, last.contains("<Status>ABORTED</Status>"));
		// The detail begins with the exception's toString.
		assertTrue(last, last.contains("<Detail>java.lang.IllegalStateException: sem dados"));
		assertTrue(LOG.contains("[RCVD] From: Processo <batch.sender@mail.example>"));
		assertTrue(LOG.contains("[RCVD] Subject: Processo Exception: sem dados"));
		// "=09" is a quoted-printable tab, so the mail body has the exception on a tab-indented
		// line.
		assertTrue(LOG.contains("[RCVD] =09java.lang.IllegalStateException: sem dados"));
	}
}
