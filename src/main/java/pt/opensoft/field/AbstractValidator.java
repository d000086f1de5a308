package pt.opensoft.field;

import java.util.Vector;

import pt.opensoft.util.NamedObject;

/**
 * A validator that collects errors up to a maximum.
 */
public abstract class AbstractValidator extends NamedObject {

    public static final int DEFAULT_MAX_ERRORS = 100;

    protected int maxErrors = DEFAULT_MAX_ERRORS;

    protected Vector errors = new Vector();

    public AbstractValidator(String name) {

        super(name);
    }

    /**
     * Validates the value.
     * @param value the value
     * @return the errors found (ValidationException), empty if none
     */
    public abstract Vector validate(Object value);

    /**
     * Adds an error.
     * @param e the error
     * @throws MaxErrorsExceededException once the errors reach the maximum
     */
    public void error(ValidationException e) {

        errors.add(e);
        // The error is stored before the throw, so the list holds maxErrors entries when it is
        // thrown (the 100th with the default). Errors accumulate across calls and are never
        // cleared here.
        if (errors.size() >= maxErrors) throw new MaxErrorsExceededException(maxErrors);
    }

    public Vector getErrors() {

        return errors;
    }
}
