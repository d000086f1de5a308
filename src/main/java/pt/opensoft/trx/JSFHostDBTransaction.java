package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;

/**
 * Abstract transactions that uses 2 resources (one for host access and the other is a DB Resource).
 * 
 * @see pt.opensoft.host.HostProxy
 * @see pt.opensoft.dbaccess.DBConnect
 * @see pt.opensoft.resource.JDBCResource
 */
public abstract class JSFHostDBTransaction extends JSFDoubleResourceTransaction {
  /**
   * r1Name names the host resource and r2Name the database one; the database resource is acquired
   * first and released last.
   */
  public JSFHostDBTransaction(String application, String name, String r1Name, String r2Name) {
    super(application, name, r1Name, r2Name);
  }

  public JSFHostDBTransaction(String name, String r1Name, String r2Name) {
    super(name, r1Name, r2Name);
  }

  public JSFHostDBTransaction(String application, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
    super(application, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  public JSFHostDBTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  /**
   * Process
   * 
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected String process(Object backingBean, FacesRequest request) throws ResourceException, Exception {
    try {
      return super.process(backingBean, request);
    } catch (ResourceException e) {
      // Only the message is carried over, so callers see a host-unavailable error instead of a
      // ResourceException.
      throw new HostUnavailableSystemException(e.getMessage());
    }
  }

  /**
   * Process.
   * <p>
   * This method exist just as a HostProxy and DBConnect "adapters"
   * <p>
   * 
   * @param r1
   *          A HostProxyResource
   * @param r2
   *          The JDBCResource
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected String process(Resource r1, Resource r2, Object backingBean, FacesRequest request) throws Exception {
    // Either resource may be null here; the matching HostProxy or DBConnect is then passed on as
    // null.
    HostProxy hp = (r1 != null) ? ((HostProxyResource) r1).getHostProxy() : null;

    if (hp != null) {
      // Attaches this transaction's logger to the proxy before the subclass uses it.
      hp.setLogger(logger);
    }
    DBConnect dbc = (r2 != null) ? ((JDBCResource) r2).getDBConnect() : null;

    return process(hp, dbc, backingBean, request);
  }

  /**
   * Process.
   * <p>
   * 
   * @param hp
   *          A HostProxy
   * @param dbc
   *          A DBConnect
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected abstract String process(HostProxy hp, DBConnect dbc, Object backingBean, FacesRequest request) throws Exception;

  /**
   * Validate.
   * <p>
   * This method exist just as a HostProxy and DBConnect "adapters"
   * <p>
   * 
   * @param r1
   *          A HostProxyResource
   * @param r2
   *          The JDBCResource
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected String validate(Resource r1, Resource r2, Object backingBean, FacesRequest request) throws Exception {
    // Unlike process, both resources are cast and dereferenced without a null check. This means r1
    // must be a present HostProxyResource and r2 a present JDBCResource.
    HostProxy hp = ((HostProxyResource) r1).getHostProxy();

    // A null proxy is passed on without a logger.
    if (hp != null) {
      hp.setLogger(logger);
    }
    DBConnect dbc = ((JDBCResource) r2).getDBConnect();

    return validate(hp, dbc, backingBean, request);
  }

  /**
   * Validate.
   * <p>
   * 
   * @param hp
   *          A HostProxy
   * @param dbc
   *          A DBConnect
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected abstract String validate(HostProxy hp, DBConnect dbc, Object backingBean, FacesRequest request) throws Exception;
}
