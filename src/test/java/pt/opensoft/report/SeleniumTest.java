/*
 * Drives the example web application, served by JettyExemploTest, with two GenericSeleniumTest
 * subclasses, then checks the Excel workbook that Report writes about them. EcoNomeTest fills in
 * and submits the form and passes; MoradaInexistenteTest types into a field the page lacks and
 * fails. Each test is run the way a caller would: read its script file, execute, record any error,
 * tear down, then record its time. Report.process then writes the workbook into the working
 * directory, and ExcelReader reads it back by sheet, row and column before it is deleted.
 */
package pt.opensoft.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openqa.selenium.htmlunit.HtmlUnitDriver;

import com.thoughtworks.selenium.webdriven.WebDriverBackedSelenium;

import pt.opensoft.excel.ExcelReader;
import pt.opensoft.util.DateTime;
import pt.opensoft.webmvc.JettyExemploTest;

public class SeleniumTest {

    /**
     * The example web application's ?form for the Eco action, filled and sent; the action's answer checked. Run through
     * WebDriverBackedSelenium over HtmlUnit (no browser, no RC server).
     */
    static class EcoNomeTest extends GenericSeleniumTest {
        EcoNomeTest(String url) {
            // Passing true to HtmlUnitDriver turns JavaScript on.
            selenium = new WebDriverBackedSelenium(new HtmlUnitDriver(true), url);
        }

        public String getTestDescription() {
            return "Eco de um nome";
        }

        public void runSeleniumTest() throws Exception {
            selenium.open("demo/eco.json?form");
            selenium.type("nome", "Ana");
            selenium.type("vezes", "2");
            selenium.click("xpath=//input[@type='submit']");
            // "Ana! Ana!" is the name repeated vezes = 2 times, and letras is the 3 letters of
            // "Ana".
            assertTrue(selenium.getHtmlSource(), selenium.getHtmlSource().contains("{\"mensagem\":\"Ana! Ana!\",\"letras\":3}"));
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
            selenium.open("demo/eco.json?form");
            selenium.type("nome", "Ana");
            // No "morada" field exists, so this throws; the report then records NOK with an error
            // that mentions "morada".
            selenium.typeKeys("morada", "Rua Augusta");
        }
    }

    @BeforeClass
    public static void start() throws Exception {
        JettyExemploTest.start();
    }

    @AfterClass
    public static void stop() throws Exception {
        JettyExemploTest.stop();
    }

    private static String cell(ExcelReader reader, int row, int column) {
        // Moves the reader's cursor first, because getCellValueAsString reads the current cell.
        reader.moveTo(row, column);
        return reader.getCellValueAsString();
    }

    /**
     * Reads the two rows starting at row as key/value pairs from columns 0 and 1; a map makes the
     * comparison ignore their order.
     */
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
        String url = JettyExemploTest.base + "/";
        GenericSeleniumTest[] tests = { new EcoNomeTest(url), new MoradaInexistenteTest(url) };
        String[] scripts = { "EcoNome", "MoradaInexistente" };
        Report report = new Report();
        // The file Report.process is expected to write: a fixed name plus today's date from
        // DateTime.formatDate().
        File xls = new File("Relatorio Testes Automaticos-" + new DateTime().formatDate() + ".xls");
        try {
            for (int i = 0; i < tests.length; i++) {
                // Each test's script is the class resource named after it, such as "EcoNome.txt".
                report.readTestFile(new File(getClass().getResource(scripts[i] + ".txt").toURI()), tests[i]);
                try {
                    tests[i].execute();
                } catch (Exception e) {
                    report.addSeleniumTestErrorToReport(scripts[i], e);
                } finally {
                    // tearDown runs in finally, so the browser is closed whether or not the test
                    // threw.
                    tests[i].tearDown();
                }
                // The time is recorded for passing and failing tests alike.
                report.addSeleniumTestTimeToReport(scripts[i], tests[i].getSeleniumTestTime());
            }
            report.process("Simplex130", "1.0", "2024-01-31", url, "htmlunit");

            ExcelReader reader = new ExcelReader(xls);
            reader.changeSheet("Resultado da Execução");
            // Summary rows: 2 tests, 1 and 1 in the next two rows, and 0.5 = 1 of 2.
            assertEquals("2", cell(reader, 6, 1));
            assertEquals("1", cell(reader, 7, 1));
            assertEquals("1", cell(reader, 8, 1));
            assertEquals("0.5", cell(reader, 10, 1));
            assertEquals("Eco de um nome", cell(reader, 22, 1));
            assertEquals("OK", cell(reader, 22, 2));
            assertTrue(tests[0].getSeleniumTestTime() > 0);
            // The time cell holds the long's plain string form.
            assertEquals(String.valueOf(tests[0].getSeleniumTestTime()), cell(reader, 22, 4));
            assertEquals("NOK", cell(reader, 23, 2));
            assertTrue(cell(reader, 23, 3), cell(reader, 23, 3).contains("morada"));

            reader.changeSheet("Lista de Testes (inputs)");
            assertEquals("Eco de um nome", cell(reader, 1, 1));
            Map<String, String> envio = new HashMap<String, String>();
            envio.put("nome", "Ana");
            envio.put("vezes", "2");
            // EcoNome's inputs are nome and vezes; MoradaInexistente's, read from row 9 onward,
            // are nome and morada.
            assertEquals(envio, pairs(reader, 3));
            assertEquals("Morada inexistente", cell(reader, 7, 1));
            envio.remove("vezes");
            envio.put("morada", "Rua Augusta");
            assertEquals(envio, pairs(reader, 9));
        } finally {
            // Deleted in finally, because the workbook is written outside the temporary folders.
            xls.delete();
        }
    }
}
