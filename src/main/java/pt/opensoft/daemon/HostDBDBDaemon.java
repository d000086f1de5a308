/*
 * Adapts a three-resource daemon to one host proxy and two database connections, taken from the
 * first, second and third resources, then calls the subclass's execute with all three.
 */
package pt.opensoft.daemon;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;

public abstract class HostDBDBDaemon extends TripleResourceDaemon {
  
  public HostDBDBDaemon(final String name, final String r1Name, final String r2Name, final String r3Name) {
    super(name, r1Name, r2Name, r3Name);
  }
  
  public HostDBDBDaemon(final String name, final String r1Name, final long r1Timeout, final String r2Name, final long r2Timeout,
      final String r3Name, final long r3Timeout) {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout, r3Name, r3Timeout);
  }
  
  protected void execute(final Resource r1, final Resource r2, final Resource r3) throws Exception {
    // The resources must be a host proxy resource followed by two JDBC resources, or the casts
    // throw ClassCastException.
    HostProxy proxy = ((HostProxyResource) r1).getHostProxy();
    // The proxy logs through this daemon's logger, so its entries carry the daemon and resource
    // ids pushed there.
    proxy.setLogger(this.logger);
    DBConnect dbc1 = ((JDBCResource) r2).getDBConnect();
    DBConnect dbc2 = ((JDBCResource) r3).getDBConnect();
    this.execute(proxy, dbc1, dbc2);
  }
  
  protected abstract void execute(final HostProxy proxy, final DBConnect dbc1, final DBConnect dbc2) throws Exception;

}
