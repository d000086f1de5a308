/*
 * Adapts a single-resource daemon to database work: the resource obtained and released by the
 * superclass is cast to a JDBC resource, and its connection is passed to the subclass's execute.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBDaemon extends ResourceDaemon {
  
  public DBDaemon(final String name, final String resourceName) {
    super(name, resourceName);
  }
  
  public DBDaemon(final String name, final String resourceName, final long resourceTimeout) {
    super(name, resourceName, resourceTimeout);
  }
  
  /**
   * A resource of any other type fails the cast with ClassCastException.
   */
  protected void execute(final Resource resource) throws Exception {
    DBConnect dbc = ((JDBCResource) resource).getDBConnect();
    this.execute(dbc);
  }
  
  protected abstract void execute(final DBConnect dbc) throws Exception;
  
}
