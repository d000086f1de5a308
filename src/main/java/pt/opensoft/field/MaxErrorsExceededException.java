package pt.opensoft.field;

/**
 * Thrown when a validator reaches its maximum number of errors.
 */
public class MaxErrorsExceededException extends ValidationException {

    public MaxErrorsExceededException(int maxErrors) {

        // A limit of 100 gives "Excedido o número máximo de erros (100)".
        super("Excedido o número máximo de erros (" + maxErrors + ")");
    }
}
