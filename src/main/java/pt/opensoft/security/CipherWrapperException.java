package pt.opensoft.security;

/**
 * Wraps an exception thrown while an encryption or decryption.
 */
public class CipherWrapperException extends SecurityWrapperException {

    /**
     * The message and the cause pass straight to SecurityWrapperException.
     */
    public CipherWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
