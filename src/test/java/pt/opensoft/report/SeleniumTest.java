package pt.opensoft.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.thoughtworks.selenium.webdriven.WebDriverBackedSelenium;

import pt.opensoft.excel.ExcelReader;
import pt.opensoft.util.DateTime;

public class SeleniumTest {

    /** A small form page, served on this machine: "/" asks for a NIF, "/enviar" echoes it. */
    static HttpServer startServer() throws Exception {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws java.io.IOException {
                String query = ex.getRequestURI().getRawQuery();
                String body = query == null
                        ? "<html><body><form action='/enviar'><input name='nif'/><select name='distrito'><option>Lisboa</option><option>Porto</option></select><input type='submit' id='enviar'/></form></body></html>"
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
            selenium.select("distrito", "label=Porto");
            selenium.click("xpath=//input[@type='submit']");
            selenium.waitForPageToLoad("5000");
            assertTrue(selenium.isTextPresent("NIF recebido: 501413197"));
        }
    }

    /** A test of a field the page lacks: it fails. */
    static class MoradaInexistenteTest extends GenericSeleniumTest {
        MoradaInexistenteTest(String url) {
            selenium = new WebDriverBackedSelenium(new HtmlUnitDriver(true), url);
        }

        public String getTestDescription() {
            return "Morada inexistente";
        }

        public void runSeleniumTest() throws Exception {
            selenium.open("/");
            selenium.type("nif", "501413197");
            selenium.typeKeys("morada", "Rua Augusta");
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

    private static String cell(ExcelReader reader, int row, int column) {
        reader.moveTo(row, column);
        return reader.getCellValueAsString();
    }

    private static Map<String, String> pairs(ExcelReader reader, int row) {
        Map<String, String> map = new HashMap<String, String>();
        for (int r = row; r < row + 2; r++) {
            map.put(cell(reader, r, 0), cell(reader, r, 1));
        }
        return map;
    }

    /** Two tests run and timed as their caller would; Report writes their scripts' inputs, times and error. */
    @Test
    public void reportHoldsTheTestsInputsTimesAndErrors() throws Exception {
        String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
        GenericSeleniumTest[] tests = { new EnvioNifTest(url), new MoradaInexistenteTest(url) };
        String[] scripts = { "EnvioNif", "MoradaInexistente" };
        Report report = new Report();
        File xls = new File("Relatorio Testes Automaticos-" + new DateTime().formatDate() + ".xls");
        try {
            for (int i = 0; i < tests.length; i++) {
                report.readTestFile(new File(getClass().getResource(scripts[i] + ".txt").toURI()), tests[i]);
                try {
                    tests[i].execute();
                } catch (Exception e) {
                    report.addSeleniumTestErrorToReport(scripts[i], e);
                } finally {
                    tests[i].tearDown();
                }
                report.addSeleniumTestTimeToReport(scripts[i], tests[i].getSeleniumTestTime());
            }
            report.process("Simplex130", "1.0", "2024-01-31", url, "htmlunit");

            ExcelReader reader = new ExcelReader(xls);
            reader.changeSheet("Resultado da Execução");
            assertEquals("2", cell(reader, 6, 1));
            assertEquals("1", cell(reader, 7, 1));
            assertEquals("1", cell(reader, 8, 1));
            assertEquals("0.5", cell(reader, 10, 1));
            assertEquals("Envio de um NIF", cell(reader, 22, 1));
            assertEquals("OK", cell(reader, 22, 2));
            assertTrue(tests[0].getSeleniumTestTime() > 0);
            assertEquals(String.valueOf(tests[0].getSeleniumTestTime()), cell(reader, 22, 4));
            assertEquals("NOK", cell(reader, 23, 2));
            assertTrue(cell(reader, 23, 3), cell(reader, 23, 3).contains("morada"));

            reader.changeSheet("Lista de Testes (inputs)");
            assertEquals("Envio de um NIF", cell(reader, 1, 1));
            Map<String, String> envio = new HashMap<String, String>();
            envio.put("nif", "501413197");
            envio.put("distrito", "Porto");
            assertEquals(envio, pairs(reader, 3));
            assertEquals("Morada inexistente", cell(reader, 7, 1));
            envio.remove("distrito");
            envio.put("morada", "Rua Augusta");
            assertEquals(envio, pairs(reader, 9));
        } finally {
            xls.delete();
        }
    }
}
