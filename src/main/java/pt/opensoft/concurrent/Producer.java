/*
 * Runs a thread that calls produce while hasMore is true and stores each result in a shared
 * Storage, stopping when the run-until time passes, the source is exhausted, or every consumer has
 * left after consuming something. An Exception from produce makes it sleep, reset and retry; other
 * Throwables abort through error. It always leaves the storage, prints pending statistics if last,
 * and calls finish.
 */
package pt.opensoft.concurrent;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/**
 * Simple utility to capture the patern beeing used:
 * 
 * <pre>
 *   public void run()
 *   {
 *      while (hasMore())
 *      {
 *         try
 *         {
 *            BDT doc = produce();
 *      
 *            storage.store(doc);
 *         }
 *         catch (Throwable e)
 *         {
 *            logger.error(e.getMessage(), e);
 *         }
 *      }
 *   }   
 * </pre>
 */
public abstract class Producer extends ProducerConsumer
{
   /**
    * Shared by all producers, separately from the consumer statistics.
    */
   private static final ProducerConsumerStats stats = new ProducerConsumerStats("STATSP");
   private static int totalThreads = 0;

   protected Producer(String name, Storage storage)
   {
      this(name, storage, (DateTime)null);
   }

   protected Producer(String name, Storage storage, String weekDayName, String hour)
   {
      this(name, storage, getNextDate(weekDayName, hour));
   }

   protected Producer(String name, Storage storage, DateTime until)
   {
      super(name + "-" + ++totalThreads, storage, stats, until);
   }

   public void run()
   {
      logger.info("STARTED");

      storage.join(this);

      Exception error = null;

      try
      {
         this.init();

         morefiles:
         while (hasTime())
         {
            if (!storage.productsWillBeConsumed())
            {
               logger.warning("FINISHED: NO MORE PRODUCTS WILL BE CONSUMED");
               // Returning still runs the finally block, so the producer leaves storage and
               // finishes.
               return;
            }

            Timer timer = new Timer();
            timer.start();

            Object product = null;

            do
            {
               if (error != null)
               {
                  timer.start();
               }

               // Checked on every attempt, including retries, so an exhausted source ends
               // production instead of retrying.
               if (!hasMore())
               {
                  break morefiles;
               }

               try
               {
                  product = produce();

                  error = null;
               }
               catch (Exception e)
               {
                  // A non-null error repeats the attempt after the sleep and reset.
                  error = e;

                  logger.error(timer.ellapsed(), "INTERRUPTED FOR " + new Time(sleepOnError) + ": " + e.getMessage());

                  this.sleep(sleepOnError);

                  this.reset();
               }
            }
            while (error != null);

            // Blocks while the storage is full until a consumer removes a product.
            storage.store(product);

            stats.add();

            logger.debug(timer.ellapsed(), "PRODUCED " + product);
         }
      }
      catch (Throwable e)
      {
         logger.error("ABORTED: " + e.getMessage(), e);

         this.error(e);
      }
      finally
      {
         storage.leave(this);

         synchronized (storage)
         {
            // Prints the unprinted remainder of the batch only when no other producer is still
            // joined.
            if (!stats.hasRecheadInterval() && !storage.hasProducers())
            {
               stats.print();
            }
         }

         try
         {
            this.finish();

            if (!hasTime())
            {
               logger.warning("NO MORE TIME: " + new DateTime() + " > " + until);
            }
            else
            {
               logger.info("FINISHED");
            }
         }
         catch (Throwable e)
         {
            logger.error("ABORTED: " + e.getMessage(), e);
         }
      }
   }

   protected abstract boolean hasMore() throws Exception;

   /**
    * Throwing an Exception causes a retry after sleepOnError rather than aborting the thread.
    */
   protected abstract Object produce() throws Exception;
}
