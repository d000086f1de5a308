/*
 * Adds a second pooled resource to the single-resource transaction. execute acquires r2 by r2Name
 * and r2Timeout, then runs the parent execute, which acquires the first resource and calls
 * validate and process. The two-argument process and validate hand both resources to the
 * four-argument abstract forms. r2 is kept in a field, so those forms see the resource taken by
 * the current execute.
 */
package pt.opensoft.trx;

import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Timer;

/**
 * Abstract transactions that uses 2 resources that eventually will be passed to process and validate methods.
 */
public abstract class JSFDoubleResourceTransaction extends JSFResourceTransaction {
  /**
   * Times only the acquisition of r2 and is stopped as soon as getResource returns.
   */
  protected Timer r2Timer = new pt.opensoft.util.Timer();
  protected String r2Name = null;
  /**
   * Every constructor chains to the six-argument one, which overwrites this initial value.
   */
  protected long r2Timeout = 60000;
  protected Resource r2 = null;

  public JSFDoubleResourceTransaction(String application, String name, String r1Name, String r2Name) {
    this(application, name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT);
  }

  public JSFDoubleResourceTransaction(String name, String r1Name, String r2Name) {
    this(name, r1Name, DEFAULT_TIMEOUT, r2Name, DEFAULT_TIMEOUT);
  }

  public JSFDoubleResourceTransaction(String application, String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
    super(application, name, r1Name, r1Timeout);

    this.r2Name = r2Name;
    this.r2Timeout = r2Timeout;
  }

  public JSFDoubleResourceTransaction(String name, String r1Name, long r1Timeout, String r2Name, long r2Timeout) {
    this(null, name, r1Name, r1Timeout, r2Name, r2Timeout);
  }

  protected String process(Resource r1, Object backingBean, FacesRequest request) throws Exception {
    return process(r1, r2, backingBean, request);
  }

  protected abstract String process(Resource r1, Resource r2, Object backingBean, FacesRequest request) throws Exception;

  protected String validate(Resource r1, Object backingBean, FacesRequest request) throws Exception {
    return validate(r1, r2, backingBean, request);
  }

  protected abstract String validate(Resource r1, Resource r2, Object backingBean, FacesRequest request) throws Exception;

  protected String renderNotLoggedIn(Object backingBean, FacesRequest request, String application, String name) {
    return null;
  }

  public String execute(Object backingBean, FacesRequest request) throws Exception {
    processTimer.start();
    r2Timer.start();

    try {
      // r2 is taken before the parent takes r1, and its finally releases r2 only after the parent
      // has released r1.
      r2 = getResource(r2Name, r2Timeout);
      r2Timer.stop();

      try {
        return super.execute(backingBean, request);
      } finally {
        releaseResource(r2Name, r2);
      }
    } catch (ResourceException e) {
      if (sessionManager != null)
        sessionManager.error(logger, application, getName(), backingBean, request);

      // The timer may already be stopped by the parent, so it is stopped only if still running.
      if (!processTimer.isStopped())
        processTimer.stop();
      String message = e.getMessage();
      // A null message is logged as an empty string.
      logger.warning(processTimer.ellapsed(), message != null ? message.toUpperCase() : "");

      if (errorHandler != null) {
        return errorHandler.getErrorMsg(application, e);
      } else {
        throw e;
      }
    }
  }

  /*
   * Gets & Sets
   */

  public Resource getR2() {
    return r2;
  }

  public void setR2(Resource r2) {
    this.r2 = r2;
  }

  public String getR2Name() {
    return r2Name;
  }

  public void setR2Name(String name) {
    r2Name = name;
  }

  public long getR2Timeout() {
    return r2Timeout;
  }

  public void setR2Timeout(long timeout) {
    r2Timeout = timeout;
  }

  public Timer getR2Timer() {
    return r2Timer;
  }

  public void setR2Timer(Timer timer) {
    r2Timer = timer;
  }
}
