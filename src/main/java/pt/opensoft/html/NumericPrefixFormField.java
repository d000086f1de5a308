package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

/**
 * Represents a numeric prefixed entry form field.
 */
public class NumericPrefixFormField extends PrefixFormField {
    /**
     * Only the constructor taking isSigned can set this. Every other constructor leaves signs
     * rejected.
     */
    private boolean _signed = false;

    /**
     * Contructor.
     *
     * @see PrefixFormField#PrefixFormField()
     */
    public NumericPrefixFormField() {

    }

    /**
     * Contructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length.
     *
     * @see FormField#FormField(String, String, int)
     */
    public NumericPrefixFormField(final String name, final String designation, final int maxLength) {
        super(name, designation, maxLength);
    }

    /**
     * Contructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param minLength
     *            The field's minimum text length.
     * @param maxLength
     *            The field's maximum text length.
     *
     * @see FormField#FormField(String, String, int, int)
     */
    public NumericPrefixFormField(final String name, final String designation, final int minLength, final int maxLength) {
        super(name, designation, minLength, maxLength);
    }

    /**
     * Contructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length.
     * @param mandatory
     *            If the field is mandatory or not.
     * @param isSigned
     *            If the field's value may carry a sign.
     *
     * @see FormField#FormField(String, String, int, boolean)
     */
    public NumericPrefixFormField(final String name, final String designation, final int maxLength,
            final boolean mandatory, boolean isSigned) {
        super(name, designation, maxLength, mandatory);
        _signed = isSigned;
    }

    /**
     * Contructor.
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
     *
     * @see FormField#FormField(String, String, int, int, boolean)
     */
    public NumericPrefixFormField(final String name, final String designation, final int minLength, final int maxLength,
            final boolean mandatory) {
        super(name, designation, minLength, maxLength, mandatory);
    }

    /**
     * Validates a request for the numeric field.
     *
     * @return The invalid request object if the request is not OK.
     *
     * @see FormField#validateRequest(Request)
     */
    public InvalidRequest validateRequest(final Request request) {
        // The inherited validation runs with the prefixed name and designation.
        InvalidRequest invalid = super.validateRequest(request);

        // The value is read under the prefixed name, the same key the base check used.
        // setPrefixName must be called first, since a null prefix concatenates as the text "null".
        String field = request.getString(_prefixName + name);
        if (invalid == null) {
            if ((field == null || field.trim().equals("")) && optional) {
                return null;
            } else if (!_signed && !StringUtil.isNumeric(field)) {
                return new InvalidRequest(_prefixName + name, _prefixDesignation + designation
                        + " deverá ser numérico");
            } else if (_signed && !StringUtil.isSignedNumeric(field)) {
                return new InvalidRequest(_prefixName + name, _prefixDesignation + designation
                        + " deverá ser numérico");
            }
        }
        return invalid;
    }

    /**
     * @see FormField#getJSValidationCode(String)
     */
    public String getJSValidationCode(final String formName) {
        // This goes through PrefixFormField's two-argument overload, so the generated script also
        // uses the prefixed name.
        return super.getJSValidationCode(formName, "num");
    }

    /**
     * @see Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // clone copies fields by hand instead of calling super.clone. Any field added to this
        // class must be copied here, or clones lose it.
        NumericPrefixFormField obj = new NumericPrefixFormField();

        obj.designation = designation;
        obj.name = name;
        obj.maxLength = maxLength;
        obj.minLength = minLength;
        obj.optional = optional;
        obj._signed = _signed;
        obj._prefixDesignation = _prefixDesignation;
        obj._prefixName = _prefixName;

        return obj;
    }
}
