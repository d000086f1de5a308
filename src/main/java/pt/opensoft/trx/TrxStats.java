package pt.opensoft.trx;

import java.util.HashMap;
import java.util.Map;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;

/**
 * Transaction Statistics Object on a application
 */
public class TrxStats extends NamedObject {

  /**
   * Transaction DEFAULT_INTERVAL between 2 statistic logs
   */
  public static final int DEFAULT_INTERVAL = SystemParameters.DEFAULT_STATS_INTERVAL;
  
  /**
   * ALL Transactiones of a application
   */
  public static final String ALL_TRX = "ALL";
  
  /**
   * Default Logger
   */
  protected Logger logger;
  
  /**
   * Interval 
   */
  protected int interval;
  
  /**
   * Map with all statistics
   */
  protected Map stats;
  
  /**
   * Constructs a new <TT>TrxStats</TT>.
   */
  public TrxStats() {
    // The default name "STATS" is also the key of the global entry that add() keeps. TrxStatsPing
    // looks up "STATS" with a null transaction name, so it finds the global entry only in
    // instances built with this name.
    this("STATS");
  }
  
  /**
   * Constructs a new <TT>TrxStats</TT>.
   * 
   * @param name The name of the TrxStats.
   */
  public TrxStats(String name) {
    super(name, true);
    
    logger = Logger.getDefault();
    interval = DEFAULT_INTERVAL;
    // Keys are "app;trx" for each transaction, plus one key equal to this object's name for the
    // global totals.
    stats = new HashMap(256);
  }

  /**
   * Sets the Logger where the statisics will be logged
   * 
   * @param logger Logger to be seted.
   */
  public void setLogger(Logger logger) {
    this.logger = logger;
  }
  
  /**
   * Gets the Interval value.
   * 
   * @return The interval.
   */
  public int getInterval() {
    return interval;
  }

  /**
   * Sets the Interval value. Interval beteween statistic logs.
   * 
   * @param interval The interval to be seted.
   */
  public void setInterval(int interval) {
    // Must be non-zero. add(), hasReachedInterval and printStats take the count modulo this value,
    // and a zero would throw ArithmeticException.
    this.interval = interval;
  }

  /**
   * Adds a transaction time and name to the stats list.  A log message is
   * generated (and the global stats reset) whenever the global number of
   * hits matches a multiple of the interval.
   * 
   * @param ellapsed time of the transaction.
   * @param appName application name
   * @param trxName the name of the transaction
   */
  public synchronized void add(long ellapsed, String appName, String trxName) {
    // add the global stats
    TrxStatsEntry entry = addSingle(ellapsed, this.getName(), null);

    // add the trx stats
    addSingle(ellapsed, appName, trxName);

    // check if log should be printed and reset stats
    if ((entry.count > 0) && ((entry.count % interval) == 0)) {
      // With an interval of 100 the global line is logged on the 100th hit and then reset, so the
      // next line covers hits 101 to 200 only. The per-transaction entry is never reset here.
      logger.info(entry.toString());
      // Only the global entry is reset, and it happens after logging so the logged line still
      // shows the full interval.
      entry.reset();
    }
  }

  /**
   * For the global key this is false right after add() returns, because add() resets that entry at
   * each multiple. Per-transaction entries are not reset by add(), so they report true every time
   * their count reaches a multiple. An unknown key gives false.
   */
  public boolean hasReachedInterval(String appName, String trxName) {
    TrxStatsEntry entry = getStats(appName, trxName);
    if (entry == null) {
      return false;
    }

    return ((entry.count > 0) && ((entry.count % interval) == 0));
  }

  /**
   * Prints the statistics for the given scope if it has hits and the
   * count is not a multiple of the log interval.  The statistics are not
   * reset after logging by default.
   * 
   * @param appName application name
   * @param trxName the name of the transaction
   */
  public void printStats(String appName, String trxName) {
    printStats(appName, trxName, false);
  }

  /**
   * Prints the statistics for the given scope if it has hits and the
   * count is not a multiple of the log interval.
   * 
   * @param appName application name
   * @param trxName the name of the transaction
   * @param resetStats TRUE if the stat counters should be reset after
   *                   the stats are printed.
   */
  public void printStats(String appName, String trxName, boolean resetStats)
  {
    TrxStatsEntry entry = getStats(appName, trxName);
    // Exact multiples are skipped because that is the point where add() logs and resets the global
    // entry. An unknown key or an entry with no hits logs nothing.
    if((entry != null) && (entry.count > 0) && ((entry.count % interval) != 0)) {
      logger.info(entry.toString());
      if(resetStats) entry.reset();
    }
  }

