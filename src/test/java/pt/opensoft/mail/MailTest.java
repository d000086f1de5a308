package pt.opensoft.mail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Stack;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.io.ClasspathResourceFactory;
import pt.opensoft.io.ResourceLoader;
import pt.opensoft.logging.Handler;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.logging.MailHandler;
import pt.opensoft.util.DateTime;

/**
 * E-mails enviados ao SMTPServer do projecto, em 127.0.0.1 e numa porta livre; o que o servidor recebe é
 * lido do seu log. O teste do net send precisa de stubs/bin no PATH (o .ci/run põe-no).
 */
public class MailTest {

	private static final String HOST = "127.0.0.1";
	/**
	 * Synchronized because server threads add to the list while the test thread reads it.
	 */
	private static final List<String> LOG = Collections.synchronizedList(new ArrayList<String>());
	private static Logger oldDefault;
	private static int fakePort;
	private static int netSendPort;

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServers() throws Exception {
		ResourceLoader.addResourceFactory(new ClasspathResourceFactory());
		oldDefault = Logger.getDefault();
		Handler capture = new Handler() {
			public void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
				LOG.add(String.valueOf(msg));
			}
		};
		// Installed before the servers start, so their "started on" messages land in LOG.
		Logger.setDefault(new Logger("teste", Level.INFO, capture) {});
		fakePort = start(FakeSMTPServerHandler.class);
		netSendPort = start(NetSendSMTPServerHandler.class);
	}

	private static int start(Class handler) throws Exception {
		// The free port is released here so that SMTPServer can bind it.
		ServerSocket free = new ServerSocket(0);
		int port = free.getLocalPort();
		free.close();
		SMTPServer server = new SMTPServer(HOST, port, handler.getName());
		// A daemon thread, so the JVM can exit although restore never stops the servers.
		server.setDaemon(true);
		server.start();
		// Waits up to 50 × 100 ms = 5 s for the start message, and returns the port even if the
		// message never appears.
		for (int i = 0; i < 50 && !started(port); i++) {
			Thread.sleep(100);
		}
		return port;
	}

	private static boolean started(int port) {
		// Iterating a synchronizedList requires holding its lock by hand.
		synchronized (LOG) {
			for (String line : LOG) {
				// Matching the ending ":" + port tells the two servers' start lines apart.
				if (line.startsWith("started on ") && line.endsWith(":" + port)) {
					return true;
				}
			}
		}
		return false;
	}

	@AfterClass
	public static void restore() {
		Logger.setDefault(oldDefault);
		System.clearProperty("mail.smtp.port");
	}

	@Before
	public void clearLog() {
		// Cleared before each test, so the assertions see only that test's SMTP traffic.
		LOG.clear();
		System.setProperty("mail.smtp.port", String.valueOf(fakePort));
	}

	@Test
	public void sendEmailAndTemplateArriveWithSubjectRecipientsAndTags() throws Exception {
		// The envelope recipient, the Subject header and the body each show up as a separate
		// "[RCVD]" log line.
		assertTrue(EmailUtil.sendEmail(HOST, "a@mail.example", "A", "b@mail.example", "B", "Aviso", "Texto simples", Logger.getDefault()));
		assertTrue(LOG.contains("[RCVD] RCPT TO:<b@mail.example>"));
		assertTrue(LOG.contains("[RCVD] Subject: Aviso"));
		assertTrue(LOG.contains("[RCVD] Texto simples"));

		LOG.clear();
		File footer = folder.newFile("rodape.txt");
		Files.write(footer.toPath(), "-- rodape".getBytes("ISO-8859-1"));
		Map<String, String> context = new HashMap<String, String>();
		// The keys include the ${...}$ markers. Filled in, they give the subject "[ERROR] falhou"
		// and the body line "Registo ERROR em pc9: falhou".
		context.put("${LEVEL}$", "ERROR");
		context.put("${MSG}$", "falhou");
		context.put("${IP_ADDR}$", "pc9");
		assertTrue(EmailUtil.sendEmailWithTemplate(HOST, "x@mail.example;y@mail.example", "teste", "mailTemplate_", footer,
				context, Logger.getDefault()));
		assertTrue(LOG.contains("[RCVD] From: Alarmes <alarmes@mail.example>"));
		assertTrue(LOG.contains("[RCVD] Reply-To: suporte@mail.example"));
		assertTrue(LOG.contains("[RCVD] To: x@mail.example, y@mail.example"));
		assertTrue(LOG.contains("[RCVD] Subject: [ERROR] falhou"));
		assertTrue(LOG.contains("[RCVD] Registo ERROR em pc9: falhou"));
		assertTrue(LOG.contains("[RCVD] -- rodape"));
	}

	@Test
	public void mailHandlerMailsEachRecordAtTheLoggerLevel() throws Exception {
		Template template = TemplateFactory.instance().getEmailTemplate("teste");
		// At WARNING the two errors pass and the info is dropped, so exactly two DATA commands
		// reach the server.
		Logger logger = new Logger("app", Level.WARNING, new MailHandler(template, HOST, "ops@mail.example")) {};
		logger.error("disco cheio");
		logger.info("tudo bem");
		logger.error("rede em baixo");

		assertEquals(2, Collections.frequency(LOG, "[RCVD] DATA"));
		assertTrue(LOG.contains("[RCVD] Subject: [ERROR] disco cheio"));
		assertTrue(LOG.contains("[RCVD] Subject: [ERROR] rede em baixo"));
		assertFalse(LOG.toString().contains("tudo bem"));
	}

	@Test
	public void netSendHandlerRunsNetSendForTheRecipientComputer() {
		// Only this test uses the net send server; clearLog sets the port back before the next
		// test.
		System.setProperty("mail.smtp.port", String.valueOf(netSendPort));
		assertTrue("stubs/bin/net must be on the PATH: " + LOG, EmailUtil.sendEmail(HOST, "alarmes@mail.example", "Alarmes",
				"pc1@rede.example", null, "Disco cheio", "O disco C: esta cheio", Logger.getDefault()));
		String sent = null;
		// Keeps the last matching line if there are several.
		for (String line : LOG) {
			if (line.startsWith("net send to pc1:")) {
				sent = line;
			}
		}
		assertTrue(String.valueOf(LOG), sent != null);
		assertTrue(sent, sent.contains("From: Alarmes <alarmes@mail.example>"));
		assertTrue(sent, sent.contains("Subject: Disco cheio"));
		assertTrue(sent, sent.endsWith("O disco C: esta cheio"));
		// The text handed to net send carries From, Subject and the body, but no MIME-Version
		// header.
		assertFalse("a header in the message: " + sent, sent.contains("MIME-Version"));
	}

	@Test
	public void isValid() {
		assertTrue(EmailUtil.isValid("ana.silva@mail.example"));
		assertFalse(EmailUtil.isValid("ana.silva@"));
	}
}
