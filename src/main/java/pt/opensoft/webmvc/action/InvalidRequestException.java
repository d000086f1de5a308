package pt.opensoft.webmvc.action;

import pt.opensoft.msg.InvalidRequest;

/**
 * This exception represents an invalid request.
 * Instead of returning an InvalidRequest object on validate(),
 * the responsability of throwing this exception lies with the action.<br>
 */
public class InvalidRequestException extends RuntimeException
{
    private String inputId;
    /**
     * Stays zero when the two-argument constructor is used.
     */
    private int errorCode = 0;

    public InvalidRequestException(String inputId, String errorMsg)
    {
        super(errorMsg);
        this.inputId = inputId;
    }

    public InvalidRequestException(String inputId, String errorMsg, int errorCode)
    {
        super(errorMsg);
        this.inputId = inputId;
        this.errorCode = errorCode;
    }

    public String getInputId()
    {
        return inputId;
    }

    public String getErrorMsg()
    {
        return this.getMessage();
    }

    public int getErrorCode()
    {
        return errorCode;
    }    
    
    /**
     * Copies inputId, message and code unchanged, so a thrown exception can be handled like a
     * returned InvalidRequest.
     */
    public InvalidRequest convertToInvalidRequest()
    {
        return new InvalidRequest(this.getInputId(), this.getErrorMsg(), this.getErrorCode());
    }

}
