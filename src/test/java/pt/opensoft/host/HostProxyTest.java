/*
 * Starts HostProxyTestServer instances in this JVM, each serving canned response files from a
 * temporary folder, and drives them through HostProxyImpl and through pooled resources built by
 * ResourceManager. Ports of started servers are recorded so each test's servers are stopped
 * afterwards. Responses are fixed-width strings: a four-character id, a two-digit version, a
 * four-digit length and then the data. A relay to a port where nothing listens, and a server that
 * never replies, cover the two failure paths.
 */
package pt.opensoft.host;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.tools.HostProxyTestServer;

/**
 * HostProxyImpl and the host pools against HostProxyTestServer running in this JVM on free ports of 127.0.0.1.
 */
public class HostProxyTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Kept index-aligned with servers: entry i is the port of server i, used to wake its accept
	 * loop on stop.
	 */
	private final List<Integer> ports = new ArrayList<Integer>();
	private final List<HostProxyTestServer> servers = new ArrayList<HostProxyTestServer>();

	/** Routes "A..." requests to server "a" and the others to "b". */
	public static class FirstLetterDispatcher implements HostDispatcher {
		public String getServerId(String request) {
			return request.startsWith("A") ? "a" : "b";
		}
	}

	/**
	 * Binding port 0 lets the system pick a free port, which is released at once so the server can
	 * bind it.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/**
	 * Each response file is named after the first six characters of its content, e.g.
	 * "A102010009007NÃO HÁ" goes to "A10201.txt", written in the platform charset.
	 */
	private File dir(String name, String... files) throws Exception {
		File dir = tmp.newFolder(name);
		for (String content : files) {
			Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, content.substring(0, 6) + ".txt")),
					Charset.defaultCharset());
			w.write(content);
			w.close();
		}
		return dir;
	}

	/** Starts a server answering from dir and relaying the rest to a port where nothing listens. */
	private int startServer(File dir) throws Exception {
		int port = freePort();
		HostProxyTestServer server = new HostProxyTestServer("127.0.0.1", port, dir, Logger.getDefault(), true,
				"127.0.0.1", freePort());
		server.start();
		servers.add(server);
		ports.add(port);
		// Polls for up to 100 tries of 50 ms, about five seconds, until a connection succeeds.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return port;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
		fail("server did not start on " + port);
		return port;
	}

	@After
	public void stopServers() throws Exception {
		for (int i = 0; i < servers.size(); i++) {
			servers.get(i).stop();
			new Socket("127.0.0.1", ports.get(i)).close(); // accept() only sees the flag after one more connection
		}
	}

	@Test
	public void sendGetsTheResponseFileBack() throws Exception {
		int port = startServer(dir("r", "A102010009007NÃO HÁ"));
		HostProxyImpl proxy = new HostProxyImpl("127.0.0.1", port, 5000);

		HostResponseImpl res = new HostResponseImpl("A102", 1, 0);
		// "A102010009007NÃO HÁ" splits into id A102, version 01, length 0009 and the nine
		// characters "007NÃO HÁ"; send returns 7, matching the leading "007".
		assertEquals(7, proxy.send(new HostRequestImpl("A002", 1, 0), res));
		assertEquals("A102", res.getId());
		assertEquals(1, res.getVersion());
		assertEquals(9, res.getLength());
		// The string overload sends "A002010000" (id, version 01, length 0) and returns the raw
		// response text.
		assertEquals("A102010009007NÃO HÁ", proxy.send("A002010000"));
	}

	@Test
	public void missingResponseFileRelaysAndFails() throws Exception {
		// With no response files, the server relays to the dead port and the proxy turns the
		// failure into HostUnavailableSystemException.
		int port = startServer(dir("r"));
		try {
			new HostProxyImpl("127.0.0.1", port, 5000).send(new HostRequestImpl("A002", 1, 0),
					new HostResponseImpl("A102", 1, 0));
			fail();
		} catch (HostUnavailableSystemException e) {
			assertEquals("SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!", e.getMessage());
		}
	}

	@Test
	public void silentServerTimesOut() throws Exception {
		// Accepts connections into its backlog but never answers, so the 300 ms proxy timeout must
		// fire.
		ServerSocket silent = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"));
		try {
			new HostProxyImpl("127.0.0.1", silent.getLocalPort(), 300).send("A002010000");
			fail();
		} catch (HostUnavailableSystemException e) {
			assertTrue(e.getMessage(), e.getMessage().endsWith("TIMEOUT!"));
		} finally {
			silent.close();
		}
	}

	@Test
	public void pooledProxiesSendThroughTheirServers() throws Exception {
		int one = startServer(dir("one", "A102010003000"));
		int a = startServer(dir("a", "A102010003001"));
		int b = startServer(dir("b", "B102010003002"));
		File conf = tmp.newFolder("conf");
		// Declares two pools, "host" and "multi", each handed out first-come first-served.
		write(conf, "ResourceManager.properties", "host=type=pt.opensoft.resource.FCFSResourceDispenser\n"
				+ "multi=type=pt.opensoft.resource.FCFSResourceDispenser\n");
		write(conf, "host.properties", "h1=type=pt.opensoft.host.HostProxyResource&hostname=127.0.0.1&port=" + one
				+ "&timeout=5000&threshold=1000\n");
		// Per-server settings carry the server id as a suffix (".a", ".b"); the dispatcher class
		// picks which server gets each request.
		write(conf, "multi.properties", "m1=type=pt.opensoft.host.MultipleHostProxyResource&servers=a,b"
				+ "&hostname.a=127.0.0.1&port.a=" + a + "&timeout.a=5000&hostname.b=127.0.0.1&port.b=" + b
				+ "&timeout.b=5000&dispatcher=" + FirstLetterDispatcher.class.getName() + "\n");
		ResourceManager.init(Logger.getDefault(), conf.getPath());
		try {
			HostProxyResource host = (HostProxyResource) ResourceManager.get("host", 1000);
			// "A102010003000" has length 3 and data "000", so 0 comes back.
			assertEquals(0, host.getHostProxy().send(new HostRequestImpl("A002", 1, 0), new HostResponseImpl("A102", 1, 0)));
			ResourceManager.release("host", host);

			HostProxyResource multi = (HostProxyResource) ResourceManager.get("multi", 1000);
			HostProxy proxy = multi.getHostProxy();
			// "A002" starts with A and goes to server "a" (data "001", giving 1); "B002" goes to
			// server "b" (data "002", giving 2).
			assertEquals(1, proxy.send(new HostRequestImpl("A002", 1, 0), new HostResponseImpl("A102", 1, 0)));
			assertEquals(2, proxy.send(new HostRequestImpl("B002", 1, 0), new HostResponseImpl("B102", 1, 0)));
			ResourceManager.release("multi", multi);
		} finally {
			// Stops the resource manager even when an assertion fails, so pooled proxies do not
			// outlive the test.
			ResourceManager.stop();
		}
	}

	/**
	 * Writes the configuration files in ISO-8859-1, the encoding java.util.Properties uses when
	 * loading from a byte stream.
	 */
	private static void write(File dir, String name, String text) throws Exception {
		Writer w = new OutputStreamWriter(new FileOutputStream(new File(dir, name)), "ISO-8859-1");
		w.write(text);
		w.close();
	}
}
