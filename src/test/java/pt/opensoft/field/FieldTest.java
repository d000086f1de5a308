/*
 * Exercises the field package: the Portuguese NIF check digit, euro and percent text formats, and
 * the typed getters of this package's Record. Record here is pt.opensoft.field.Record, because no
 * import names another one.
 */
package pt.opensoft.field;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class FieldTest {

    @Test
    public void nifCheckDigit() {
        // Both the primitive and the boxed Long overloads are checked; changing only the last
        // digit breaks the check digit.
        assertTrue(NifValidator.validate(501442600L));
        assertTrue(NifValidator.validate(Long.valueOf(123456789L)));
        assertFalse(NifValidator.validate(501442601L));
        // An eight-digit value is refused.
        assertFalse(NifValidator.validate(12345678L));
    }

    @Test
    public void euroAndPercentFormats() {
        // The value is in cents: 123456 becomes "1.234,56", with a dot grouping thousands and a
        // comma before the two decimals.
        assertEquals("1.234,56", new EuroField(null, 123456L).toString());
        assertEquals("0,05", new EuroField("", 5L).toString());
        assertEquals("-12,30", new EuroField("x", -1230L).toString());
        // The text "12,5" and the stored 125 render alike, so the value is kept in tenths; toHtml
        // adds the percent sign.
        assertEquals("12,5", PercentField.fromValidPercent("taxa", "12,5").toString());
        assertEquals("12,5%", new PercentField("taxa", 125L).toHtml());
        assertTrue(PercentField.isValid("12,5", 1));
        // A dot decimal separator is refused; only the comma is accepted.
        assertFalse(PercentField.isValid("12.5", 1));
    }

    @Test
    public void recordTypedGettersWithDefaults() {
        Record record = new Record("host");
        record.setValue("port", "8080");
        record.setValue("timeout", Integer.valueOf(30));
        record.setValue("debug", "TRUE");
        record.setValue("sleep", "250");

        assertEquals("host", record.getName());
        assertEquals(8080, record.getInt("port"));
        assertEquals(30, record.getInt("timeout"));
        assertEquals(7, record.getIntValue("missing", 7));
        assertEquals(250L, record.getLongValue("sleep", 1L));
        assertTrue(record.getBooleanValue("debug", false));
        assertEquals("def", record.getString("missing", "def"));
        assertNull(record.getString("missing"));
        assertEquals("x", record.getValue("missing", "x"));
        assertEquals(4, record.getNames().size());
        // Names come back in insertion order, so "port" is first.
        assertEquals("port", record.getNames().get(0));

        // Setting null removes the name rather than storing a null value.
        record.setValue("port", null);
        assertFalse(record.containsName("port"));
    }

    /**
     * getInt without a default throws NumberFormatException for an absent name.
     */
    @Test(expected = NumberFormatException.class)
    public void recordMissingIntWithoutDefault() {
        new Record("r").getInt("port");
    }
}
