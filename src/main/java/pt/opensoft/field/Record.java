package pt.opensoft.field;

import java.io.Serializable;
import java.util.List;

import pt.opensoft.util.ListHashMap;

/**
 * This class represents a record with fields.
 */
public class Record extends NamedSetter implements Serializable {

    //
    // Instance Variables
    // ------------------------------------------------------------------------

    /**
     * The values.
     */
    protected ListHashMap values;

    //
    // Constructors
    // ------------------------------------------------------------------------

    /**
     * Creates an empty instance of record. The record name is set to it's class name.
     */
    public Record() {

        // Named after the runtime class, so subclasses get their own name. The value map is
        // created lazily by setValue.
        setName(getClass().getName());
    }

    /**
     * Creates an empty instance of record with the specified name.
     * @param name the name of this field instance
     */
    public Record(String name) {

        super(name, true);
    }

    //
    // Instance methods
    // ------------------------------------------------------------------------

    /**
     * Adds the field under its name.
     * @param field the field.
     * @return the previous field associated with the field's name or null.
     */
    public Field addField(Field field) {

        // Keyed by the field's name, so a field with the same name is replaced and returned.
        return (Field) setValue(field.getName(), field);
    }

    /**
     * @see java.util.Map#containsKey(java.lang.Object)
     * @param name the name.
     * @return true if a value exists for the name.
     */
    @Override
    public boolean containsName(String name) {

        // The map stays null until the first non-null value is set. Lookups treat that as empty.
        if (values == null) return false;

        return values.containsKey(name);
    }

    /**
     * @see java.util.Map#containsValue(java.lang.Object)
     * @param value the value.
     * @return true if the value exists.
     */
    @Override
    public boolean containsValue(Object value) {

        if (values == null) return false;

        return values.containsValue(value);
    }

    /**
     * Returns the field with the specified name.
     * @param name the field name.
     * @return the field with the specified name or null.
     */
    public Field getField(String name) {

        return (Field) getValue(name);
    }

    /**
     * Returns the list of fields.
     * @return the list of fields
     * @see #getValues()
     */
    public List getFields() {

        return getValues();
    }

    /**
     * @see pt.opensoft.field.NamedSetter#getNames()
     */
    @Override
    public List getNames() {

        // An empty record gives null here, not an empty list. The same holds for getValues and
        // getFields.
        if (values == null) return null;

        return values.keys();
    }

    /**
     * @see pt.opensoft.field.NamedSetter#getValue(java.lang.String)
     */
    @Override
    public Object getValue(String name) {

        if (values == null) return null;

        return values.get(name);
    }

    /**
     * @see pt.opensoft.field.NamedSetter#getValues()
     */
    @Override
    public List getValues() {

        if (values == null) return null;

        return values.elements();
    }

    /**
     * @see java.util.Map#remove(java.lang.Object)
     * @param name the name.
     * @return the removed value or null.
     */
    @Override
    public Object remove(String name) {

        if (values == null) return null;

        return values.remove(name);
    }

    /**
     * @see pt.opensoft.field.NamedSetter#setValue(java.lang.String, java.lang.Object)
     */
    @Override
    public Object setValue(String name, Object value) {

        // Setting null removes the name. On a record with no map it creates nothing and returns
        // null.
        if (value == null && values == null) return null;

        // The map must exist before put. Creating it ahead of the null check means a null value on
        // a record that already has a map goes through remove.
        if (values == null) values = new ListHashMap();

        if (value == null) return remove(name);

        return values.put(name, value);
    }
}
