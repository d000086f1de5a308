package pt.opensoft.field;

import java.util.Vector;

import pt.opensoft.util.NamedObject;

/**
 * Conjunto de valores com nome, com a interface das colecções do JDK 1.1 (Vector).
 */
public abstract class NamedSetter118 extends NamedObject {

    public NamedSetter118(String name, boolean trim) {

        // name and trim go to NamedObject unchanged; this class adds only the abstract value
        // accessors.
        super(name, trim);
    }

    public abstract Vector getNamesVector();

    public abstract Object getValue(String name);

    public abstract Object remove(String name);

    public abstract Object setValue(String name, Object value);
}
