/*
 * Base for scheduled background jobs: each one holds its timing settings, status, error and run
 * times, and runs the subclass's execute under a timer. start() records the start time and hands
 * the daemon to a DaemonTimerImpl, which calls run() at the configured moments; run() updates
 * status, last run time and next run time. A failure marks the daemon ABORTED and can send a
 * warning email. The time settings are DateTime values whose distance from ZERO_TIME gives the
 * millisecond amounts used by the timer.
 */
package pt.opensoft.daemon;

import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.mail.SimpleEmail;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/**
 * Status is one of the string constants below, and the is/can checks compare against them ignoring
 * case.
 */
public abstract class Daemon extends NamedObject implements Runnable {
  
  protected static final DateTime ZERO_TIME = pt.opensoft.util.Time.ZERO_TIME;
  
  /** Daemon status **/
  public static final String SCHEDULED = "SCHEDULED";
  
  public static final String CANCELED = "CANCELED";
  
  public static final String NOT_SCHEDULED = "NOT SCHEDULED";
  
  public static final String RUNNING = "RUNNING";
  
  public static final String ABORTED = "ABORTED";
  
  public static final String FINISHED = "FINISHED";
  
  /** Timer **/
  protected Timer timer = null;
  
  protected Logger logger = null;
  
  /** Time arguments **/
  protected DateTime startAt = null;
  
  protected DateTime delay = null;
  
  protected DateTime polling = null;
  
  protected boolean atFixedRate = true;
  
  /** Retry Time arguments **/
  protected DateTime retryPolling = null;
  
  /** Exception Mail configurations **/
  protected boolean mail = false;
  
  protected String mailSmtp = null;
  
  protected String mailFrom = null;
  
  protected Vector mailsTo = null;
  
  /** Aux objects to run daemon **/
  protected long delayMillis = 0;
  
  protected long period = 0;
  
  protected long retryMillis = 0;
  
  protected DaemonTimer daemonTimer = null;
  
  protected Parameters parameters = null;
  
  /** Daemon log mode : false = no-log **/
  protected boolean log = true;
  
  /** Daemon execution status **/
  protected String status = NOT_SCHEDULED;
  
  protected DateTime startedAt = null;
  
  protected DateTime lastRunTime = null;
  
  protected DateTime nextRunTime = null;
  
  protected String errorMessage = null;
  
  protected Exception exception = null;
  
  protected Thread thread = null;
  
  protected Daemon(String name) {
    super(name);
    // The constructor pushes "DAEMON" and the daemon name onto its own logger wrapper;
    // ResourceDaemon later pushes and pops resource ids on this same logger.
    this.timer = new pt.opensoft.util.Timer();
    this.logger = Logger.getDefault().getWrapper();
    this.logger.push("DAEMON");
    this.logger.push(name);
  }
  
  /** Checks if daemon can be scheduled **/
  public boolean canSchedule() {
    // Any one of startAt, delay or polling is enough; without them DaemonTimerImpl refuses to
    // schedule.
    return (hasStartAt() || hasDelay() || hasPolling());
  }
  
  public abstract void execute() throws Exception;
  
  public DateTime getStartAt() {
    return this.startAt;
  }
  
  public DateTime getDelay() {
    return this.delay;
  }
  
  public long getDelayMillis() {
    return this.delayMillis;
  }
  
  public DateTime getPolling() {
    return this.polling;
  }
  
  public long getPeriod() {
    return this.period;
  }
  
  public String getStatus() {
    return this.status;
  }
  
  public DateTime getStartedAt() {
    return this.startedAt;
  }
  
  public DateTime getLastRunTime() {
    return this.lastRunTime;
  }
  
  public DateTime getNextRunTime() {
    return this.nextRunTime;
  }
  
  public String getErrorMessage() {
    // Returns an empty string rather than null while no exception has been recorded.
    return this.exception == null ? "" : this.errorMessage;
  }
  
  public Exception getException() {
    return this.exception;
  }
  
  public String getExceptionStackTrace() {
    return this.exception == null ? "" : pt.opensoft.util.StringUtil.toString(this.exception);
  }
  
  public Logger getLogger() {
    return logger;
  }
  
  public boolean hasStartAt() {
    return this.startAt != null;
  }
  
  public boolean hasDelay() {
    return this.delay != null;
  }
  
