package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

/**
 * UrlHostDBTransaction is the base class for all Transactions that need a URL,
 * Host connection and a DBConnect to process their activity.
 */

public abstract class UrlHostDBTransaction extends TripleResourceTransaction {

  /**
   * End point of the URL. (Only needed if you have multiple EndPoints.)
   */
  protected String end;

  /**
   * Constructs a new <TT>UrlHostDBTransaction</TT>.
   * 
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r2Name The name of the Host Resource.
   * @param r3Name The name of the JDBC Resource.
   */
  public UrlHostDBTransaction(String trxName, String r1Name, String r2Name,
      String r3Name) {
    // end stays null with this constructor and is passed as-is to UrlResource.getUrl.
    super(trxName, r1Name, r2Name, r3Name);
  }

  /**
   * Constructs a new <TT>UrlHostDBTransaction</TT>.
   * 
   * @param appName The name of the Application.
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r2Name The name of the Host Resource.
   * @param r3Name The name of the JDBC Resource.
   */
  public UrlHostDBTransaction(String appName, String trxName, String r1Name,
      String r2Name, String r3Name) {
    // end stays null here as well.
    super(appName, trxName, r1Name, r2Name, r3Name);
  }

  /**
   * Constructs a new <TT>UrlHostDBTransaction</TT>.
   * 
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r1Timeout The timeout of the URL Resource.
   * @param r2Name The name of the Host Resource.
   * @param r2Timeout The timeout of the Host Resource.
   * @param r3Name The name of the JDBC Resource.
   * @param r3Timeout The timeout of the JDBC Resource.
   */
  public UrlHostDBTransaction(String trxName, String r1Name, long r1Timeout,
      String r2Name, long r2Timeout, String r3Name, long r3Timeout) {
    // end stays null here as well.
    super(trxName, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
  }

  /**
   * Constructs a new <TT>UrlHostDBTransaction</TT>.
   * 
   * @param appName The name of the Application.
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r1Timeout The timeout of the URL Resource.
   * @param end The end point of the URL Resource.
   * @param r2Name The name of the Host Resource.
   * @param r2Timeout The timeout of the Host Resource.
   * @param r3Name The name of the JDBC Resource.
   * @param r3Timeout The timeout of the JDBC Resource.
   */
  public UrlHostDBTransaction(String appName, String trxName, String r1Name,
      long r1Timeout, String end, String r2Name, long r2Timeout, String r3Name,
      long r3Timeout) {
    super(appName, trxName, r1Name, r1Timeout, r2Name, r2Timeout, r3Name,
        r3Timeout);
    // All three hooks use end to choose the URL from r1.
    this.end = end;
  }

  /**
   * Validates the request and returns an InvalidRequest filled with all the
   * errors ocurred. Called by base class.
   * 
   * @param u The URL
   * @param hp The HostProxy
   * @param dbConnect The database connection
   * @param request
   * @exception Exception
   * @return The InvalidRequest object with the errors. Null if no errors occured.
   */
  protected abstract InvalidRequest validate(java.net.URL u, HostProxy hp,
      DBConnect dbConnect, Request request) throws Exception;

  /**
   * Validates the request and returns an InvalidRequest filled with all the
   * errors ocurred.
   * 
   * @param r1 The URL Resource
   * @param r2 The Host Resource
   * @param r3 The Database Resource
   * @param request
   * @return The InvalidRequest object with the errors. Null if no errors occured.
   * @exception Exception
   */
  protected InvalidRequest validate(Resource r1, Resource r2, Resource r3,
      Request request) throws Exception {
    // The resource order is fixed by the casts: r1 must be a UrlResource, r2 a HostProxyResource
    // and r3 a JDBCResource, or a ClassCastException is thrown. Any missing resource reaches the
    // subclass as a null argument.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }

    HostProxy hp = null;
    if (r2 != null) {
      hp = ((HostProxyResource) r2).getHostProxy();
    }
    // A separate null check is needed because the resource may still return no proxy. The proxy
    // then gets this transaction's logger, so its output lands in the same log as the transaction.
    if (hp != null) {
      hp.setLogger(this.logger);
    }

    DBConnect dbc = null;
    if (r3 != null) {
      dbc = ((JDBCResource) r3).getDBConnect();
    }
    return validate(u, hp, dbc, request);
  }

  /**
   * Processes the Request object and returns <Response> based on
   * <Request> information. Called by base class.
   * 
   * @param u The URL
   * @param hp The HostProxy
   * @param dbc The database connection
   * @param request
   * @exception Exception
   * @return The Response object used in the HTTP response.
   */
  protected abstract Response process(java.net.URL u, HostProxy hp,
      DBConnect dbc, Request request) throws Exception;

  /**
   * Processes the Request object and return <Response> based on <Request>
   * information.
   * 
   * @param r1 The URL Resource
   * @param r2 The Host Resource
   * @param r3 The Database Resource
   * @param request
   * @return The Response
   * @exception Exception
   */
  protected Response process(Resource r1, Resource r2, Resource r3,
      Request request) throws Exception {
    // This resolution is the same as in validate. Keep the three overloads in step so each phase
    // sees the same URL, proxy and connection source.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }
    HostProxy hp = null;
    if (r2 != null) {
      hp = ((HostProxyResource) r2).getHostProxy();
    }
    // The logger is attached again on each phase, so a proxy that is fetched anew still logs
    // through this transaction.
    if (hp != null) {
      hp.setLogger(this.logger);
    }
    DBConnect dbc = null;
    if (r3 != null) {
      dbc = ((JDBCResource) r3).getDBConnect();
    }
    return process(u, hp, dbc, request);
  }

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>.  All rendering must be done in this step.
   *
   * @param u The URL
   * @param hp The HostProxy
   * @param dbc The database connection
   * @param request
   * @param invalidRequest
   * @exception Exception
   * @return The Response object used in the HTTP response.
   */
  protected abstract Response render(java.net.URL u, HostProxy hp,
      DBConnect dbc, Request request,
      InvalidRequest invalidRequest) throws Exception;

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>.  All rendering must be done in this step.
   * 
   * @param r1 The URL Resource
   * @param r2 The Host Resource
   * @param r3 The Database Resource
   * @param request The Request object representing the current Request
   * @param invalidRequest The current InvalidRequest
   * @return A response based on the request/invalidRequest state
   * @exception Exception
   */
  protected Response render(Resource r1, Resource r2, Resource r3,
      Request request, InvalidRequest invalidRequest) throws Exception {
    // This is the same resolution again for the render phase.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }
    HostProxy hp = null;
    if (r2 != null) {
      hp = ((HostProxyResource) r2).getHostProxy();

    }
    // The logger is attached here as well, so rendering logs through this transaction too.
    if (hp != null) {
      hp.setLogger(this.logger);
    }
    DBConnect dbc = null;
    if (r3 != null) {
      dbc = ((JDBCResource) r3).getDBConnect();
    }
    return render(u, hp, dbc, request, invalidRequest);
  }

}
