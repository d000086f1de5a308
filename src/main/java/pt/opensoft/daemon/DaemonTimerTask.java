/*
 * Lets a java.util.Timer run a daemon by calling its run() method on the timer's thread.
 */
package pt.opensoft.daemon;

import java.util.TimerTask;

public class DaemonTimerTask extends TimerTask {
  
  protected Daemon daemon = null;
  
  public DaemonTimerTask(Daemon daemon) {
    this.daemon = daemon;
  }
  
  public void run() {
    daemon.run();
  }
  
}