  public boolean hasPolling() {
    return this.polling != null;
  }
  
  public boolean hasFixedRate() {
    return this.atFixedRate;
  }
  
  public boolean hasRetry() {
    return this.retryPolling != null;
  }
  
  public void run() {
    // Keeps the running thread so that stop() can interrupt it.
    this.thread = Thread.currentThread();
    this.timer.start();
    this.setStatus(RUNNING);
    if (this.log) logger.info("STARTED");
    // On failure the method returns early, so the last run and next run times are set only through
    // setAborted, and the email goes out after the status is ABORTED.
    try {
      this.execute();
    } catch (Exception e) {
      this.timer.stop();
      this.logger.error(this.timer.ellapsed(), "ABORTED", e);
      this.setAborted(e);
      if (this.mail) warnExceptionByEmail(e);
      return;
    }
    this.timer.stop();
    if (this.log) logger.info(this.timer.ellapsed(), "FINISHED");
    // A polling daemon returns to SCHEDULED for its next run; a one-shot daemon ends as FINISHED.
    if (this.hasPolling()) this.setStatus(SCHEDULED);
    else this.setStatus(FINISHED);
    this.lastRunTime = new DateTime();
    this.setNextRunTime();
  }
  
  public void setParameters(Parameters parameters) {
    this.parameters = parameters;
  }
  
  /**
   * Only the time of day of startAt is used: its date is replaced with today's, and the object
   * passed in is itself modified.
   */
  public void setStartAt(DateTime startAt) {
    this.startAt = startAt;
    if (startAt == null) return;
    DateTime now = new DateTime();
    startAt.setYear(now.getYear());
    startAt.setMonth(now.getMonth());
    startAt.setDay(now.getDay());
    // A time already past today moves forward by one period when polling, otherwise to the same
    // time tomorrow. Example: at 10:00 a startAt of 09:00 without polling becomes 09:00 tomorrow.
    if (startAt.before(now)) {
      if (this.hasPolling()) {
        // The long period is cast to int before being added as milliseconds.
        startAt.addMillis((int) this.getPeriod());
      } else startAt.addDays(1);
    }
  }
  
  public void setDelay(DateTime delay) {
    this.delay = delay;
    // delayMillis is the offset of delay from ZERO_TIME; a delay five minutes past ZERO_TIME gives
    // 300000. A null delay resets it to 0.
    this.delayMillis = (delay == null) ? 0 : delay.getMillis() - ZERO_TIME.getMillis();
  }
  
  public void setPolling(DateTime polling) {
    this.polling = polling;
    // period is computed the same way and is 0 without polling; DaemonTimerImpl passes it to
    // java.util.Timer as the repeat interval.
    this.period = (polling == null) ? 0 : polling.getMillis() - ZERO_TIME.getMillis();
  }
  
  public void setAtFixedRate(boolean atFixedRate) {
    this.atFixedRate = atFixedRate;
  }
  
  public void setRetryPolling(DateTime time) {
    this.retryPolling = time;
    // retryMillis is the offset from ZERO_TIME used by HostDaemon as the wait before each retry.
    this.retryMillis = (time == null) ? 0 : time.getMillis() - ZERO_TIME.getMillis();
  }
  
  public void setExceptionMail(String smtp, String from, Vector tos) {
    this.mailSmtp = smtp;
    this.mailFrom = from;
    this.mailsTo = tos;
    // Setting the mail details also turns on the exception email sent from run().
    this.mail = true;
  }
  
  public void setStatus(String status) {
    this.status = status;
  }
  
  public void setException(Exception e) {
    this.errorMessage = e.getMessage();
    this.exception = e;
  }
  
  public void setStartedAt(DateTime dt) {
    this.startedAt = dt;
  }
  
