package pt.opensoft.host;

import java.io.Serializable;

import pt.opensoft.logging.Logger;

/**
 * Requests need an even first digit in the id: "A202" passes and "A102" fails. Responses require
 * the odd complement.
 */
public class HostRequestImpl extends HostMessageImpl implements HostRequest, Serializable
{

  /*
   * Constructor
   * @param id request id
   * @param version request version
   * @param length the length of all data parameters
   */
  public HostRequestImpl(String id, int version, int length) 
  {
    super("PEDIDO", id, version, length);
  }

  /**
   * Validate this request
   */
  public void validate()
  {
    // super.validate already checks the "$###" format, so the next check repeats it before testing
    // parity.
    super.validate();
    // message code same as super class
    super.checkFormat(_id, "Message Code", "$###");
    // even message code
    super.checkIsEven(_id.charAt(1), "Message Code");
  }

  public void log(Logger logger) 
  {
    StringBuffer msg = new StringBuffer();
    writeTo(msg);
    logger.info("REQ::["+msg.toString()+"]");
  }
}
