package pt.opensoft.field;

import java.math.BigDecimal;
import java.util.Date;
import java.util.List;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;

/**
 * Conjunto de valores com nome, com acesso tipado aos valores.
 */
public abstract class NamedSetter extends NamedObject {

    public NamedSetter() {

        super();
    }

    public NamedSetter(String name) {

        super(name);
    }

    public NamedSetter(String name, boolean trim) {

        super(name, trim);
    }

    public abstract Object getValue(String name);

    public abstract Object setValue(String name, Object value);

    public abstract Object remove(String name);

    public abstract List getNames();

    public abstract List getValues();

    public boolean containsName(String name) {

        // A name mapped to null counts as absent.
        return getValue(name) != null;
    }

    public boolean containsValue(Object value) {

        List values = getValues();
        return values != null && values.contains(value);
    }

    /**
     * @return the value, or the default if there is none
     */
    public Object getValue(String name, Object defaultValue) {

        Object value = getValue(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @return the value as a string, or null
     */
    public String getString(String name) {

        Object value = getValue(name);
        return value == null ? null : value.toString();
    }

    public String getString(String name, String defaultValue) {

        String value = getString(name);
        return value == null ? defaultValue : value;
    }

    /**
     * @throws NumberFormatException if there is no value or it is not an integer
     */
    public int getInt(String name) {

        Object value = getValue(name);
        if (value instanceof Number) return ((Number) value).intValue();
        // No value becomes the text "null" and throws. A Number is narrowed: 2.9 gives 2, and a
        // long beyond the int range wraps.
        return Integer.parseInt(String.valueOf(value).trim());
    }

    public int getInt(String name, int defaultValue) {

        // The default applies only when the value is absent. A present but unparsable value still
        // throws.
        return getValue(name) == null ? defaultValue : getInt(name);
    }

    public int getIntValue(String name, int defaultValue) {

        return getInt(name, defaultValue);
    }

    /**
     * @throws NumberFormatException if there is no value or it is not a long
     */
    public long getLongValue(String name) {

        Object value = getValue(name);
        if (value instanceof Number) return ((Number) value).longValue();
        // As in getInt: no value throws, and a non-integral Number loses its fraction.
        return Long.parseLong(String.valueOf(value).trim());
    }

    public long getLongValue(String name, long defaultValue) {

        return getValue(name) == null ? defaultValue : getLongValue(name);
    }

    /**
     * @return the value as a Boolean ("true", ignoring case, is true), or null if there is none
     */
    public Boolean getBoolean(String name) {

        Object value = getValue(name);
        if (value == null || value instanceof Boolean) return (Boolean) value;
        // Any text but "true", ignoring case, is false: "yes" and "1" both give false.
        return Boolean.valueOf(value.toString().trim());
    }

    public boolean getBooleanValue(String name) {

        return getBooleanValue(name, false);
    }

    public boolean getBooleanValue(String name, boolean defaultValue) {

        Boolean value = getBoolean(name);
        return value == null ? defaultValue : value.booleanValue();
    }

    /**
     * @throws NumberFormatException if there is no value or it is not an integer
     */
    public int getIntValue(String name) {

        return getInt(name);
    }

    /**
     * @return the value as a number (a text is read as a BigDecimal), or null if there is none
     */
    public Number getNumber(String name) {

        Object value = getValue(name);
        if (value == null || value instanceof Number) return (Number) value;
        // The text must be a plain decimal number: "1,5" throws NumberFormatException.
        return new BigDecimal(value.toString().trim());
    }

    /**
     * @return the value as a DateTime (a text in the format "yyyy-MM-dd HH:mm:ss"), or null if there is none
     */
    public DateTime getDateTime(String name) {

        return getDateTime(name, DateTime.DATETIME_FORMAT);
    }

    /**
     * @return the value as a DateTime with the given format (a text is read in it), or null if there is none
     */
    public DateTime getDateTime(String name, String format) {

        Object value = getValue(name);
        if (value == null) return null;
        // A java.util.Date, java.sql subtypes included, is used directly. Only text is parsed with
        // the format, after trimming.
        if (value instanceof Date) return new DateTime((Date) value, format, false);
        return new DateTime(value.toString().trim(), format, false);
    }
}
