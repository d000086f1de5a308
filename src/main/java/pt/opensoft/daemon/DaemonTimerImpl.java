/*
 * Turns a daemon's timing settings into a java.util.Timer schedule that calls the daemon through a
 * DaemonTimerTask. startAt takes precedence over delay, polling makes the schedule repeat by the
 * daemon's period, and the fixed-rate flag chooses between fixed-rate and fixed-delay repetition.
 */
package pt.opensoft.daemon;

import java.util.Timer;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.DateTime;

public class DaemonTimerImpl extends DaemonTimer {
  
  protected Timer timer = null;
  
  protected DaemonTimerTask daemonTask = null;
  
  public DaemonTimerImpl() {
    super("DaemonTimerImpl");
  }
  
  public void schedule(Daemon daemon) {
    // A new timer and task are made on every call; true makes the timer thread a daemon thread, so
    // it does not keep the JVM running.
    timer = new Timer(true);
    daemonTask = new DaemonTimerTask(daemon);
    Logger logger = daemon.getLogger();
    if (!daemon.canSchedule()) {
      logger.warning("NOT STARTED!");
      return;
    }
    boolean atFixedRate = daemon.hasFixedRate();
    if (daemon.hasStartAt()) { // startAt
      DateTime startAt = daemon.getStartAt();
      if (daemon.hasPolling()) { // startAt and polling (periodic scheduling)
        DateTime polling = daemon.getPolling();
        // Fixed rate keeps runs on the start-time grid, catching up after late runs; the other
        // branch waits a full period after each run, which the log calls constantRate.
        if (atFixedRate) {
          logger.info("startAt(" + startAt + ", " + polling + ")");
          timer.scheduleAtFixedRate(daemonTask, startAt, daemon.getPeriod());
        } else {
          logger.info("startAt(" + startAt + ", " + polling + ", constantRate)");
          timer.schedule(daemonTask, startAt, daemon.getPeriod());
        }
      } else { // startAt and NOT polling (single scheduling)
        logger.info("runOnceAt(" + startAt + ")");
        timer.schedule(daemonTask, startAt);
      }
    } else if (daemon.hasDelay()) { // delay
      DateTime delay = daemon.getDelay();
      if (daemon.hasPolling()) { // delay and polling (periodic scheduling)
        DateTime polling = daemon.getPolling();
        if (atFixedRate) {
          logger.info("delay(" + delay + ", " + polling + ")");
          // Here the first run comes delayMillis after scheduling, not at a clock time.
          timer.scheduleAtFixedRate(daemonTask, daemon.getDelayMillis(), daemon.getPeriod());
        } else {
          logger.info("delay(" + delay + ", " + polling + ", constantRate)");
          timer.schedule(daemonTask, daemon.getDelayMillis(), daemon.getPeriod());
        }
      } else { // delay and NOT polling (runOnce on delay)
        logger.info("runOnceOnDelay(" + delay + ")");
        timer.schedule(daemonTask, daemon.getDelayMillis());
      }
    } else {
      logger.warning("NOT SCHEDULED!");
    }
  }
  
  public boolean stop() {
    // Cancels both the task and the timer, so no further runs of this schedule occur.
    daemonTask.cancel();
    timer.cancel();
    return true;
  }
  
}
