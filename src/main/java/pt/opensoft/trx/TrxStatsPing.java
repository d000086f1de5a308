package pt.opensoft.trx;

import pt.opensoft.http.HtmlResponse;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;

/**
 * TrxStatsPing class. Returns the current Global TrxStats values.
 */
public class TrxStatsPing extends Transaction {

  /**
   * TrxStatsPing
   */
  public static final String TRX_NAME = "TrxStatsPing";

  /**
   * Sole Constructor.
   * 
   * @param appName The name of the Application.
   */
  public TrxStatsPing(String appName) {
    // TRX_NAME is passed as the transaction name to the superclass.
    super(appName, TRX_NAME);
  }

  /**
   * Process the request and returns the Response
   * 
   * @param request
   * @return The Response
   * @exception Exception
   */
  protected Response process(Request request) throws Exception 
  {
    // "STATS" with a null transaction name matches the default global key of TrxStats. Because
    // add() resets that entry every interval hits, the values cover only the hits since the last
    // stats log. A missing entry yields the all-zero line below.
    TrxStats.TrxStatsEntry result = Transaction.getTrxStats().getStats("STATS", null);
    return (result == null
      ? new HtmlResponse("OK [STATS ] [MIN:MED:MAX:COUNT] 0:0:0:0")
      : new HtmlResponse("OK " + result));
  }

  /**
   * Validates the request and returns an InvalidRequest
   * 
   * @param request
   * @return TheInvalidRequest
   * @exception Exception
   */
  protected InvalidRequest validate(Request request) throws Exception {
    // No aditional validation needed
    return null;
  }

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>.  All rendering must be done in this step.
   *
   * @return The Response object used in the HTTP response.
   * @exception Exception
   */
  protected Response render(Request request, InvalidRequest invalidRequest)
  throws Exception {
    // No render needed
    return null;
  }

  /**
   * Renders the not logged in response
   * 
   * @param request
   * @param appName
   * @param trxName
   * @return The Response
   * @exception Exception
   */
  public Response renderNotLoggedIn(Request request, String appName, String trxName) throws Exception {
    // No render needed
    return null;
  }

}
