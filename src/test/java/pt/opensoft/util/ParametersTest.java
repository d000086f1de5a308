/*
 * Feeds properties text to Parameters through read and checks the typed getters with their
 * defaults and null on missing keys. It also covers list splitting, name lookup by regular
 * expression, instances made from class names and time parsing. The second test checks how several
 * reads combine: order, overriding values, and a null stream.
 */
package pt.opensoft.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.util.Arrays;
import java.util.Calendar;

import org.junit.Test;

public class ParametersTest {

    /**
     * The text is encoded as ISO-8859-1, the charset that properties streams are read in.
     */
    private Parameters read(String text) throws Exception {
        Parameters parameters = new Parameters();
        parameters.read(new ByteArrayInputStream(text.getBytes("ISO-8859-1")));
        return parameters;
    }

    @Test
    public void typedValuesFromPropertiesStream() throws Exception {
        Parameters p = read("app.name = Simplex\n" + "pool.size=5\n" + "mail=true\n"
                + "daemons.startup=limpeza, envio ,stats\n" + "daemon.limpeza.class=java.lang.StringBuilder\n"
                + "daemon.envio.class=java.lang.Object\n" + "daemon.limpeza.startAt=02:30:15\n"
                + "daemon.limpeza.mailsTo=a@x.pt;b@x.pt\n");

        // The spaces around '=' in the source line do not reach the value.
        assertEquals("Simplex", p.getString("app.name"));
        assertEquals("none", p.getString("missing", "none"));
        assertEquals(5, p.getIntValue("pool.size", 1));
        assertEquals(1, p.getInt("missing", 1));
        assertTrue(p.getBooleanValue("mail"));
        assertNull(p.getBoolean("missing"));
        // The list is split on commas and each item is trimmed, so " envio " becomes "envio".
        assertEquals(Arrays.asList("limpeza", "envio", "stats"), p.getVector("daemons.startup"));
        assertEquals(Arrays.asList("a@x.pt", "b@x.pt"), p.getVector("daemon.limpeza.mailsTo", ";"));
        assertNull(p.getVector("missing"));
        // The non-greedy pattern matches only the two ".class" keys, in the order they were read.
        // The startAt and mailsTo keys do not match.
        assertEquals(Arrays.asList("daemon.limpeza.class", "daemon.envio.class"), p.getNamesVector("daemon\\..*?\\.class"));
        assertTrue(p.getInstance("daemon.limpeza.class") instanceof StringBuilder);

        Time startAt = p.getTime("daemon.limpeza.startAt", true);
        assertEquals(2, startAt.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, startAt.get(Calendar.MINUTE));
        // 2 × 3600 + 30 × 60 + 15 = 9015 s, that is 9 015 000 ms after Time.ZERO_TIME.
        assertEquals((2 * 3600 + 30 * 60 + 15) * 1000L, startAt.getMillis() - Time.ZERO_TIME.getMillis());
        assertNull(p.getTime("missing", true));
    }

    @Test
    public void laterFileOverridesAndNullStreamIsIgnored() throws Exception {
        Parameters p = read("a=1\nb=2\n");
        p.read(new ByteArrayInputStream("z=4\nb=3\ny=5\nx=6\n".getBytes()));
        // New keys are appended in file order, while "b" keeps its first position and takes the
        // later value, 3.
        assertEquals(Arrays.asList("a", "b", "z", "y", "x"), p.getNames());
        p.read(null);
        assertEquals("1", p.getString("a"));
        assertEquals("3", p.getString("b"));
        assertFalse(p.containsName("c"));
    }
}
