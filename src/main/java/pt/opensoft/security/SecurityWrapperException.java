package pt.opensoft.security;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Base of the exceptions that wrap the exceptions of the security API.
 */
public class SecurityWrapperException extends Exception {

    public SecurityWrapperException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * The stack trace of the given throwable as text, to be appended to the message of another exception.
     */
    public static String getStackTrace(Throwable t) {
        StringWriter writer = new StringWriter();
        t.printStackTrace(new PrintWriter(writer));
        return writer.toString();
    }
}