  /**
   * Adds a transaction time for a given app/trx pair with counting.
   * 
   * @param ellapsed time of the transaction.
   * @param appName application name
   * @param trxName the name of the transaction
   * @return Reference to the updated TrxStatsEntry that was just updated
   *         with the values specified.
   */
  private TrxStatsEntry addSingle(long ellapsed, String appName, String trxName) {
    // The key must match the one built in getStats(), e.g. "APP" and "Login" give "APP;Login".
    // With a null trxName the key is the bare app name. A null appName makes the StringBuffer
    // constructor throw NullPointerException.
    StringBuffer name = new StringBuffer(appName);
    if(trxName != null) name.append(";").append(trxName);
    String nameStr = name.toString();

    TrxStatsEntry entry = (TrxStatsEntry)stats.get(nameStr);
    if(entry == null) {
      entry = new TrxStatsEntry(ellapsed, nameStr);
      stats.put(nameStr, entry);
      // The constructor already put the first time into min, max and total and left count at 0, so
      // only count is raised here. Adding to total again would count the first sample twice.
      ++entry.count;
    }
    else {
      if(entry.min > ellapsed) entry.min = ellapsed;
      if(entry.max < ellapsed) entry.max = ellapsed;
      ++entry.count;
      entry.total += ellapsed;
    }

    return entry;
  }

  /**
   * Gets the current statistics for an application
   * @param appName - application name
   * @param trxName - Transaction name
   * @return The requested TrxStatsEntry or null if not found. 
   */
  public TrxStatsEntry getStats(String appName, String trxName) {
    // This must build exactly the same key as addSingle, or lookups miss.
    StringBuffer name = new StringBuffer(appName);
    if (trxName != null) {
      name.append(";").append(trxName);
    }

    return (TrxStatsEntry) stats.get(name.toString());
  }

  /**
   * Gets the current statistics for all TransactioM
   *
   * @return the TrxStatsEntry Map warning that this will not be synchronized!
   */
  public Map getAllStats() {
    return stats;
  }

  //
  // inner classes
  //
  
  /**
   * Entry for the <code>TrxStats</code> object.
   */
  public static class TrxStatsEntry {

    //
    // public members
    //
    
    /**
     * MIN  Minimum time spent on a transaction;
     */
    public long min;

    /**
     * MAX  Maximum time spent on a transaction;
     */
    public long max; 
    
    /**
     * TOTAL  Total time spent on a transaction;
     */
    public long total; 
    
    /**
     * Total count  Count Total;
     */
    public long count;
    
    /**
     * Name      Name of the Transaction;
     */
    public String name;

    /**
     * Constructor.  Initializes the entry with the name supplied and
     * sets the min/max/total fields to the value of <code>ellapsed</code>
     * 
     * @param ellapsed time of the first transaction
     * @param name name of the transaction to handle
     */
    public TrxStatsEntry(long ellapsed, String name)
    {
      // The first sample seeds min, max and total. The count stays 0 for addSingle to increment.
      this.min   = ellapsed;
      this.max   = ellapsed;
      this.total = ellapsed;
      this.count = 0;
      this.name  = name;
    }

    /**
     * Returns the value of this object as a String containing the
     * transactions's name, the total count of running transactions,
     * the minimum, medium and maximum ellapsed times.
     * <p>
     * Default format:
     * <code>
     *   [<name>] [MIN:MED:MAX:CNT] <min>:<med>:<max>:<cnt>
     * </code>
     * 
     * @return Transaction stats in String format
     */
    public String toString() {
      StringBuffer buffer = new StringBuffer();
      buffer.append("[");
      buffer.append(StringUtil.padSpaces(name, 6));
      buffer.append("] [MIN:MED:MAX:CNT] ");
      buffer.append(min);
      buffer.append(':');
      // MED is the integer mean, e.g. a total of 250 over 3 hits prints 83. The zero check covers
      // a freshly reset entry.
      buffer.append(count == 0 ? 0 : total/count);
      buffer.append(':');
      buffer.append(max);
      buffer.append(':');
      buffer.append(count);

      return buffer.toString();
    }

    /**
     * Reset the TrxStatsEntry field
     */
    public void reset() {
      // These sentinels let the next sample become both min and max. Until that sample arrives,
      // toString prints the sentinel values.
      min = Long.MAX_VALUE;
      max = Long.MIN_VALUE;
      count = 0;
      total = 0;
    }
  }

}
