package pt.opensoft.security;

/**
 * Wraps an exception thrown while loading a keystore.
 */
public class KeyStoreWrapperException extends SecurityWrapperException {

    /**
     * The message and the cause pass straight to SecurityWrapperException.
     */
    public KeyStoreWrapperException(String message, Throwable cause) {
        super(message, cause);
    }
}
