package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

/**
 * UrlDBTransaction is the base class for all Transactions that need a URL and a
 * DBConnect to process their activity.
 */
public abstract class UrlDBTransaction extends DoubleResourceTransaction {

  /**
   * End point of the URL. (Only needed if you have multiple EndPoints.)
   */
  protected String end;

  /**
   * Constructs a new <TT>UrlDBTransaction</TT>.
   * 
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r2Name The name of the JDBC Resource.
   */
  public UrlDBTransaction(String trxName, String r1Name, String r2Name) {
    // end stays null with this constructor and is passed as-is to UrlResource.getUrl.
    super(trxName, r1Name, r2Name);
  }

  /**
   * Constructs a new <TT>UrlDBTransaction</TT>.
   * 
   * @param appName The name of the Application.
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r2Name The name of the JDBC Resource.
   */
  public UrlDBTransaction(String appName, String trxName, String r1Name,
      String r2Name) {
    // end stays null here as well.
    super(appName, trxName, r1Name, r2Name);
  }

  /**
   * Constructs a new <TT>UrlDBTransaction</TT>.
   * 
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r1Timeout The timeout of the URL Resource.
   * @param r2Name The name of the JDBC Resource.
   * @param r2Timeout The timeout of the JDBC Resource.
   */
  public UrlDBTransaction(String trxName, String r1Name, long r1Timeout,
      String r2Name, long r2Timeout) {
    // end stays null here as well.
    super(trxName, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  /**
   * Constructs a new <TT>UrlDBTransaction</TT>.
   * 
   * @param appName The name of the Application.
   * @param trxName The name of the Transaction.
   * @param r1Name The name of the URL Resource.
   * @param r1Timeout The timeout of the URL Resource.
   * @param end The end point of the URL Resource.
   * @param r2Name The name of the JDBC Resource.
   * @param r2Timeout The timeout of the JDBC Resource.
   */
  public UrlDBTransaction(String appName, String trxName, String r1Name,
      long r1Timeout, String end, String r2Name, long r2Timeout) {
    super(appName, trxName, r1Name, r1Timeout, r2Name, r2Timeout);
    // All three hooks use end to choose the URL from the first resource.
    this.end = end;
  }

  /**
   * Validates the request and returns an InvalidRequest filled with all the
   * errors ocurred. Called by base class.
   * 
   * @param u The URL.
   * @param dbConnect The DBConnect.
   * @param request The Request.
   * @exception Exception
   * @return The InvalidRequest with the errors.
   */
  protected abstract InvalidRequest validate(java.net.URL u,
      DBConnect dbConnect, Request request) throws Exception;

  /**
   * Validates the request and returns an InvalidRequest filled with all the
   * errors ocurred.
   * 
   * @param r1 The URL Resource.
   * @param r2 The JDBC Resource.
   * @param request The Request.
   * @exception Exception
   * @return The InvalidRequest with the errors.
   */
  protected InvalidRequest validate(Resource r1, Resource r2, Request request)
      throws Exception {
    // The resource order is fixed by the casts: r1 must be a UrlResource and r2 a JDBCResource, or
    // a ClassCastException is thrown. A missing resource reaches the subclass as a null argument,
    // so subclasses must accept null.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }
    DBConnect dbc = null;
    if (r2 != null) {
      // The DBConnect is fetched from the resource on each hook call, not cached in this object.
      dbc = ((JDBCResource) r2).getDBConnect();
    }
    return validate(u, dbc, request);
  }

  /**
   * Processes the Request object and returns <Response> based on the
   * information of the <Request>.
   * 
   * @param u The URL.
   * @param dbc The DBConnect.
   * @param request The Request.
   * @exception Exception
   * @return The Response.
   */
  protected abstract Response process(java.net.URL u, DBConnect dbc,
      Request request) throws Exception;

  /**
   * Processes the Request object and returns <Response> based on the
   * information of the <Request>.
   * 
   * @param r1 The URL Resource.
   * @param r2 The JDBC Resource.
   * @param request The Request.
   * @exception Exception
   * @return The Response.
   */
  protected Response process(Resource r1, Resource r2, Request request)
      throws Exception {
    // This resolution is the same as in validate. Keep the three overloads in step so each phase
    // sees the same URL and connection source.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }
    DBConnect dbc = null;
    if (r2 != null) {
      dbc = ((JDBCResource) r2).getDBConnect();
    }
    return process(u, dbc, request);
  }

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>. All rendering must be done in this step.
   * 
   * @param u The URL.
   * @param dbc The DBConnect.
   * @param request The Request.
   * @param invalidRequest The InvalidRequest.
   * @exception Exception
   * @return The Response.
   */
  protected abstract Response render(java.net.URL u, DBConnect dbc,
      Request request, InvalidRequest invalidRequest) throws Exception;

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>. All rendering must be done in this step.
   * 
   * @param r1 The URL Resource.
   * @param r2 The JDBC Resource.
   * @param request The Request.
   * @param invalidRequest The InvalidRequest.
   * @exception Exception
   * @return The Response.
   */
  protected Response render(Resource r1, Resource r2, Request request,
      InvalidRequest invalidRequest) throws Exception {
    // This is the same resolution again for the render phase.
    java.net.URL u = null;
    if (r1 != null) {
      u = ((UrlResource) r1).getUrl(end);
    }
    DBConnect dbc = null;
    if (r2 != null) {
      dbc = ((JDBCResource) r2).getDBConnect();
    }
    return render(u, dbc, request, invalidRequest);
  }

}
