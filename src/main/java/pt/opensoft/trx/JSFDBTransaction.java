package pt.opensoft.trx;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

/**
 * Abstract transaction use to handle db requests through a DBConnect.
 * 
 * @see pt.opensoft.resource.JDBCResource
 */
public abstract class JSFDBTransaction extends JSFResourceTransaction {
  public JSFDBTransaction(String application, String name, String resourceName) {
    super(application, name, resourceName);
  }

  /**
   * Leaves the application null and uses the 60 second default resource timeout.
   */
  public JSFDBTransaction(String name, String resourceName) {
    super(name, resourceName);
  }

  public JSFDBTransaction(String application, String name, String resourceName, long timeout) {
    super(application, name, resourceName, timeout);
  }

  public JSFDBTransaction(String name, String resourceName, long timeout) {
    super(name, resourceName, timeout);
  }

  /**
   * Process.
   * <p>
   * This method exist just as a DBConnect "adapter"
   * <p>
   * 
   * @param resource
   *          The JDBCResource
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected String process(Resource resource, Object backingBean, FacesRequest request) throws Exception {
    // The resource must be a JDBCResource; any other type fails the cast with a
    // ClassCastException.
    DBConnect dbc = ((JDBCResource) resource).getDBConnect();

    return process(dbc, backingBean, request);
  }

  /**
   * Process.
   * <p>
   * 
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
  protected abstract String process(DBConnect dbc, Object backingBean, FacesRequest request) throws Exception;

  /**
   * Validate.
   * <p>
   * This method exist just as a DBConnect "adapter"
   * <p>
   * 
   * @param resource
   *          The JDBCResource
   * @param backingBean
   *          Backing bean
   * @param request
   *          the request
   * @return the String
   * @exception Exception
   *              Exception
   */
  protected String validate(Resource resource, Object backingBean, FacesRequest request) throws Exception {
    // A null resource is accepted here and reaches validate as a null DBConnect, so
    // implementations of validate must handle a null dbc.
    DBConnect dbc = (resource != null) ? ((JDBCResource) resource).getDBConnect() : null;

    return validate(dbc, backingBean, request);
  }

  /**
   * Validate.
   * <p>
   * 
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
  protected abstract String validate(DBConnect dbc, Object backingBean, FacesRequest request) throws Exception;
}
