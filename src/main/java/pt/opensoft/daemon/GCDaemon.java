/*
 * Runs garbage collection when scheduled and logs memory freed, free and total, in bytes.
 */
package pt.opensoft.daemon;

import pt.opensoft.util.Time;

public class GCDaemon extends Daemon {
  
  public GCDaemon() {
    super("GCDaemon");
    // Turns off only the STARTED and FINISHED messages; execute still logs its memory line.
    super.setLog(false);
  }
  
  public GCDaemon(Time delay, Time polling) {
    this();
    this.setDelay(delay);
    this.setPolling(polling);
    this.setAtFixedRate(true);
  }
  
  public void execute() throws Exception {
    Runtime runtime = Runtime.getRuntime();
    long freeMemory = runtime.freeMemory();
    runtime.gc();
    // The difference can be negative if other threads allocate during the collection.
    long freedMemory = runtime.freeMemory() - freeMemory;
    freeMemory = runtime.freeMemory();
    long totalMemory = runtime.totalMemory();
    logger.info("Freed: " + freedMemory + " Free: " + freeMemory + " Total: " + totalMemory);
  }
  
}
