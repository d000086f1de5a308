/*
 * Keeps a registry of Daemon objects built from configuration parameters and starts and stops
 * them. schedule reads every daemon.<name>.class entry, creates and configures each daemon, and
 * stores it under the daemon's own getName(). It then starts the daemons listed under
 * daemons.startup. startDaemon, stopDaemon and stopDaemons look daemons up in that registry, so
 * they rely on schedule having run first. A shared default instance is created on first request
 * unless one was set.
 */
package pt.opensoft.daemon;

import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.Parameters;

public class DaemonManager extends NamedObject {
  
  /**
   * Shared default instance; it stays null until getDefault or setDefault assigns it.
   */
  protected static DaemonManager manager = null;
  
  /** Returns the default Daemon manager **/
  public static DaemonManager getDefault() {
    if (manager != null) return manager;
    return (manager = new DaemonManager());
  }
  
  /** Sets the default Daemon manager **/
  public static void setDefault(DaemonManager manager) {
    DaemonManager.manager = manager;
  }
  
  /**
   * Daemons keyed by their getName() value, not by the configuration name. It is null until
   * loadDaemons runs, so both getters return null before schedule.
   */
  protected ListHashMap daemons = null;
  
  protected Logger logger = null;
  
  public DaemonManager() {
    super("DaemonManager");
    logger = Logger.getDefault().getWrapper();
  }
  
  public Daemon getDaemon(String name) {
    if (daemons == null) return null;
    return (Daemon) daemons.get(name);
  }
  
  public List getDaemons() {
    if (daemons == null) return null;
    return daemons.elements();
  }
  
  public void schedule(Parameters parameters) {
    loadDaemons(parameters);
    Vector startup = parameters.getVector("daemons.startup");
    if (startup == null) return;
    for (Enumeration en = startup.elements(); en.hasMoreElements();) {
      // Startup entries are configuration names, so each is first mapped to the daemon's own name
      // to find the registered instance.
      Daemon daemon = (Daemon) daemons.get(getDaemonName(parameters, (String) en.nextElement()));
      daemon.start();
    }
  }
  
  public void startDaemon(String name) {
    Daemon daemon = (Daemon) daemons.get(name);
    if (daemon == null) {
      logger.error("Couldn't start daemon " + name);
      return;
    }
    daemon.start();
  }
  
  public void stopDaemon(String name) {
    Daemon daemon = (Daemon) daemons.get(name);
    if (daemon == null) {
      logger.error("Couldn't stop daemon " + name);
      return;
    }
    daemon.stop();
  }
  
  private void loadDaemons(Parameters parameters) {
    if (daemons == null) daemons = new ListHashMap();
    Vector names = parameters.getNamesVector("daemon\\..*?\\.class");
    if (names == null) return;
    for (Enumeration en = names.elements(); en.hasMoreElements();) {
      String name = (String) en.nextElement();
      // Keeps the text between the first and last dot, so daemon.backup.class gives backup.
      name = name.substring(name.indexOf('.') + 1, name.lastIndexOf('.'));
      Daemon daemon = createDaemon(parameters, name);
      daemons.put(daemon.getName(), daemon);
    }
  }
  
  private Daemon createDaemon(Parameters parameters, String name) {
    Daemon daemon = (Daemon) parameters.getInstance("daemon." + name + ".class");
    daemon.setParameters(parameters);
    daemon.setDelay(parameters.getTime("daemon." + name + ".delay", true));
    daemon.setPolling(parameters.getTime("daemon." + name + ".polling", true));
    daemon.setStartAt(parameters.getTime("daemon." + name + ".startAt", true));
    daemon.setAtFixedRate(parameters.getBooleanValue("daemon." + name + ".fixedRate", true));
    daemon.setRetryPolling(parameters.getTime("daemon." + name + ".retryPolling", true));
    Vector mailsTo = parameters.getVector("daemon." + name + ".mailsTo", ";");
    // Exception mail is set up only when the SMTP host, the sender and at least one recipient
    // (split on ';') are all configured.
    if (parameters.getString("daemons.mailSmtp") != null && parameters.getString("daemons.mailFrom") != null
        && mailsTo != null && !mailsTo.isEmpty()) {
      daemon.setExceptionMail(parameters.getString("daemons.mailSmtp"), parameters.getString("daemons.mailFrom"), mailsTo);
    }
    return daemon;
  }
  
  private String getDaemonName(Parameters parameters, String name) {
    // Creates a fresh instance only to learn the name it registers under; the returned name is
    // then used to find the instance already loaded.
    Daemon daemon = (Daemon) parameters.getInstance("daemon." + name + ".class");
    if (daemon == null) throw new IllegalArgumentException("No such daemon: [" + name + "]");
    return daemon.getName();
  }
  
  public void stopDaemons() {
    // Stops every loaded daemon, whether or not it was started at startup.
    List daemonList = daemons.elements();
    for (Iterator it = daemonList.iterator(); it.hasNext();) {
      Daemon daemon = (Daemon) it.next();
      daemon.stop();
    }
  }
  
}
