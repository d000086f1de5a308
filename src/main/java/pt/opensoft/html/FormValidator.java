package pt.opensoft.html;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence of form fields.
 */
public class FormValidator {
    protected List _fields = new ArrayList();

    /**
     * @param field
     *            The field to add to the form.
     */
    public void addField(final FormField field) {
        _fields.add(field);
    }
}
