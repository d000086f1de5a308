/*
 * Runs a JDK HttpServer on an ephemeral local port for the whole class, with handlers that echo
 * the request, return fixed encoded text, return 404 or stall. The same GET and POST calls go
 * through both connection types HttpConnectionWraper offers, and the tests compare parameter
 * encoding, cookies, response decoding, error statuses and timeouts.
 */
package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

public class HttpConnectionWraperTest {

	/**
	 * Shared by all tests: created once before the class and stopped after it.
	 */
	private static HttpServer server;
	private static ExecutorService executor;
	private static String base;

	@BeforeClass
	public static void startServer() throws IOException {
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// Echo line: method, raw query, body, X-Trx header and Cookie header, separated by spaces;
		// an absent part prints as "null", and an empty body leaves two spaces.
		server.createContext("/eco", ex -> reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery()
				+ " " + read(ex.getRequestBody()) + " " + ex.getRequestHeaders().getFirst("X-Trx") + " "
				+ ex.getRequestHeaders().getFirst("Cookie"), "ISO-8859-1"));
		server.createContext("/texto", ex -> reply(ex, 200, "Declaração", "UTF-8"));
		server.createContext("/nada", ex -> reply(ex, 404, "não existe", "ISO-8859-1"));
		// Sleeps three seconds, well past the 300 ms timeouts set below.
		server.createContext("/lento", ex -> {
			try {
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				// fim do teste
			}
			reply(ex, 200, "tarde", "ISO-8859-1");
		});
		// A cached pool keeps a stalled handler from holding up the other requests.
		executor = Executors.newCachedThreadPool();
		server.setExecutor(executor);
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@AfterClass
	public static void stopServer() {
		server.stop(0);
		// shutdownNow interrupts a handler still sleeping in /lento.
		executor.shutdownNow();
	}

	@Test
	public void getAndPostWithParametersThroughBothConnections() throws Exception {
		String[] types = { HttpConnectionWraper.COMMONS_HTTP_CONNECTION, HttpConnectionWraper.JAVA_HTTP_CONNECTION };
		for (String type : types) {
			HttpConnectionWraper get = new HttpConnectionWraper(new URL(base + "/eco"), type);
			get.addParameter("nif", "501413197");
			get.addParameters(Collections.singletonMap("nome", "Ana Sá"));
			get.addRequestHeaders(Collections.singletonMap("X-Trx", "consulta"));
			HttpResponse response = get.send();
			assertEquals(200, response.getStatus());
			// The GET puts parameters in the query; "á" is sent as %E1, its ISO-8859-1 byte, and
			// the space as "+".
			assertEquals(type, "GET nif=501413197&nome=Ana+S%E1  consulta null", response.getBody());

			HttpConnectionWraper post = new HttpConnectionWraper(new URL(base + "/eco"), type);
			post.setMethod(HttpConnection.POST);
			Map<String, String> params = new LinkedHashMap<String, String>();
			params.put("a", "1");
			params.put("b", "x&y");
			post.addParameters(params);
			// The POST puts parameters in the body with "&" escaped as %26, so the query prints
			// null.
			assertEquals(type, "POST null a=1&b=x%26y null null", post.send().getBody());
		}
	}

	@Test
	public void commonsConnectionSendsCookiesAndReturnsErrorStatus() throws Exception {
		HttpConnectionWraper conn = new HttpConnectionWraper(new URL(base + "/eco"), HttpConnectionWraper.DEFAULT_HTTP_CONNECTION);
		conn.addCookie(new Cookie("127.0.0.1", "sessao", "42", "/"));
		conn.setRequestBody("<pedido/>".getBytes("ISO-8859-1"));
		conn.setMethod(HttpConnection.POST);
		// The cookie arrives with a "$Version=0" attribute and the raw bytes are the body.
		assertEquals("POST null <pedido/> null $Version=0; sessao=42", conn.send().getBody());

		HttpConnection batch = new HttpConnection(new URL(base + "/nada"));
		batch.setTimeout(5000);
		batch.setMethod(1);
		HttpResponse response = batch.send();
		assertEquals(404, response.getStatus());
		// With this connection a 404 still yields its status and decoded body.
		assertEquals("não existe", response.getBody());
	}

	@Test
	public void javaConnectionDecodesWithItsEncoding() throws Exception {
		// The third argument sets UTF-8 both to decode "Declaração" and to encode parameters, so
		// "João" becomes Jo%C3%A3o.
		HttpConnectionWraper utf8 = new HttpConnectionWraper(new URL(base + "/texto"), HttpConnectionWraper.JAVA_HTTP_CONNECTION, "UTF-8");
		assertEquals("Declaração", utf8.send().getBody());

		HttpConnectionWraper post = new HttpConnectionWraper(new URL(base + "/eco"), HttpConnectionWraper.JAVA_HTTP_CONNECTION, "UTF-8");
		post.setMethod(HttpConnection.POST);
		post.addParameter("nome", "João");
		assertEquals("POST null nome=Jo%C3%A3o null null", post.send().getBody());
		try {
			new HttpConnectionWraper(new URL(base + "/nada"), HttpConnectionWraper.JAVA_HTTP_CONNECTION).send();
			fail("404");
		} catch (IOException e) {
			// o HttpURLConnection não dá o corpo de uma resposta de erro
		}
	}

	@Test
	public void aSlowServerEndsInATimeout() throws Exception {
		HttpConnectionWraper commons = new HttpConnectionWraper(new URL(base + "/lento"), HttpConnectionWraper.COMMONS_HTTP_CONNECTION);
		// A response timeout surfaces as SocketTimeoutException.
		commons.setResponseTimeout(300);
		try {
			commons.send();
			fail("sem resposta a tempo");
		} catch (SocketTimeoutException e) {
			// esperado
		}

		HttpConnectionWraper java = new HttpConnectionWraper(new URL(base + "/lento"), HttpConnectionWraper.JAVA_HTTP_CONNECTION);
		// setTimeout gives ConnectionTimeoutException instead, and it must come in under two
		// seconds, well before the three-second reply.
		java.setTimeout(300);
		long start = System.currentTimeMillis();
		try {
			java.send();
			fail("sem resposta a tempo");
		} catch (ConnectionTimeoutException e) {
			assertEquals(true, System.currentTimeMillis() - start < 2000);
		}
	}

	private static void reply(HttpExchange ex, int status, String body, String encoding) throws IOException {
		byte[] bytes = body.getBytes(encoding);
		// Sends the exact byte length, so the response is not chunked.
		ex.sendResponseHeaders(status, bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}

	private static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (int b; (b = in.read()) != -1;) {
			out.write(b);
		}
		// ISO-8859-1 maps each byte to one char, so the echoed body keeps its bytes as they were.
		return out.toString("ISO-8859-1");
	}
}
