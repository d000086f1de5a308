/*
 * Daemon that holds three named resources during each run. The two-resource execute obtains the
 * third by name with its own timeout, runs the three-resource execute and releases the third in a
 * finally block, so it is returned even when the work throws.
 */
package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;

public abstract class TripleResourceDaemon extends DoubleResourceDaemon {
  
  protected String r3Name = null;
  
  protected long r3Timeout = 0;
  
  public TripleResourceDaemon(final String name, final String r1Name, final String r2Name, final String r3Name) {
    // Each of the three resources waits up to the inherited DEFAULT_TIMEOUT.
    this(name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT, r3Name, DEFAULT_TIMEOUT);
  }
  
  public TripleResourceDaemon(final String name, final String r1Name, final long r1Timeout, final String r2Name, final long r2Timeout,
      final String r3Name, final long r3Timeout) {
    super(name, r1Name, r1Timeout, r2Name, r2Timeout);
    this.r3Name = r3Name;
    this.r3Timeout = r3Timeout;
  }
  
  protected void execute(final Resource r1, final Resource r2) throws Exception {
    final Resource r3 = this.getResource(r3Name, r3Timeout);
    try {
      this.execute(r1, r2, r3);
    } finally {
      // Only the third resource is released here; the first two are left to the inherited code.
      this.releaseResource(r3Name, r3);
    }
  }
  
  protected abstract void execute(final Resource r1, final Resource r2, final Resource r3) throws Exception;

}
