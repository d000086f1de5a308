/*
 * Adapts a two-resource daemon to a host proxy and a database connection, taken from the first and
 * second resources, and passes both to the subclass.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class HostDBDaemon extends DoubleResourceDaemon {
  
  public HostDBDaemon(final String name, final String r1Name, final String r2Name) {
    super(name, r1Name, r2Name);
  }
  
  public HostDBDaemon(final String name, final String r1Name, final long r1Timeout, final String r2Name, final long r2Timeout) {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
  }
  
  protected void execute(final Resource r1, final Resource r2) throws Exception {
    // The first resource must be a host proxy resource and the second a JDBC resource, or the
    // casts fail with ClassCastException.
    HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
    proxy.setLogger(this.logger);
    DBConnect dbc = ((JDBCResource) r2).getDBConnect();
    this.execute(proxy, dbc);
  }
  
  protected abstract void execute(final HostProxy proxy, final DBConnect dbc) throws Exception;
  
}
