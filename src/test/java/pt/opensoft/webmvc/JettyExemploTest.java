/*
 * Starts the example webapp once per class in an embedded Jetty and sends real HTTP requests to it
 * through HttpURLConnection, building each URL from the static field base. One test posts
 * form-encoded UTF-8 text to the JSON action. Others make SOAP calls and fetch WSDLs. The JSF test
 * reads the form action and view state from the first response and posts them back with and
 * without a name. The server is stopped once after all tests.
 */
package pt.opensoft.webmvc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The example application (examples/webapp/web) in Jetty on a free port of 127.0.0.1: the JSON action and the SOAP
 * endpoint that ActionableWebserviceInstanceResolver runs through the action; the JSF page and its transaction (JSP
 * started by its initializer, as jetty:run does, with the JSF tag libraries of jsf-impl). SeleniumTest
 * starts it the same way.
 */
public class JettyExemploTest {

	private static Server server;
	public static String base;

	@BeforeClass
	public static void start() throws Exception {
		// Port 0 lets the operating system choose a free port; the chosen port is read from the
		// connector after start.
		server = new Server(new InetSocketAddress("127.0.0.1", 0));
		WebAppContext app = new WebAppContext("examples/webapp/web", "/exemplo");
		// With parent loader priority, classes are looked up in the test classpath first, so the
		// webapp uses the classes compiled into the test build.
		app.setParentLoaderPriority(true);
		// Adds annotation scanning to the server's default configuration list, ahead of the
		// jetty-web.xml step, so initializers and annotated classes are found at start.
		Configuration.ClassList.setServerDefault(server).addBefore(JettyWebXmlConfiguration.class.getName(),
				AnnotationConfiguration.class.getName());
		// Limits the container jars scanned for web fragments, tag libraries and annotations to
		// jsf-impl jars.
		app.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/jsf-impl-[^/]*\\.jar$");
		server.setHandler(app);
		server.start();
		// The local port is known only after start, hence base is built here.
		base = "http://127.0.0.1:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort() + "/exemplo";
	}

	@AfterClass
	public static void stop() throws Exception {
		server.stop();
	}

	private static String call(String url, String contentType, String body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL(base + url).openConnection();
		// With a body, setDoOutput switches the connection to POST; with null it stays a GET.
		if (body != null) {
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", contentType);
			OutputStream out = c.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
		}
		// getInputStream throws for statuses of 400 and above, so error responses are read from
		// the error stream and their body can still be checked.
		InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// All bytes are collected before decoding, so a multibyte UTF-8 character such as "é" is
		// never split.
		for (int b; (b = in.read()) != -1;) {
			bytes.write(b);
		}
		// The result is the status code, a space, and the body, e.g. "200 {...}".
		return c.getResponseCode() + " " + bytes.toString("UTF-8");
	}

	@Test
	public void jsonActionInTheContainer() throws Exception {
		assertEquals("200 {\"mensagem\":\"Zé! Zé!\",\"letras\":2}",
				call("/demo/eco.json", "application/x-www-form-urlencoded", "nome=Z%C3%A9&vezes=2"));
	}

	@Test
	public void soapCallReturnsTheResponseBean() throws Exception {
		assertTrue(call("/ws/eco?wsdl", null, null).contains("<portType name=\"Eco\">"));
		String envelope = "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\"><S:Body>"
				+ "<d:eco xmlns:d=\"http://exemplo/webapp/demo\"><EcoRequest><nome>Rui</nome><vezes>%s</vezes></EcoRequest>"
				+ "</d:eco></S:Body></S:Envelope>";
		String ok = call("/ws/eco", "text/xml; charset=utf-8", String.format(envelope, 3));
		// "vezes" 3 repeats the name three times inside the SOAP response.
		assertTrue(ok, ok.startsWith("200 ") && ok.contains("<EcoResponse><mensagem>Rui! Rui! Rui!</mensagem><letras>3</letras></EcoResponse>"));
		String invalid = call("/ws/eco", "text/xml; charset=utf-8", String.format(envelope, 9));
		// "vezes" 9 gives the error bean with code 470 inside the SOAP body, the same code the
		// JSON action gives.
		assertTrue(invalid, invalid.contains("<campo>vezes</campo><erro>vezes tem de estar entre 1 e 5</erro><codigo>470</codigo>"));
	}

	@Test
	public void jsfPageRunsItsTransaction() throws Exception {
		String page = call("/faces/saudacao.jsf", null, null);
		// Group 1 captures the form's action without the "/exemplo" prefix, and group 2 the
		// javax.faces.ViewState value; DOTALL lets the pattern cross lines.
		Matcher form = Pattern.compile("action=\"/exemplo([^\"]*)\".*name=\"javax.faces.ViewState\"[^>]*value=\"([^\"]*)\"",
				Pattern.DOTALL).matcher(page);
		assertTrue(page, form.find());
		// The name field comes last, so the same prefix serves both posts: once with "Ana"
		// appended and once with an empty name.
		String post = "f=f&f%3Asaudar=Saudar&javax.faces.ViewState=" + URLEncoder.encode(form.group(2), "UTF-8") + "&f%3Anome=";
		String ok = call(form.group(1), "application/x-www-form-urlencoded", post + "Ana");
		// The page writes "Olá" with an HTML entity, so the check matches "Ol&aacute;".
		assertTrue(ok, ok.startsWith("200 ") && ok.contains("<span id=\"saudacao\">Ol&aacute;, Ana! (teste0:0)</span>"));
		String invalid = call(form.group(1), "application/x-www-form-urlencoded", post);
		// An empty name gives the "Falta o nome." error and an empty greeting.
		assertTrue(invalid, invalid.contains("<ul id=\"erros\"><li>\tFalta o nome. </li></ul>")
				&& invalid.contains("<span id=\"saudacao\"></span>"));
	}

	@Test
	public void resourceMonitorAnswersOverSoap() throws Exception {
		assertTrue(call("/ws/resourceMonitor?wsdl", null, null).contains("<operation name=\"getResourceMonitorInfo\">"));
		// The request element is empty, so the whole monitor information is asked for.
		String answer = call("/ws/resourceMonitor", "text/xml; charset=utf-8", "<S:Envelope xmlns:S=\"http://schemas.xmlsoap.org/soap/envelope/\">"
				+ "<S:Body><m:getResourceMonitorInfo xmlns:m=\"http://www.opensoft.com/services\"><ResourceMonitorWSRequest/>"
				+ "</m:getResourceMonitorInfo></S:Body></S:Envelope>");
		// The answer names the application, describes the oracle pool with status 1 "Sem Carga",
		// and lists Hora with both db2 and oracle.
		assertTrue(answer, answer.startsWith("200 ") && answer.contains("<ResourceMonitorWSResponse><Application>exemplo</Application>")
				&& answer.contains("<Resource><ResourceName>oracle</ResourceName><ResourceDescription>H2 em modo Oracle (em memoria)</ResourceDescription>"
						+ "<ResourceStatus>1</ResourceStatus><ResourceStatusDescripion>Sem Carga</ResourceStatusDescripion>")
				&& answer.contains("<Action><ActionName>exemplo.webapp.demo.trx.Hora</ActionName>")
				&& answer.contains("<ActionResources><ResourceName>db2</ResourceName><ResourceName>oracle</ResourceName></ActionResources>"));
	}
}
