package pt.opensoft.concurrent;

import pt.opensoft.logging.Logger;
import pt.opensoft.util.NamedObject;
import pt.opensoft.util.SystemParameters;
import pt.opensoft.util.Timer;

/**
 * Statistics object for Producer and Consumer instances.
 */
public class ProducerConsumerStats extends NamedObject
{
   /**
    * Default number of products between statistics prints.
    */
   public static final int DEFAULT_INTERVAL = SystemParameters.DEFAULT_STATS_INTERVAL;

   /**
    * Sentinels, so the first add sets both min and max.
    */
   private long min = Long.MAX_VALUE;
   private long max = Long.MIN_VALUE;
   private int count = 0;
   private Timer timer = new Timer();
   private long lastEllapsed = 0;
   private int interval = DEFAULT_INTERVAL;
   private Logger logger = Logger.getDefault().getWrapper();

   /**
    * Constructor for this class.
    *
    * @param name the name for this instance.
    */
   public ProducerConsumerStats(String name)
   {
      super(name);

      logger.push(name);

      // Pushed into the log context so every printed line shows the field order.
      String header = "MIN:MED:MAX:CNT";

      logger.push(header);

      this.reset();
   }

   /**
    * Sets the statistics interval.
    *
    * @param interval the number of products between statistics prints.
    */
   public void setInterval(int interval)
   {
      synchronized (this)
      {
         this.interval = interval;
      }
   }

   /**
    * Adds a value to the statistics.
    */
   public void add()
   {
      synchronized (this)
      {
         count++;

         long ellapsed = timer.ellapsed();
         // Time since the previous add, or since reset. Elapsed 1500 with last 1200 gives 300 ms.
         long diff = ellapsed - lastEllapsed;

         min = Math.min(min, diff);
         max = Math.max(max, diff);

         lastEllapsed = ellapsed;

         if (this.hasRecheadInterval())
         {
            // Prints and restarts every interval adds, so each line covers one block.
            this.print();

            this.reset();
         }
      }
   }

   /**
    * Resets the statistics values.
    */
   private void reset()
   {
      min = Long.MAX_VALUE;
      max = Long.MIN_VALUE;
      count = 0;
      lastEllapsed = 0;
      timer.start();
   }

   /**
    * Tests whether the defined interval was reached or not.
    *
    * @return <b>true</b> if the instance has reached the interval,
    * <b>false</b> otherwise.
    */
   public boolean hasRecheadInterval()
   {
      synchronized (this)
      {
         // An empty block counts as reached, so the final print is skipped when add() has just
         // printed.
         return (count == 0 || (count > 0 && count % interval == 0));
      }
   }

   /**
    * Prints this instance values.
    */
   public void print()
   {
      synchronized (this)
      {
         logger.info(this.toString());
      }
   }

   /**
    * Gets a string representation of this instance.
    *
    * @return the minimum, average and maximum times and the count,
    * separated by colons.
    */
   public String toString()
   {
      synchronized (this)
      {
         StringBuffer buffer = new StringBuffer(32);

         buffer.append(min);

         buffer.append(':');

         // Average is total time since reset divided by count. For example, 3000 ms over 4
         // products gives 750.
         buffer.append(timer.ellapsed() / count);

         buffer.append(':');

         buffer.append(max);

         buffer.append(':');

         buffer.append(count);

         return buffer.toString();
      }
   }
}
