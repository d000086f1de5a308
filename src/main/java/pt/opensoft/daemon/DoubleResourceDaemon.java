/*
 * Adds a second resource to a resource daemon: the first is obtained and released by
 * ResourceDaemon, and the second is obtained inside that, passed with the first to the subclass,
 * and released first.
 */
package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;

public abstract class DoubleResourceDaemon extends ResourceDaemon {
  
  protected String r2Name = null;
  
  protected long r2Timeout = 0;
  
  public DoubleResourceDaemon(final String name, final String r1Name, final String r2Name) {
    this(name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT);
  }
  
  public DoubleResourceDaemon(final String name, final String r1Name, final long r1Timeout, final String r2Name, final long r2Timeout) {
    super(name, r1Name, r1Timeout);
    this.r2Name = r2Name;
    this.r2Timeout = r2Timeout;
  }
  
  protected void execute(final Resource r1) throws Exception {
    // The second resource is obtained after the first and released before it, so their ids are
    // pushed and popped on the logger in matching order.
    final Resource r2 = this.getResource(r2Name, r2Timeout);
    try {
      this.execute(r1, r2);
    } finally {
      // The finally block releases it even when the subclass throws.
      this.releaseResource(r2Name, r2);
    }
  }
  
  protected abstract void execute(final Resource r1, final Resource r2) throws Exception;

}
