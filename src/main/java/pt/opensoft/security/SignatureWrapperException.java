package pt.opensoft.security;

/**
 * Wraps an exception thrown while signing or checking a signature.
 */
public class SignatureWrapperException extends SecurityWrapperException {

    /**
     * The message and the cause pass straight to SecurityWrapperException.
     */
    public SignatureWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
