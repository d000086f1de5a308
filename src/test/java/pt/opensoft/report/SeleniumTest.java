package pt.opensoft.report;

import static org.junit.Assert.assertTrue;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.selenium.webdriven.WebDriverBackedSelenium;

public class SeleniumTest {

    /** A small form page, served on this machine: "/" asks for a NIF, "/enviar" echoes it. */
    static HttpServer startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String query = ex.getRequestURI().getRawQuery();
                String body = query == null
                        ? "<html><body><form action='/enviar'><input name='nif'/><input type='submit' id='enviar'/></form></body></html>"
                        : "<html><body>NIF recebido: " + URLDecoder.decode(query.substring(4), "UTF-8") + "</body></html>";
                byte[] bytes = body.getBytes("UTF-8");
                ex.getResponseHeaders().set("Content-Type", "text/html; charset=UTF-8");
                ex.sendResponseHeaders(200, bytes.length);
                OutputStream out = ex.getResponseBody();
                out.write(bytes);
                out.close();
            }
        });
        server.start();
        return server;
    }

    /** A test of the form, run through WebDriverBackedSelenium over HtmlUnit (no browser, no RC server). */
    static class EnvioNifTest extends GenericSeleniumTest {
        EnvioNifTest(String url) {
            selenium = new WebDriverBackedSelenium(new HtmlUnitDriver(true), url);
        }

        public String getTestDescription() {
            return "Envio de um NIF";
        }

        public void runSeleniumTest() throws Exception {
            selenium.open("/");
            selenium.type("nif", "501413197");
            selenium.click("xpath=//input[@type='submit']");
            selenium.waitForPageToLoad("5000");
            assertTrue(selenium.isTextPresent("NIF recebido: 501413197"));
        }
    }

    private HttpServer server;

    @Before
    public void start() throws Exception {
        server = startServer();
    }

    @After
    public void stop() {
        server.stop(0);
    }

    @Test
    public void executeRunsTheSeleniumTestAndTimesIt() throws Exception {
        EnvioNifTest test = new EnvioNifTest("http://127.0.0.1:" + server.getAddress().getPort() + "/");
        try {
            test.execute();
        } finally {
            test.tearDown();
        }
        assertTrue(test.getSeleniumTestTime() > 0);
    }
}
