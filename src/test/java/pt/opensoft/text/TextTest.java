/*
 * Small checks of the text helpers. Regex is tested for matching, groups, substitution and split.
 * VelocityRenderer must render a classpath template and fail on a missing one. VariableSizeWriter
 * and VariableSizeReader must write and read back one fixed-width line.
 */
package pt.opensoft.text;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.Arrays;

import org.junit.Test;

import pt.opensoft.io.ResourceNotFoundException;
import pt.opensoft.io.VariableSizeReader;
import pt.opensoft.io.VariableSizeWriter;
import pt.opensoft.util.DateTime;

public class TextTest {

    @Test
    public void regexContainsGroupsAndSubstitute() {
        // With the flag 1 this pattern matches the lowercase statement, while the one-argument
        // pattern below does not match text in a different case.
        Regex create = new Regex("CREATE\\s+TABLE\\s+(\\S+)\\s*\\((.*)\\)\\s*$", 1);
        assertTrue(create.contains("create table CLIENTE (ID INT, NOME CHAR(10,2))"));
        assertEquals("CLIENTE", create.getGroup(1));
        // The greedy (.*) with the closing parenthesis anchored at the end reaches the last
        // parenthesis, so the nested CHAR(10,2) stays whole.
        assertEquals("ID INT, NOME CHAR(10,2)", create.getGroup(2));
        assertFalse(new Regex("create table").contains("CREATE TABLE X"));

        Regex decimal = new Regex("(\\s+\\S+\\(\\d+)\\,(\\d+\\)\\s+)");
        // -1 replaces every match: each A(10,2)-style comma between digits becomes ;, while the
        // comma between items stays because the pattern needs digits on both sides.
        assertEquals(" A(10;2) , B(5;1) ", decimal.substitute(" A(10,2) , B(5,1) ", "$1;$2", -1));
        // The input becomes a-b-a, and substitute without a count replaces only the first a, which
        // gives X-b-a.
        assertEquals("X-b-a", new Regex("a").substitute("X-b-a".replace('X', 'a'), "X"));
        assertEquals(Arrays.asList("a", "b", "c"), new Regex(",").split("a,b,c"));
    }

    @Test
    public void velocityTemplateFromClasspath() {
        // The template is loaded from the classpath when the renderer is constructed, which is why
        // a missing template fails in the constructor.
        VelocityRenderer renderer = new VelocityRenderer("/pt/opensoft/text/recibo.vsl");
        renderer.addToContext("numero", "130-2013-1");
        renderer.addToContext("nif", 501442600L);
        renderer.addToContext("linhas", Arrays.asList("23,00", "11,50"));
        assertEquals("Declaração 130-2013-1 de 501442600:\n- 23,00\n- 11,50\n", renderer.render());
    }

    @Test
    public void missingTemplateIsAResourceNotFound() {
        try {
            new VelocityRenderer("/pt/opensoft/text/inexistente.vsl");
        } catch (ResourceNotFoundException e) {
            assertTrue(e instanceof org.apache.velocity.exception.ResourceNotFoundException);
            return;
        }
        throw new AssertionError("template inexistente aceite");
    }

    @Test
    public void fixedWidthRecords() throws Exception {
        StringWriter out = new StringWriter();
        // The fields below add up to 5 + 4 + 3 + 8 = 20 characters, the size given here.
        VariableSizeWriter writer = new VariableSizeWriter(out, 20);
        // ABCDEFG is cut to 5 characters, 42 is zero-padded to 0042, and x is space-padded to
        // three characters.
        writer.writeString("ABCDEFG", 5);
        writer.writeNumeric(42, 4);
        writer.writeString("x", 3);
        writer.writeDate(new DateTime("2013-01-31 00:00:00"), "yyyyMMdd");
        writer.writeLine();
        writer.close();
        String line = out.toString();
        assertEquals("ABCDE0042x  20130131" + System.getProperty("line.separator"), line);

        // The reader returns the raw field text, keeping the leading zeros and the trailing
        // spaces.
        VariableSizeReader reader = new VariableSizeReader(new StringReader(line));
        assertEquals("ABCDE", reader.readString(5));
        assertEquals("0042", reader.readString(4));
        assertEquals("x  ", reader.readString(3));
    }
}
