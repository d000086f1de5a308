/*
 * Holds a list of prefixed form fields and pushes a shared name prefix and designation prefix down
 * to each of them, so one field set can be reused under several prefixes. newInstance returns an
 * independent copy made by clone, which clones every field. Prefixes can then be set on the copy
 * without changing the original.
 */
package pt.opensoft.html;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.logging.Logger;

/**
 * Wrapper for a sequence of form fields.
 *
 */
public class PrefixFormValidator extends FormValidator {
    protected String _prefixName;

    public PrefixFormValidator newInstance() {
        try {
            // On CloneNotSupportedException the error is logged and null is returned, so callers
            // must handle null.
            return (PrefixFormValidator)this.clone();
        } catch (CloneNotSupportedException e) {
            Logger.getDefault().error("Erro no clone", e);
            return null;
        }
    }

    public void setPrefixName(String prefixName) {
        _prefixName = prefixName;
        // Each stored field must be a PrefixFormField; for any other type the cast throws
        // ClassCastException.
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            PrefixFormField formField = (PrefixFormField) iterator.next();
            formField.setPrefixName(prefixName);
        }
    }

    /**
     * The designation prefix is only passed on to the fields and is not kept in this object.
     */
    public void setPrefixDesignation(String prefixDesignation) {
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            PrefixFormField formField = (PrefixFormField) iterator.next();
            formField.setPrefixDesignation(prefixDesignation);
        }
    }

    public void addField(PrefixFormField field) {
        super.addField(field);
    }
    /**
     * @return A lista de campos do formulario com o prefixo.
     */
    public List getFields() {
        List fieldNames = new ArrayList();
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            FormField formField = (FormField) iterator.next();

            // Depends on setPrefixName having been called first; a null prefix is concatenated as
            // the text "null".
            fieldNames.add(_prefixName+formField.name);
        }

        return fieldNames;
    }

    /**
     * @return A lista de campos do formulario sem o prefixo.
     */
    public List getFieldsWithoutPrefix() {
        List fieldNames = new ArrayList();
        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            FormField formField = (FormField) iterator.next();

            fieldNames.add(formField.name);
        }

        return fieldNames;
    }

    protected Object clone() throws CloneNotSupportedException {
        PrefixFormValidator obj = new PrefixFormValidator();

        obj._prefixName = _prefixName;
        // The fresh list holds cloned fields, so prefix changes made on the copy do not reach the
        // original's fields.
        obj._fields = new ArrayList();

        Iterator iterator = _fields.iterator();
        while (iterator.hasNext()) {
            FormField formField = (FormField) iterator.next();
            obj._fields.add(formField.clone());
        }

        return obj;
    }

}
