/*
 * Runs host work through a host proxy resource and retries when the host is unavailable and a
 * retry polling is set.
 */
package pt.opensoft.daemon;

import java.util.Timer;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostUnavailableSystemException;
import pt.opensoft.resource.Resource;

public abstract class HostDaemon extends ResourceDaemon {
  
  /**
   * Counts consecutive retries after a host-unavailable failure; a success or the end of the
   * retries resets it to 0.
   */
  protected int _numRetries = 0;
  
  public HostDaemon(final String name, final String resourceName) {
    super(name, resourceName);
  }
  
  public HostDaemon(final String name, final String resourceName, final long resourceTimeout) {
    super(name, resourceName, resourceTimeout);
  }
  
  protected void execute(final Resource resource) throws Exception {
    HostProxy proxy = ((HostProxyResource) resource).getHostProxy();
    proxy.setLogger(this.logger);
    try {
      if (_numRetries > 0) this.logger.info("RETRY " + _numRetries);
      this.execute(proxy);
      _numRetries = 0;
    } catch (HostUnavailableSystemException e) {
      // Without retry polling the exception reaches run(), which marks the daemon ABORTED.
      if (!this.hasRetry()) throw e;
      // Retries are scheduled while their total wait stays under the polling period. Example:
      // period 600000 and retryMillis 120000 give five retries; at the sixth failure 600000 is not
      // greater, so the count resets and the exception is dropped.
      if (this.period > _numRetries * this.retryMillis) {
        _numRetries = _numRetries + 1;
        Timer retry = new Timer(true);
        // Each retry is a one-shot task on its own daemon timer that runs the whole run() again,
        // getting a new resource.
        retry.schedule(new DaemonTimerTask(this), this.retryMillis);
      } else {
        _numRetries = 0;
      }
    }
  }
  
  protected abstract void execute(final HostProxy proxy) throws Exception;
  
}
