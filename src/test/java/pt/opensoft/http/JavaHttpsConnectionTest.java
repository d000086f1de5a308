/*
 * Starts a local HTTPS server that demands a client certificate, then checks that
 * JavaHttpsConnection can POST to it with a client key store and fails without one. startServer
 * uses the JDK keytool to build four PKCS12 stores in a temporary folder: a server key pair, a
 * client key pair, and two trust stores that each hold the other side's exported certificate. The
 * server's SSL context presents the server key and trusts only the client certificate, and
 * connection() gives the client the opposite pair. The /eco handler answers with the method, the
 * request body and the peer certificate's name, so one string shows both what was sent and who
 * sent it. The JVM-wide default HTTPS socket factory is saved after start-up and put back in
 * stopServer.
 */
package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URL;
import java.security.KeyStore;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManagerFactory;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;

/**
 * POST com certificado de cliente a um servidor HTTPS local que o exige; as stores são feitas pelo keytool.
 */
public class JavaHttpsConnectionTest {

	/**
	 * No -keypass is ever given to keytool, so each key's password is this store password; the
	 * KeyManagerFactory below relies on the two being equal.
	 */
	private static final String PASS = "segredo";

	/**
	 * A class rule, so the folder and the stores in it last as long as the static server, across
	 * both tests.
	 */
	@ClassRule
	public static TemporaryFolder folder = new TemporaryFolder();

	private static HttpsServer server;
	private static SSLSocketFactory defaultFactory;
	private static URL url;

	@BeforeClass
	public static void startServer() throws Exception {
		keytool("-genkeypair", "-alias", "servidor", "-keyalg", "RSA", "-dname", "CN=localhost", "-ext", "SAN=ip:127.0.0.1",
				"-validity", "2", "-keystore", store("servidor"));
		keytool("-genkeypair", "-alias", "cliente", "-keyalg", "RSA", "-dname", "CN=contribuinte", "-validity", "2",
				"-keystore", store("cliente"));
		// Exporting each self-signed certificate and importing it into the other side's trust
		// store gives mutual trust without any CA; -noprompt stops keytool from asking for
		// confirmation.
		keytool("-exportcert", "-alias", "servidor", "-keystore", store("servidor"), "-file", store("servidor.cer"));
		keytool("-importcert", "-noprompt", "-alias", "servidor", "-file", store("servidor.cer"), "-keystore", store("confia-cliente"));
		keytool("-exportcert", "-alias", "cliente", "-keystore", store("cliente"), "-file", store("cliente.cer"));
		keytool("-importcert", "-noprompt", "-alias", "cliente", "-file", store("cliente.cer"), "-keystore", store("confia-servidor"));

		// On the server side, the context presents its own key pair and trusts only the client
		// certificate.
		KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509");
		kmf.init(load("servidor"), PASS.toCharArray());
		TrustManagerFactory tmf = TrustManagerFactory.getInstance("SunX509");
		tmf.init(load("confia-servidor"));
		final SSLContext ctx = SSLContext.getInstance("TLS");
		ctx.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);

		// Port 0 lets the OS pick a free port, which getAddress() reads back when the URL is
		// built.
		server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.setHttpsConfigurator(new HttpsConfigurator(ctx) {
			public void configure(HttpsParameters params) {
				// needClientAuth makes the handshake fail when the client presents no certificate,
				// and theServerRefusesAClientWithoutCertificate depends on that.
				SSLParameters ssl = ctx.getDefaultSSLParameters();
				ssl.setNeedClientAuth(true);
				params.setSSLParameters(ssl);
			}
		});
		server.createContext("/eco", ex -> {
			// The peer principal is the subject of the client certificate, "CN=contribuinte", so
			// the echo names the caller.
			String who = ((HttpsExchange) ex).getSSLSession().getPeerPrincipal().getName();
			// For the first test the body becomes "POST nif=501413197 CN=contribuinte": method,
			// form body and peer name joined by single spaces. ISO-8859-1 keeps one byte per
			// character, so body.length is the exact Content-Length.
			byte[] body = (ex.getRequestMethod() + " " + read(ex.getRequestBody()) + " " + who).getBytes("ISO-8859-1");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		url = new URL("https://127.0.0.1:" + server.getAddress().getPort() + "/eco");
		// Saved so stopServer can put back the process-wide default.
		defaultFactory = HttpsURLConnection.getDefaultSSLSocketFactory();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		HttpsURLConnection.setDefaultSSLSocketFactory(defaultFactory);
	}

	@Test
	public void postsWithTheClientCertificate() throws Exception {
		JavaHttpsConnection conn = connection();
		// connection() supplies only the trust store; the client certificate that the server
		// requires is added here.
		conn.setKeyStore(store("cliente"), PASS, "PKCS12");
		HttpResponse response = conn.send();
		assertEquals(200, response.getStatus());
		assertEquals("POST nif=501413197 CN=contribuinte", response.getBody());
	}

	@Test
	public void theServerRefusesAClientWithoutCertificate() throws Exception {
		// Without setKeyStore the server refuses the handshake, and the failure shows up as an
		// IOException, of which SSLException is a subtype.
		try {
			connection().send();
			fail("o servidor exige certificado de cliente");
		} catch (IOException e) {
			// esperado
		}
	}

	/**
	 * Shared client setup: it trusts the server's self-signed certificate through "confia-cliente"
	 * and sends one form parameter by POST.
	 */
	private static JavaHttpsConnection connection() throws IOException {
		JavaHttpsConnection conn = new JavaHttpsConnection(url);
		conn.setAlgorithm("SunX509");
		conn.setSSLProtocol("TLS");
		conn.setTrustStore(store("confia-cliente"), PASS, "PKCS12");
		conn.setMethod(HttpConnection.POST);
		conn.setTimeout(20000);
		conn.addParameter("nif", "501413197");
		return conn;
	}

	private static String store(String name) {
		return new File(folder.getRoot(), name).getPath();
	}

	private static KeyStore load(String name) throws Exception {
		KeyStore ks = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(store(name))) {
			ks.load(in, PASS.toCharArray());
		}
		return ks;
	}

	/**
	 * Runs keytool from java.home, so nothing is needed on the PATH. The array is args.length + 5
	 * long: one slot for the program and four for the store type and password, which are appended
	 * to every call.
	 */
	private static void keytool(String... args) throws Exception {
		String[] cmd = new String[args.length + 5];
		cmd[0] = new File(System.getProperty("java.home"), "bin/keytool").getPath();
		System.arraycopy(args, 0, cmd, 1, args.length);
		System.arraycopy(new String[] { "-storetype", "PKCS12", "-storepass", PASS }, 0, cmd, args.length + 1, 4);
		// stderr is merged into stdout and read to the end before waitFor, so the process cannot
		// block on a full pipe. Any exit code other than 0 fails with keytool's output as the
		// message.
		Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
		String out = read(p.getInputStream());
		assertEquals(out, 0, p.waitFor());
	}

	/**
	 * Reads one byte at a time until -1. ISO-8859-1 maps each byte to a single character, so no
	 * byte is lost or altered.
	 */
	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		return out.toString("ISO-8859-1");
	}
}
