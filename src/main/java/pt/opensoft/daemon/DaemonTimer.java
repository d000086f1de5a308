package pt.opensoft.daemon;

import pt.opensoft.util.NamedObject;

/**
 * Schedules the runs of a daemon.
 */
public abstract class DaemonTimer extends NamedObject {

  public DaemonTimer(String name) {
    super(name);
  }

  /**
   * Subclasses decide when and how often the daemon runs.
   */
  public abstract void schedule(Daemon daemon);

  /** Cancels the runs still to come. */
  public abstract boolean stop();

}
