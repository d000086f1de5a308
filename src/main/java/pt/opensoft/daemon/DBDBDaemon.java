/*
 * Adapts a two-resource daemon to two database connections: the inherited resource handling
 * supplies both resources, each is cast to a JDBC resource, and its connection is passed to the
 * subclass's connection-level execute.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class DBDBDaemon extends DoubleResourceDaemon {
  
  public DBDBDaemon(final String name, final String r1Name, final String r2Name) {
    super(name, r1Name, r2Name);
  }
  
  public DBDBDaemon(final String name, final String r1Name, final long r1Timeout, final String r2Name, final long r2Timeout) {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }
  
  /**
   * Both resources must be JDBC resources, or the casts throw ClassCastException before any
   * subclass work runs.
   */
  protected void execute(final Resource r1, final Resource r2) throws Exception {
    DBConnect dbc1 = ((JDBCResource) r1).getDBConnect();
    DBConnect dbc2 = ((JDBCResource) r2).getDBConnect();
    this.execute(dbc1, dbc2);
  }
  
  protected abstract void execute(final DBConnect dbc1, final DBConnect dbc2) throws Exception;
  
}
