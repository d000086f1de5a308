/*
 * Unchecked exception with a flag telling whether its message may be shown to the end user; the
 * one-argument constructor sets it false, and showMessageToEndUser reads it.
 */
package pt.opensoft.webmvc.action;

@SuppressWarnings("serial")
public class NotAllowedException extends RuntimeException
{
    private boolean showMessageToEndUser;

    public NotAllowedException(String message)
    {
        this(message, false);
    }

    public NotAllowedException(String message, boolean showMessageToEndUser)
    {
        super(message);
        this.showMessageToEndUser = showMessageToEndUser;
    }

    public boolean showMessageToEndUser()
    {
        return showMessageToEndUser;
    }
}
