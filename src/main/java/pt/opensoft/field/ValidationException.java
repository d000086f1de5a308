package pt.opensoft.field;

/**
 * Unchecked exception carrying an error id and an optional line and column of the invalid input.
 */
public class ValidationException extends RuntimeException {

    public static final String DEFAULT_ERROR_ID = "X00";

    /**
     * -1 means unknown, and toString leaves unknown positions out.
     */
    protected int line = -1;

    protected int column = -1;

    protected String errorId;

    /**
     * @param message a message.
     */
    public ValidationException(String message) {

        // Uses the default id "X00".
        this(DEFAULT_ERROR_ID, message);
    }

    /**
     * Creates a validation exception.
     * @param errorId an error id.
     * @param message a message.
     */
    public ValidationException(String errorId, String message) {

        super(message);
        this.errorId = errorId;
    }

    /**
     * Creates a validation exception.
     * @param errorId an error id.
     * @param message a message.
     * @param line line.
     */
    public ValidationException(String errorId, String message, int line) {

        super(message);
        this.errorId = errorId;
        this.line = line;
    }

    /**
     * Creates a validation exception.
     * @param errorId an error id.
     * @param message a message.
     * @param line line.
     * @param column column.
     */
    public ValidationException(String errorId, String message, int line, int column) {

        super(message);
        this.errorId = errorId;
        this.line = line;
        this.column = column;
    }

    /**
     * Creates a validation exception.
     * @param errorId an error id.
     * @param message a message.
     * @param line line.
     * @param column column.
     * @param cause cause.
     */
    public ValidationException(String errorId, String message, int line, int column, Throwable cause) {

        super(message, cause);
        this.errorId = errorId;
        this.line = line;
        this.column = column;
    }

    /**
     * Returns the error id.
     * @return the error id.
     */
    public String getErrorId() {

        return errorId;
    }

    /**
     * Returns the line.
     * @return the line.
     */
    public int getLine() {

        return line;
    }

    /**
     * Returns the column.
     * @return the column.
     */
    public int getColumn() {

        return column;
    }

    /**
     * @see java.lang.Throwable#toString()
     * @return the error id, message, line and column.
     */
    @Override
    public String toString() {

        StringBuffer validationMessage = new StringBuffer();
        if (errorId != null) validationMessage.append(errorId).append("-");
        validationMessage.append(super.getMessage());
        if (line != -1) validationMessage.append(":").append(line);
        // The column is printed only together with a line, so a column without a line is dropped.
        if (column != -1 && line != -1) validationMessage.append(",").append(column);

        return validationMessage.toString();
    }

}
