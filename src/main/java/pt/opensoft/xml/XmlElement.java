package pt.opensoft.xml;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pt.opensoft.field.NamedSetter118;

/**
 * Caso seja um elemento não vazio:
 * <item>
 * Esta Checklist e' muito muito boa
 *  <random/>
 * </item>
 * onde:
 * <ul>
 * <li>name = item</li>
 * <li>text = Esta Checklist e' muito muito boa</li>
 * </ul>
 * Caso seja um elemento vazio:
 * <empty_item/>
 * onde:
 * <ul>
 * <li>name = empty_item</li>
 * <li>text = null</li>
 * </ul>
 */
public class XmlElement extends NamedSetter118 {

    /**
     * Stays null until the first attribute is set, which is why the readers below return null
     * rather than an empty result.
     */
    protected Map attributes;
    protected String text;
    protected int line = 0;
    protected int column = 0;

    protected XmlElement(final String name, final int line, final int column) {
        super(name, true);
        this.line = line;
        this.column = column;
    }

    /**
     * Returns the attribute as a String with no trimed spaces. Equivalent to
     * <code>getAttribute(String, false)</code>
     *
     */
    public String getAttribute(final String name) {
        return getAttribute(name, false);
    }

    public String getAttribute(final String name, final boolean trim) {
        if (attributes == null) {
            return null;
        }
        final String attribute = (String) attributes.get(name);
        // Trimming is applied only on request; a missing attribute stays null either way.
        return (trim && attribute != null) ? attribute.trim() : attribute;

    }

    @SuppressWarnings({"UnusedDeclaration"})
    public int getColumn() {
        return column;
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public int getLine() {
        return line;
    }

    @Override
    public Vector getNamesVector() {
        // An element without attributes gives null here, not an empty Vector.
        if (attributes == null) {
            return null;
        }
        final Set keys = attributes.keySet();
        final Vector vector = new Vector(keys.size());
        vector.addAll(keys);
        return vector;
    }

    public String getText() {
        // An element with no text and one with only whitespace both return "".
        return (text != null) ? text.trim() : "";
    }

    @Override
    public Object getValue(final String name) {
        if (attributes == null) {
            return null;
        }
        return attributes.get(name);
    }

    @Override
    @SuppressWarnings({"UnusedDeclaration"})
    public Object remove(final String name) {
        if (attributes == null) {
            return null;
        }
        return attributes.remove(name);
    }

    @SuppressWarnings({"UnusedDeclaration"})
    public void setAttribute(final String name, final String value) {
        // Goes through setValue, so a subclass overriding setValue also changes this method.
        setValue(name, value);
    }

    public void setText(final String text) {
        this.text = text;
    }

    @Override
    public Object setValue(final String name, final Object value) {
        if (attributes == null) {
            attributes = new HashMap();
        }

        // Returns the previous value, or null if the name was new.
        return attributes.put(name, value);
    }
}