  /** Calculated next run time **/
  private void setNextRunTime() {
    // Without polling there is no next run. The first call starts from startAt, or from startedAt
    // plus the delay's hour, minute, second and millisecond fields when a delay exists, which then
    // takes precedence over startAt.
    if (!this.hasPolling()) this.nextRunTime = null;
    else if (this.nextRunTime == null) {
      if (this.hasStartAt()) this.nextRunTime = new DateTime(this.getStartAt());
      if (this.hasDelay()) {
        this.nextRunTime = new DateTime(this.startedAt);
        this.nextRunTime.addHours(this.getDelay().get(Calendar.HOUR_OF_DAY));
        this.nextRunTime.addMinutes(this.getDelay().get(Calendar.MINUTE));
        this.nextRunTime.addSeconds(this.getDelay().get(Calendar.SECOND));
        this.nextRunTime.addMillis(this.getDelay().get(Calendar.MILLISECOND));
      }
    } else {
      this.nextRunTime.addHours(this.getPolling().get(Calendar.HOUR_OF_DAY));
      this.nextRunTime.addMinutes(this.getPolling().get(Calendar.MINUTE));
      this.nextRunTime.addSeconds(this.getPolling().get(Calendar.SECOND));
      this.nextRunTime.addMillis(this.getPolling().get(Calendar.MILLISECOND));
    }
  }
  
  /**
   * The timer is created once and reused by later calls. setNextRunTime runs after the status
   * change and relies on startedAt already being set, which start() does first.
   */
  public void schedule() {
    if (daemonTimer == null) daemonTimer = new DaemonTimerImpl();
    daemonTimer.schedule(this);
    this.setStatus(SCHEDULED);
    this.setNextRunTime();
  }
  
  public void start() {
    this.setStartedAt(new DateTime());
    this.schedule();
  }
  
  public void stop() {
    // A daemon that was never scheduled has no timer, so stop() leaves its status unchanged.
    if (daemonTimer == null) return;
    daemonTimer.stop();
    this.setCanceled();
    // Interrupts the thread that last ran execute, so a run still in progress can notice the stop.
    if (this.thread != null) this.thread.interrupt();
  }
  
  /** Daemon log mode : false = no-log **/
  public void setLog(boolean log) {
    this.log = log;
  }
  
  /** Checks if daemon can be started **/
  public boolean canStart() {
    // Only a cancelled or never-scheduled daemon can be started; canStop is the exact opposite, so
    // it also holds for ABORTED and FINISHED.
    return (status.equalsIgnoreCase(CANCELED) || status.equalsIgnoreCase(NOT_SCHEDULED));
  }
  
  /** Checks if daemon can be stopped **/
  public boolean canStop() {
    return !canStart();
  }
  
  /** Checks if daemon has aborted because of an exception **/
  public boolean isAborted() {
    return status.equalsIgnoreCase(ABORTED);
  }
  
  /** Checks if daemon was canceled **/
  public boolean isCanceled() {
    return status.equalsIgnoreCase(CANCELED);
  }
  
  /** Checks if daemon is scheduled to run **/
  public boolean isScheduled() {
    return status.equalsIgnoreCase(SCHEDULED);
  }
  
  /** Checks if daemon is currently running **/
  public boolean isRunning() {
    return status.equalsIgnoreCase(RUNNING);
  }
  
  protected void setAborted(final Exception e) {
    // The next run time is still advanced, so a polling daemon that aborted keeps showing a next
    // run.
    this.setStatus(ABORTED);
    this.lastRunTime = new DateTime();
    this.setNextRunTime();
    this.setException(e);
  }
  
  protected void setCanceled() {
    this.setStatus(CANCELED);
    // Clearing nextRunTime also makes the next setNextRunTime call start again from startAt or
    // delay.
    this.nextRunTime = null;
  }
  
  /** Warn exception via mail **/
  private void warnExceptionByEmail(Exception e) {
    // A failure to build or send the email is only logged as a warning, so run() still returns
    // normally.
    SimpleEmail email = new SimpleEmail(mailSmtp);
    try {
      email.setFrom(mailFrom, this.getName());
      // Each entry of mailsTo is cast to String and added as a recipient.
      for (int i = 0; i < this.mailsTo.size(); i++) {
        email.addTo((String) this.mailsTo.get(i));
      }
      email.setSubject(this.getName() + " Exception: " + e.getMessage());
      StringBuffer message = new StringBuffer();
      message.append("Foi lançada uma excepção pelo Daemon " + this.getName()
          + " causando o fim da sua execução à seguinte data: " + new DateTime(new Date()));
      message.append("\n\nStack Trace:\n");
      message.append("\t" + StringUtil.toString(e));
      email.setMsg(message.toString());
      email.send();
    } catch (Exception mailException) {
      this.logger.warning("Error sending exception mail: " + mailException);
    }
  }
  
}
