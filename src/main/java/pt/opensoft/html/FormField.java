package pt.opensoft.html;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;

/**
 * An html form field descriptor: its name, designation, length limits and whether it is mandatory. It validates
 * the field's value in a request and gives the javascript that validates it in the browser.
 */
public class FormField implements Cloneable {
    protected String name;
    protected String designation;
    protected int minLength = 0;
    protected int maxLength = 0;
    /**
     * Mandatory unless a constructor says otherwise; the default constructor leaves name null and
     * both limits 0.
     */
    protected boolean optional = false;

    /**
     * Default constructor.
     */
    public FormField() {
    }

    /**
     * Constructor for a mandatory field.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length (0 for no limit).
     */
    public FormField(final String name, final String designation, final int maxLength) {
        // A minLength of 0 leaves only the mandatory check and the upper limit.
        this(name, designation, 0, maxLength, true);
    }

    /**
     * Constructor for a mandatory field.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param minLength
     *            The field's minimum text length.
     * @param maxLength
     *            The field's maximum text length (0 for no limit).
     */
    public FormField(final String name, final String designation, final int minLength, final int maxLength) {
        this(name, designation, minLength, maxLength, true);
    }

    /**
     * Constructor.
     *
     * @param name
     *            The field's name/identifier.
     * @param designation
     *            The field's designation (used in HTML rendering and error messages).
     * @param maxLength
     *            The field's maximum text length (0 for no limit).
     * @param mandatory
     *            If the field is mandatory or not.
     */
    public FormField(final String name, final String designation, final int maxLength, final boolean mandatory) {
        this(name, designation, 0, maxLength, mandatory);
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
     *            The field's maximum text length (0 for no limit).
     * @param mandatory
     *            If the field is mandatory or not.
     */
    public FormField(final String name, final String designation, final int minLength, final int maxLength,
            final boolean mandatory) {
        this.name = name;
        this.designation = designation;
        this.minLength = minLength;
        this.maxLength = maxLength;
        // Stored as the inverse of mandatory, so false here means the field is required.
        this.optional = !mandatory;
    }

    /**
     * Validates the field's value (trimmed) in a request: a mandatory field must have a value, and a value must
     * respect the length limits.
     *
     * @param request
     *            The request.
     *
     * @return The invalid request object if the request is not OK, else null.
     */
    public InvalidRequest validateRequest(final Request request) {
        String value = request.getString(name);
        // A missing parameter counts as empty, and trimming makes a value of only spaces empty
        // too.
        value = value == null ? "" : value.trim();

        // An empty optional field passes without any length check, even when minLength is above 0.
        if (value.length() == 0) {
            return optional ? null : new InvalidRequest(name, designation + " é obrigatório");
        }
        // Lengths are counted after trimming; e.g. "  ab " has length 2.
        if (value.length() < minLength) {
            return new InvalidRequest(name, designation + " deverá ter pelo menos " + minLength + " caracteres");
        }
        // A maxLength of 0 means there is no upper limit.
        if (maxLength > 0 && value.length() > maxLength) {
            return new InvalidRequest(name, designation + " não pode ter mais de " + maxLength + " caracteres");
        }
        return null;
    }

    /**
     * Gets the field javascript validation code: a block for the body of the form's validation function that makes
     * the same checks as {@link #validateRequest(Request)}, shows the error with alert(), and returns false.
     *
     * @param formName
     *            The containing form's name.
     * @param type
     *            The validation type: "string", or "num" for digits only.
     *
     * @return The javascript code for validating the field.
     */
    public String getJSValidationCode(final String formName, final String type) {
        // Looks the element up by form name and field name, as document.forms[...].elements[...].
        String field = "document.forms['" + formName + "'].elements['" + name + "']";
        StringBuffer js = new StringBuffer();

        js.append("{\n");
        // Trims leading and trailing whitespace in the browser, the same way validateRequest
        // trims.
        js.append("var valor = ").append(field).append(".value.replace(/^\\s+|\\s+$/g, '');\n");
        if (!optional) {
            js.append(error("valor.length == 0", field, designation + " é obrigatório"));
        }
        // The length and digit checks run only on a non-empty value, as they do on the server.
        js.append("if (valor.length > 0) {\n");
        if (minLength > 0) {
            js.append(error("valor.length < " + minLength, field,
                    designation + " deverá ter pelo menos " + minLength + " caracteres"));
        }
        if (maxLength > 0) {
            js.append(error("valor.length > " + maxLength, field,
                    designation + " não pode ter mais de " + maxLength + " caracteres"));
        }
        // Only this browser code checks for digits; validateRequest checks length only.
        if ("num".equals(type)) {
            js.append(error("!/^[0-9]+$/.test(valor)", field, designation + " deverá ser numérico"));
        }
        js.append("}\n}\n");

        return js.toString();
    }

    private static String error(final String condition, final String field, final String message) {
        // Single quotes in the message are escaped because the message sits inside a single-quoted
        // JS string.
        return "if (" + condition + ") { alert('" + message.replace("'", "\\'") + "'); " + field
                + ".focus(); return false; }\n";
    }

    /**
     * @see Object#clone()
     */
    public Object clone() throws CloneNotSupportedException {
        // A shallow copy; the fields are primitives and immutable Strings, so the copy is
        // independent.
        return super.clone();
    }
}
