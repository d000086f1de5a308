package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;

public class HostResponseImpl 
  extends HostMessageImpl 
  implements HostResponse, Serializable
{
  /**
   * The 3-digit response code is the first data field, at chars 10 to 12, and counts toward the
   * header's data length.
   */
  public static final int RESPONSE_CODE_LENGTH = 3;
  public static final int RCOD_SYSTEM_UNAVAILABLE = 99;

  protected static final int ERROR_MESSAGE_LENGTH = 80;

  protected int _responseCode = 0;
  protected String _errorMessage = null;

  /**
   * Constructor
   *
   * @param id response id
   * @param version response version
   * @param length the length of all data parameters
   */
  public HostResponseImpl(String id, int version, int length) 
  {
    super("RESPOSTA", id, version, length);
  }

  /**
   * Validate this response
   */
  public void validate() throws HostInvalidMessageException
  {
    // A response id needs an odd first digit; for example, "A102" answers "A202".
    super.validate();
    // message code same as super class
    super.checkFormat(_id, "Message Code", "$###");
    // odd message code (complement of request)
    super.checkIsOdd(_id.charAt(1), "Message Code");
    // parseInt accepts a sign, so "-01" would parse as -1; this rejects it.
    if (_responseCode < 0)
      throw new HostInvalidMessageException(_type + ": codigo de resposta '"+_responseCode+"' < 0 ");  
  }

  /**
   * Always strict: the data length must match the string exactly.
   */
  public void readFrom(String strm) 
  {
    super.readFrom(strm);
    // The offset is 4 + 2 + 4 = 10, right after the header.
    int offset = ID_LENGTH + VERSION_LENGTH + DATA_LENGTH_LENGTH;
    // parse Response Code
    _responseCode = parseInt(strm, "Codigo Resposta", offset, RESPONSE_CODE_LENGTH);
  }

  /**
   * Even in lenient mode, the code is read at offset 10 of the unmodified string.
   */
  public void readFrom(String strm, boolean strict) 
  {
    super.readFrom(strm, strict);
    int offset = ID_LENGTH + VERSION_LENGTH + DATA_LENGTH_LENGTH;
    // parse Response Code
    _responseCode = parseInt(strm, "Codigo Resposta", offset, RESPONSE_CODE_LENGTH);
  }

  public void writeTo(StringBuffer strm)
  {
    super.writeTo(strm);
    // write Response Code
    strm.append(padZeros(_responseCode, "Codigo Resposta", RESPONSE_CODE_LENGTH));
  }

  /**
   * Return the response code
   *
   * 0 -> positive response
   * >0 -> negative code (with error message)
   */
  public int getResponseCode() 
  {
    return _responseCode;
  }

  /**
   * Check for success
   */
  public boolean isPositive()
  {
    return _responseCode == 0;
  }

  /**
   * Check for failure
   */
  public boolean isNegative()
  {
    return _responseCode > 0;
  }

  /**
   * Set the response code
   * @param rcod the response code 
   */
  public void setResponseCode(int rcod)
  {
    _responseCode = rcod;
  }

  /**
   * Set the error message
   * @param rcod the response code 
   * @param errormessage the error message
   */
  public void setErrorMessage(int rcod, String errormessage) 
  {
    // A message can only be set with a code of 1 or more, so isNegative is true after this call.
    // _errorMessage is not read or written by readFrom or writeTo.
    if (rcod < 1)
      throw new IllegalArgumentException("Resposta negativa com Codigo Resposta < 1");

    setResponseCode(rcod);
    _errorMessage = errormessage;
  }

  /**
   * Get the error message
   */
  public String getErrorMessage()
  {
    return _errorMessage;
  }

  public void log(Logger logger) 
  {
    StringBuffer msg = new StringBuffer();
    writeTo(msg);
    logger.info("RESP::["+msg.toString()+"]");
  }

}
