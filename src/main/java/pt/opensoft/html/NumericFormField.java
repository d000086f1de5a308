package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.StringUtil;

/**
 * Represents a numeric entry form field.
 */
public class NumericFormField extends FormField {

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
    public NumericFormField(final String name, final String designation, final int maxLength) {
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
    public NumericFormField(final String name, final String designation, final int minLength, final int maxLength) {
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
     *
     * @see FormField#FormField(String, String, int, boolean)
     */
    public NumericFormField(final String name, final String designation, final int maxLength, final boolean mandatory) {
        super(name, designation, maxLength, mandatory);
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
    public NumericFormField(final String name, final String designation, final int minLength, final int maxLength,
            final boolean mandatory) {
        super(name, designation, minLength, maxLength, mandatory);
    }

    /**
     * Validates a request for the numeric field.
     *
     * @see FormField#validateRequest(Request)
     */
    public InvalidRequest validateRequest(final Request request) {
        // Base validation runs first, and its error takes precedence over the numeric check.
        InvalidRequest invalid = super.validateRequest(request);

        String field = request.getString(name);
        if (invalid == null) {
            // A blank or missing value passes only for optional fields. A mandatory blank reaches
            // isNumeric.
            if ((field == null || field.trim().equals("")) && optional) {
                return null;
            } else if (!StringUtil.isNumeric(field)) {
                // The error is keyed by the field name, and its text starts with the designation.
                return new InvalidRequest(name, designation + " deverá ser numérico");
            }
        }
        return invalid;
    }

    /**
     * @see FormField#getJSValidationCode(String)
     */
    public String getJSValidationCode(final String formName) {
        // The client-side check uses type "num" to match the server-side numeric test.
        return super.getJSValidationCode(formName, "num");
    }
}
