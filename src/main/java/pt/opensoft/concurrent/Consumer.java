/*
 * Runs a thread that takes products from a shared Storage and passes each to consume until the
 * run-until time passes or the storage has nothing left. An Exception from consume makes it sleep,
 * reset and retry the same product; any other Throwable puts the product back and aborts. It joins
 * the storage first and always leaves it, then calls finish.
 */
package pt.opensoft.concurrent;

import pt.opensoft.util.DateTime;
import pt.opensoft.util.Time;
import pt.opensoft.util.Timer;

/**
 * Simple utility to capture the patern being used:
 * 
 * <pre>
 *   public void run()
 *   {
 *      while (...)
 *      {
 *         try
 *         {
 *            BDT doc = (BDT)storage.retrieve();
 *            
 *            consume(doc);
 *         }
 *         catch (Throwable e)
 *         {
 *            logger.error(e.getMessage(), e);
 *         }
 *      }      
 *   }
 * </pre>
 */
public abstract class Consumer extends ProducerConsumer
{
   /**
    * Shared by every consumer, so counts and printed times cover all consumer threads together.
    */
   private static final ProducerConsumerStats stats = new ProducerConsumerStats("STATSC");
   /**
    * Incremented on each construction to suffix names, so a consumer named worker becomes
    * worker-1, then worker-2.
    */
   private static int totalThreads = 0;

   protected Consumer(String name, Storage storage)
   {
      this(name, storage, (DateTime)null);
   }

   protected Consumer(String name, Storage storage, String weekDayName, String hour)
   {
      this(name, storage, getNextDate(weekDayName, hour));
   }

   protected Consumer(String name, Storage storage, DateTime until)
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

         while (true)
         {
            if (!hasTime())
            {
               break;
            }

            // Stays true while products are queued, nothing has been produced yet, or producers
            // remain joined.
            if (!storage.hasProductsToConsume())
            {
               logger.info("FINISHED: NO MORE PRODUCTS");
               break;
            }

            Timer timer = new Timer();
            timer.start();

            Object product = storage.retrieve();

            // Null means the queue emptied after production began and no producer remains.
            if (product == null)
            {
               logger.info("FINISHED: NO MORE PRODUCTS TO CONSUME");
               break;
            }

            do
            {
               // On a retry the timer restarts, so only that attempt's time is logged.
               if (error != null)
               {
                  timer.start();
               }

               try
               {
                  consume(product);

                  error = null;
               }
               catch (Exception e)
               {
                  // Keeping error non-null repeats the loop with the same product after reset.
                  error = e;

                  logger.error(timer.ellapsed(), "INTERRUPTED FOR " + new Time(sleepOnError) + ": " + e.getMessage());

                  this.sleep(sleepOnError);

                  this.reset();
               }
               catch (Throwable e)
               {
                  // Throwables that are not Exceptions return the product to storage, which also
                  // decrements its consumed total, before aborting.
                  storage.recycle(product);

                  throw e;
               }
            }
            while (error != null);

            logger.debug(timer.ellapsed(), "CONSUMED " + product);

            stats.add();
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

         // The last consumer to leave prints the leftover partial batch; with interval 100 and 250
         // consumed, add already printed at 100 and 200, so the remaining 50 print here.
         synchronized (storage)
         {
            if (!stats.hasRecheadInterval() && !storage.hasConsumers())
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

   /**
    * Throwing an Exception makes run retry this same product after sleepOnError.
    */
   protected abstract void consume(Object product) throws Exception;
}
