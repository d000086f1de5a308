/*
 * Wraps a daemon's work in the borrowing of a named resource from ResourceManager: execute() gets
 * it, times the wait, hands it to the subclass and always gives it back. The resource id is pushed
 * onto the daemon's logger while it is held, and subclasses reuse getResource and releaseResource
 * for further resources.
 */
package pt.opensoft.daemon;

import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.util.Timer;

public abstract class ResourceDaemon extends Daemon {
  
  protected static final long DEFAULT_THRESHOLD = 5000; // 5 secs
  protected static final long DEFAULT_TIMEOUT = 60000; // 1 min
  
  protected Timer resourceTimer = null;
  protected String resourceName = null;
  protected long resourceTimeout = DEFAULT_TIMEOUT;
  protected long resourceThreshold = DEFAULT_THRESHOLD;
  
  public ResourceDaemon(final String name, final String resourceName) {
    this(name, resourceName, DEFAULT_TIMEOUT);
  }
  
  public ResourceDaemon(final String name, final String resourceName, final long resourceTimeout) {
    super(name);
    this.resourceName = resourceName;
    this.resourceTimeout = resourceTimeout;
    this.resourceTimer = new Timer();
  }
  
  protected Resource getResource(String name, long timeout) throws Exception {
    // The timer measures only the wait inside ResourceManager.get; a wait over 5000 ms is logged
    // as a warning.
    resourceTimer.start();
    Resource resource = ResourceManager.get(name, timeout);
    resourceTimer.stop();
    // If get throws, nothing is pushed and nothing needs releasing.
    logger.push(resource.getId());
    if (resourceTimer.ellapsed() > resourceThreshold) this.logger.warning("resource wait too long: " + name + " "
        + resourceTimer.ellapsed() + " ms");
    return resource;
  }
  
  protected void releaseResource(String name, Resource resource) throws Exception {
    // Each pop undoes the push done in getResource, so gets and releases must be paired in reverse
    // order.
    logger.pop();
    ResourceManager.release(name, resource);
  }
  
  public void execute() throws Exception {
    Resource resource = this.getResource(this.resourceName, this.resourceTimeout);
    try {
      this.execute(resource);
    } finally {
      this.releaseResource(this.resourceName, resource);
    }
  }
  
  protected abstract void execute(final Resource resource) throws Exception;
  
}
