package pt.opensoft.concurrent;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.Week;

/**
 * Common stuff for producers and consumers.
 */
abstract class ProducerConsumer extends Thread
{
   /**
    * 300000 ms, that is 5 minutes.
    */
   private static final long DEFAULT_SLEEP_ON_ERROR = 300000L;

   /**
    * Finds the next date based on the week day provided.
    *
    * @param weekDayName the name of the week day to search.
    * @param hour the hour to get on the calculated date.
    *
    * @return a <code>DateTime</code> that is the earliest future date
    * based on the provided week day and at the provided hour.
    */
   protected static DateTime getNextDate(String weekDayName, String hour)
   {
      // Today at the given hour. The hour text must be in a form DateTime can parse.
      DateTime date = new DateTime(new Date().formatDate() + " " + hour);

      int weekDay = Week.getWeekDay(weekDayName);

      if (weekDay == -1)
      {
         throw new IllegalArgumentException("invalid week day name: " + weekDayName);
      }

      // Days ahead to the target weekday, wrapping by 7. Target 1 with today 5 gives -4, so 3 days
      // are added.
      int diff = weekDay - date.getWeekDay();

      date = date.addDays(diff < 0 ? diff + 7 : diff);

      // If the time has already passed today, or is exactly now, the next week's occurrence is
      // used.
      if (!date.after(new DateTime()))
      {
         date = date.addDays(7);
      }

      return date;
   }

   /**
    * The logger for this instance.
    */
   protected Logger logger = Logger.getDefault().getWrapper();

   /**
    * The storage to use.
    */
   protected Storage storage;

   /**
    * The date until which this instance will be able to run. 
    */
   protected DateTime until;

   /**
    * The ammount of time to wait after an error.
    */
   protected long sleepOnError = DEFAULT_SLEEP_ON_ERROR;

   /**
    * The statistics object for this instance.
    */
   protected ProducerConsumerStats stats;

   /**
    * Constructor for this class.
    *
    * @param name the name for this instance.
    * @param storage the storage to use.
    * @param stats the statistics object to use.
    * @param until the date until which this instance will be able to run.
    */
   protected ProducerConsumer(String name, Storage storage, ProducerConsumerStats stats, DateTime until)
   {
      super(name);

      // Every instance starts at INFO; setLoggerLevel changes it.
      logger.setLevel(Level.INFO);

      logger.push(name);

      this.storage = storage;
      this.stats = stats;
      // A null date means no deadline.
      this.setRunUntil(until);
   }

   /**
    * Sets the date until which this instance will be able to run.
    *
    * @param weekDayName the name of the week day to search.
    * @param hour the hour to get on the calculated date.
    */
   public void setRunUntil(String weekDayName, String hour)
   {
      this.setRunUntil(getNextDate(weekDayName, hour));
   }

   /**
    * Sets the date until which this instance will be able to run.
    *
    * @param until the date until which this instance will be able to run.
    */
   public void setRunUntil(DateTime until)
   {
      this.until = until;
   }

   /**
    * Sets the statistics interval for this instance.
    *
    * @param interval the number of products between statistics prints.<br/><br/>
    * The statistics object is shared by all instances of the same kind,
    * so setting the interval affects all of them.
    */
   public void setStatsInterval(int interval)
   {
      // The stats object is static per kind, so this applies to every producer, or every consumer.
      stats.setInterval(interval);
   }

   /**
    * Tests whether the until date has not yet been reached,
    * indicating that this instance can run.
    */
   protected boolean hasTime()
   {
      if (until == null)
      {
         return true;
      }

      // The deadline must be strictly in the future.
      return until.after(new DateTime());
   }

   /**
    * Waits for this instance.
    * <pre>throws Exception</pre> in order to map the the <code>InterruptedException</code>
    * exception.
    */
   public void waitFor() throws Exception
   {
      // Thread.join(0) waits with no time limit.
      this.waitFor(0);
   }

   /**
    * Waits for this instance.
    *
    * @param millis the time to wait in milliseconds.
    */
   public void waitFor(long millis) throws Exception
   {
      this.join(millis);
   }

  /**
    * Sets the log level for this thread.
    *
    * @param level the log level to use.
    */
   public void setLoggerLevel(Level level)
   {
      this.logger.setLevel(level);
   }

  /**
    * Sets the sleep ammount for this thread. This ammount
    * is used when errors appear.
    *
    * @param millis the time to sleep in milliseconds.
    */
   public void setSleepOnError(long millis)
   {
      this.sleepOnError = millis;
   }

   /**
    * Initializes the instance.
    *
    * @throws Exception let the concrete implementations
    * throw any needed error on initialization enabling,
    * this way, to execute this instace only when required.
    */
   protected abstract void init() throws Exception;

   /**
    * Resets the instance.
    * <p>This method is called after an exception was
    * thrown in order to reuse the object instance of the
    * producer/consumer.
    *
    * @throws Exception let the concrete implementations
    * throw any needed error on instance reset enabling,
    * this way, to execute this instace only when required.
    */
   protected abstract void reset() throws Exception;

   /**
    * Finishes the current instance.
    *
    * @throws Exception let the concrete implementations
    * throw any needed error on instance finish.
    */
   protected abstract void finish() throws Exception;

   /**
    * Handles an error.
    *
    * @param error the Throwable that caused this method
    * to be executed.
    */
   protected abstract void error(Throwable error);

   /**
    * Prints this instance name.
    *
    * @return this instance name.
    */
   public String toString()
   {
      return this.getName();
   }
}
