package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

/**
 * An html form field descriptor.
 */
public class PrefixFormField extends FormField {
    protected String _prefixName;
    protected String _prefixDesignation;
    /**
     * Default constructor.
     */
    public PrefixFormField() {
        super();
    }

    /**
     * Constructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length.
     */
    public PrefixFormField(final String name, final String designation, final int maxLength) {
        super(name, designation, maxLength);
    }

    /**
     * Constructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param minLength
     *            The field's minimum text length.
     * @param maxLength
     *            The field's maximum text length.
     */
    public PrefixFormField(final String name, final String designation, final int minLength, final int maxLength) {
        super(name, designation, minLength, maxLength);
    }

    /**
     * Constructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param minLength
     *            The field's minimum text length.
     * @param maxLength
     *            The field's maximum text length.
     * @param mandatory
     *            If the field is mandatory or not.
     */
    public PrefixFormField(final String name, final String designation, final int minLength, final int maxLength,
            final boolean mandatory) {
        super(name, designation, minLength, maxLength, mandatory);
    }

    /**
     * Constructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length.
     * @param mandatory
     *            If the field is mandatory or not.
     */
    public PrefixFormField(final String name, final String designation, final int maxLength, final boolean mandatory) {
        super(name, designation, maxLength, mandatory);
    }

    /**
     * @param prefixName
     *            the prefixName to set
     */
    public void setPrefixName(final String prefixName) {
        _prefixName = prefixName;
    }
    /**
     * @param prefixDesignation
     *            the prefixDesignation to set
     */
    public void setPrefixDesignation(final String prefixDesignation) {
        _prefixDesignation = prefixDesignation;
    }
    /**
     * Validates a request for the prefixed field.
     *
     * @return The invalid request object if the request is not OK.
     *
     * @see FormField#validateRequest(Request)
     */
    public InvalidRequest validateRequest(final Request request) {
        // The name and designation are swapped to their prefixed forms only for this call.
        // Example: prefix "p1_" and name "total" validate "p1_total". This mutates the instance,
        // so one field must not be validated from two threads at once.
        String oldName = name;
        name = _prefixName + name;
        String oldDesignation = designation;
        designation = _prefixDesignation + designation;
        InvalidRequest invalid = null;
        try {
            invalid = super.validateRequest(request);
        } finally {
            name = oldName;
            designation = oldDesignation;
        }

        return invalid;
    }

    /**
     * Gets the field javascript validation code.
     *
     * @param formName
     *            The containing form's name.
     *
     * @return The javascript code for validating the field as a string.
     */
    public String getJSValidationCode(final String formName) {
        // Plain prefixed fields default to the "string" validation type.
        return getJSValidationCode(formName, "string");
    }

    /**
     * Gets the field javascript validation code.
     *
     * @param formName
     *            The containing form's name.
     * @param type
     *            The validation type.
     *
     * @return The javascript code for validating the field.
     */
    public String getJSValidationCode(final String formName, String type) {
        // The same temporary swap as in validateRequest, so the generated script refers to the
        // prefixed field.
        String oldName = name;
        name = _prefixName + name;
        String oldDesignation = designation;
        designation = _prefixDesignation + designation;
        String js = "";
        try {
            js = super.getJSValidationCode(formName, type);
        } finally {
            name = oldName;
            designation = oldDesignation;
        }

        return js;
    }

    /**
     * Fields are copied one by one. Subclasses with extra state must override this, as
     * NumericPrefixFormField does for _signed, or they clone as a plain PrefixFormField.
     */
    public Object clone() throws CloneNotSupportedException {
        PrefixFormField obj = new PrefixFormField();

        obj.designation = designation;
        obj.name = name;
        obj.maxLength = maxLength;
        obj.minLength = minLength;
        obj.optional = optional;
        obj._prefixDesignation = _prefixDesignation;
        obj._prefixName = _prefixName;

        return obj;
    }
}
