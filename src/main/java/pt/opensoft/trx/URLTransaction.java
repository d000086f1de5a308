package pt.opensoft.trx;

import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.Resource;

/**
 * URLTransaction is the base class for all Transactions that need a URL
 * to process their activity.
 */
public abstract class URLTransaction extends ResourceTransaction {

  /**
   * End point for the URL.
   */
  protected String endPoint;

  /**
   * Constructs a new <TT>URLTransaction</TT>.
   *
   * @param trxName  The name of the Transaction.
   * @param resourceName The name of the URL Resource.
   */
  public URLTransaction(String trxName, String resourceName) {
    // endPoint stays null with this constructor and is passed as-is to UrlResource.getUrl.
    super(trxName, resourceName);
  }

  /**
   * Constructs a new <TT>URLTransaction</TT>.
   *
   * @param appName The name of the Application.
   * @param trxName  The name of the Transaction.
   * @param resourceName The name of the URL Resource.
   */
  public URLTransaction(String appName, String trxName,
                        String resourceName) {
    super(appName, trxName, resourceName);
  }

  /**
   * Constructs a new <TT>URLTransaction</TT>.
   *
   * @param trxName  The name of the Transaction.
   * @param resourceName The name of the URL Resource.
   * @param timeout  The timeout of the URL Resource.
   */
  public URLTransaction(String trxName, String resourceName, long timeout) {
    // endPoint stays null here as well.
    super(trxName, resourceName, timeout);
  }

  /**
   * Constructs a new <TT>URLTransaction</TT>.
   *
   * @param appName The name of the Application.
   * @param trxName  The name of the Transaction.
   * @param resourceName The name of the URL Resource.
   * @param timeout  The timeout of the URL Resource.
   */
  public URLTransaction(String appName, String trxName,
                        String resourceName, long timeout) {
    // endPoint stays null here as well.
    super(appName, trxName, resourceName, timeout);
  }


  /**
   * Constructs a new <TT>URLTransaction</TT>.
   *
   * @param appName The name of the Application.
   * @param trxName  The name of the Transaction.
   * @param resourceName The name of the URL Resource.
   * @param timeout  The timeout of the URL Resource.
   * @param endPoint  The end point of the URL Resource.
   */
  public URLTransaction(String appName, String trxName,
                        String resourceName, long timeout, String endPoint) {
    super(appName, trxName, resourceName, timeout);
    // All three hooks use endPoint to pick the URL from the resource, so it must be set before any
    // of them runs.
    this.endPoint = endPoint;
  }

  /**
   * Processes the Request object and returns <Response> based on
   * <Request> information.
   *
   * @param url
   * @param request
   * @exception Exception
   * @return The Response object used in the HTTP response.
   */
  protected abstract Response process(java.net.URL url, Request request)
  throws Exception;

  /**
   * Processes the Request object and return <Response> based on <Request>
   * information.
   * 
   * @exception Exception
   * @param resource
   * @param request
   * @return The Response
   */
  protected Response process(Resource resource, Request request)
  throws Exception {
    // The resource must be a UrlResource, or the cast throws ClassCastException. A null resource
    // reaches the subclass as a null URL, so subclasses must accept null.
    java.net.URL url = null;
    if (resource != null) {
      url = ((UrlResource)resource).getUrl(endPoint);
    }
    return process(url, request);
  }

  /**
   * Service method. Validates the request. Called by base class.
   *
   * @param url
   * @param request
   * @exception Exception
   * @return The InvalidRequest object with the errors. Null if no errors occured.
   */
  protected abstract InvalidRequest validate(java.net.URL url, Request request)
  throws Exception;

  /**
   * Validates the request and returns an InvalidRequest filled with all the
   * errors ocurred.
   * 
   * @param resource
   * @param request
   * @return The InvalidRequest object with the errors. Null if no errors occured.
   * @exception Exception
   */
  protected InvalidRequest validate(Resource resource, Request request)
  throws Exception {
    // This uses the same URL resolution as process(Resource, Request). Keep the three overloads in
    // step.
    java.net.URL url = null;
    if (resource != null) {
      url = ((UrlResource)resource).getUrl(endPoint);
    }
    return validate(url, request);
  }


  /**
   * Generates a <Response> based on the state of the request and <InvalidRequest>.
   * All rendering must be done in this step.
   *
   * @param url
   * @param request
   * @param invalidRequest
   * @exception Exception
   * @return The Response object used in the HTTP response.
   */
  protected abstract Response render(java.net.URL url, Request request,
                                     InvalidRequest invalidRequest)
  throws Exception;

  /**
   * Generates a <Response> based on the state of the request and
   * <InvalidRequest>.  All rendering must be done in this step.
   * 
   * @param resource
   * @param request
   * @param invalidRequest
   * @return The Response object used in the HTTP response.
   * @exception Exception
   */
  protected Response render(Resource resource, Request request,
                            InvalidRequest invalidRequest) throws Exception {
    // This is the same resolution again, so render sees the same URL as validate and process.
    java.net.URL url = null;
    if (resource != null) {
      url = ((UrlResource)resource).getUrl(endPoint);
    }
    return render(url, request, invalidRequest);
  }


}
