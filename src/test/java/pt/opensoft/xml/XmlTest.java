/*
 * Exercises XmlReader's start and end callbacks, an XmlValidator that adds a NIF check-digit rule
 * to XSD schema errors and stops at a maximum error count, and an XmlBuilder and XmlRenderer round
 * trip. DeclaracaoValidator reports its rule errors through error() while schema errors come from
 * the parser, and both end up in the list that validate returns.
 */
package pt.opensoft.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

import org.junit.Test;

import pt.opensoft.field.NifValidator;
import pt.opensoft.field.ValidationException;

public class XmlTest {

    /**
     * A namespace followed by a location, in schemaLocation form, with the XSD resolved from the
     * classpath next to this class.
     */
    private static final String SCHEMA = "urn:test:decl " + XmlTest.class.getResource("declaracao.xsd").toExternalForm();

    /** Valida os NIF de uma declaração contra o schema e a regra do dígito de controlo. */
    static class DeclaracaoValidator extends XmlValidator {

        DeclaracaoValidator(int maxErrors) {
            super("declaracao");
            // Set after super so that validate stops collecting once this many errors have been
            // recorded.
            this.maxErrors = maxErrors;
            setSchema(SCHEMA);
        }

        public void startElement(XmlElement element, int line, int column) {
        }

        public void endElement(XmlElement element, int line, int column) {
            // Checked at the end tag, once the text is complete. A non-numeric nif makes parseLong
            // throw NumberFormatException instead of recording an error.
            if ("nif".equals(element.getName()) && !NifValidator.validate(Long.parseLong(element.getText()))) {
                error(new ValidationException("NIF", "NIF inválido " + element.getText(), line, column));
            }
        }
    }

    @Test
    public void readerHandsEachElementToTheProcessor() throws Exception {
        final List<String> events = new ArrayList<String>();
        XmlReader reader = new XmlReader(new XmlProcessor() {
            public void startElement(XmlElement element, int line, int column) {
                events.add("<" + element.getName() + " tipo=" + element.getAttribute("tipo") + " @" + line);
            }

            public void endElement(XmlElement element, int line, int column) {
                events.add("</" + element.getName() + ">" + element.getText());
            }
        });
        // Start events carry the line where each element opens: rosto 1, quadro 2, vazio 3. The
        // attribute keeps its spaces, while rosto's text is expected without its trailing newline.
        reader.parse(new StringReader("<rosto>Rosto\n<quadro tipo=' a '>Q01</quadro>\n<vazio/>\n</rosto>"));

        assertEquals("<rosto tipo=null @1", events.get(0));
        assertEquals("<quadro tipo= a  @2", events.get(1));
        assertEquals("</quadro>Q01", events.get(2));
        assertEquals("<vazio tipo=null @3", events.get(3));
        assertEquals("</vazio>", events.get(4));
        assertEquals("</rosto>Rosto", events.get(5));
    }

    @Test
    public void validatorReportsRuleAndSchemaErrors() {
        Vector errors = new DeclaracaoValidator(10).validate(new StringReader(
                "<declaracao xmlns='urn:test:decl'><nif>501442601</nif><nif>501442600</nif><total>abc</total></declaracao>"));

        // One nif fails the check digit, giving the NIF error first; "abc" then fails the schema
        // type of total, giving the XML error.
        assertEquals(2, errors.size());
        assertEquals("NIF", ((ValidationException) errors.get(0)).getErrorId());
        assertEquals("XML", ((ValidationException) errors.get(1)).getErrorId());
        assertTrue(errors.get(1).toString(), errors.get(1).toString().contains("abc"));
    }

    @Test
    public void validatorStopsAtTheMaximum() {
        // Three nif values and a cap of 2, so collection stops at two errors.
        Vector errors = new DeclaracaoValidator(2).validate(new StringReader(
                "<declaracao xmlns='urn:test:decl'><nif>1</nif><nif>2</nif><nif>3</nif><total>1</total></declaracao>"));
        assertEquals(2, errors.size());
    }

    @Test
    public void builderAndRenderer() throws Exception {
        XmlBuilder builder = new XmlBuilder();
        assertTrue(builder.parse(new StringReader("<a><b>x</b></a>")).isEmpty());
        assertEquals("x", builder.getDocument().getRootElement().getChildText("b"));

        XmlRenderer renderer = new XmlRenderer(new pt.opensoft.text.StringAppender());
        // tag with true escapes < and & in its text, and text with false writes "<raw/>" as it is;
        // reset returns what was rendered.
        renderer.startTag("a", "k='1'").tag("b", null, "1 < 2 & 3", true).text("<raw/>", false).endTag("a");
        assertEquals("<a k='1'>\n<b>1 &lt; 2 &amp; 3</b>\n<raw/></a>\n", renderer.reset());
    }
}
