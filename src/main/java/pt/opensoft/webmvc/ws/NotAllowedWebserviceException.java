package pt.opensoft.webmvc.ws;

import pt.opensoft.webmvc.action.NotAllowedException;

/**
 * Acesso recusado a um cliente de um webservice SOAP.
 */
@SuppressWarnings("serial")
public class NotAllowedWebserviceException extends NotAllowedException
{
    public NotAllowedWebserviceException(String message)
    {
        // The message reaches NotAllowedException unchanged.
        super(message);
    }
}
