package pt.opensoft.webmvc.action;

/**
 * Used to throw exceptions that occur due to external entities (e.g. Web Services).
 */
@SuppressWarnings("serial")
public class ExternalException extends Exception
{
    public ExternalException(String message)
    {
        super(message);
    }

    /**
     * Keeps the external failure as cause, so its stack trace survives.
     */
    public ExternalException(String msg, Exception e)
    {
        super(msg,e);
    }
}
