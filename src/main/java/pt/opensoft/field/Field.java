package pt.opensoft.field;

import pt.opensoft.util.NamedObject;

/**
 * A named field of a record.
 */
public abstract class Field extends NamedObject {

    public Field(String name) {

        super(name);
    }
}
