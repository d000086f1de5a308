package pt.opensoft.concurrent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;

/**
 * Storage used by the <code>Producer</code>/<code>Consumer</code> classes.
 */
public class Storage
{
   private static final int DEFAULT_CAPACITY = 1000;

   private Logger logger = Logger.getDefault().getWrapper();

   private final Set producers = new HashSet();
   private final Set consumers = new HashSet();

   private int capacity;

   private final List products;

   private int totalProducers = 0;
   private int totalProduced = 0;
   private int totalConsumed = 0;
   private int totalRecycled = 0;

   /**
    * No args constructor for this class.
    */
   public Storage()
   {
      this(DEFAULT_CAPACITY);
   }

   /**
    * Constructs this instance storing up to <code>capacity</code>
    * products.
    *
    * @param capacity the storage maximum capacity.
    */
   public Storage(int capacity)
   {
      if (capacity <= 0)
      {
         throw new IllegalArgumentException("capacity must be > 0");
      }

      this.capacity = capacity;
      this.products = new ArrayList(this.capacity);

      logger.setLevel(Level.INFO);

      logger.push("STORAGE");
   }

   /**
    * Joins a producer instance.
    *
    * @param producer the producer instance to join.
    */
   void join(Producer producer)
   {
      synchronized (producers)
      {
         if (producers.contains(producer))
         {
            throw new IllegalAccessError("producer trying to join more than once: " + producer);
         }

         logger.finer(producer + " => " + producers);

         producers.add(producer);

         totalProducers++;
      }
   }

   /**
    * Leaves a producer instance.
    *
    * @param producer the producer instance to leave.
    * @throws IllegalAccessError if trying to leave
    * without joining first.
    */
   void leave(Producer producer)
   {
      synchronized (producers)
      {
         if (producers.isEmpty())
         {
            throw new IllegalAccessError("producer trying to leave without previously joining: " + producer);
         }

         if (!producers.remove(producer))
         {
            throw new IllegalAccessError("producer trying to leave without previously joining: " + producer);
         }

         logger.finer(producer + " <= " + producers);

         if (producers.isEmpty())
         {
            synchronized (products)
            {
               if (products.isEmpty())
               {
                  products.notifyAll();
               }
            }
         }
      }
   }

   /**
    * Joins a consumer instance.
    *
    * @param consumer the consumer instance to join.
    */
   void join(Consumer consumer)
   {
      synchronized (consumers)
      {
         if (consumers.contains(consumer))
         {
            throw new IllegalAccessError("consumer trying to join more than once: " + consumer);
         }

         logger.finer(consumer + " => " + consumers);

         consumers.add(consumer);
      }
   }

   /**
    * Leaves a consumer instance.
    *
    * @param consumer the consumer instance to leave.
    * @throws IllegalAccessError if trying to leave
    * without joining first.
    */
   void leave(Consumer consumer)
   {
      synchronized (consumers)
      {
         if (consumers.isEmpty())
         {
            throw new IllegalAccessError("consumer trying to leave without previously joining: " + consumer);
         }

         if (!consumers.remove(consumer))
         {
            throw new IllegalAccessError("consumer trying to leave without previously joining: " + consumer);
         }

         logger.finer(consumer + " <= " + consumers);

         if (consumers.isEmpty())
         {
            synchronized (products)
            {
               if (products.isEmpty())
               {
                  products.notifyAll();
               }
            }
         }
      }
   }

   /**
    * Stores a product into this storage
    *
    * @param product the product to store.
    * @throws InterruptedException if interrupted while waiting for the product to be stored. 
    */
   void store(Object product) throws InterruptedException
   {
      synchronized (products)
      {
         while (products.size() == capacity)
         {
            products.wait();
         }

         logger.debug(product + " => " + products);

         products.add(product);

         totalProduced++;

         products.notifyAll();
      }
   }

   /**
    * Retrieves a product from this storage.
    *
    * @return a product from the storage.
    * @throws InterruptedException if interrupted while waiting for a product to be retrieved.
    */
   Object retrieve() throws InterruptedException
   {
         synchronized (products)
         {
            while (products.isEmpty())
            {
               if (totalProducers > 0 && producers.isEmpty())
               {
                  logger.debug("NO MORE PRODUCTS: " + this.toString());

                  return null;
               }

               products.wait();
            }

            Object product = products.remove(0);

            logger.finer(product + " <= " + products);

            products.notifyAll();

            totalConsumed++;

            return product;
         }
   }

   /**
    * Recycles a product already retrieved by a consumer.
    *
    * @param product the product to recycle.
    * @throws InterruptedException if interrupted while waiting for a product to be recycled.
    */
   void recycle(Object product) throws InterruptedException
   {
      synchronized (products)
      {
         while (products.size() == capacity)
         {
            products.wait();
         }

         logger.debug(product + " =>> " + products);

         products.add(product);

         totalConsumed--;
         totalRecycled++;

         products.notifyAll();
      }
   }

   /**
    * Checks whether this storage has producers.
    *
    * @return true if any producer working on this storage, false otherwise.
    */
   boolean hasProducers()
   {
      synchronized (producers)
      {
         return !producers.isEmpty();
      }
   }


   /**
    * Checks whether this storage has consumers.
    *
    * @return true if any consumer working on this storage, false otherwise.
    */
   boolean hasConsumers()
   {
      synchronized (consumers)
      {
         return !consumers.isEmpty();
      }
   }

   /**
    * Checks if there is any products still to be consumed.
    *
    * @return true if this storage products will be consumed, false otherwise.
    */
   boolean hasProductsToConsume()
   {
      synchronized (producers)
      {
         synchronized (products)
         {
            if (!products.isEmpty())
            {
               return true;
            }

            if (totalProducers == 0)
            {
               return true;
            }

            return !producers.isEmpty();
         }
      }
   }

   /**
    * Checks whether this storage products will be consumed or not.
    *
    * @return true if this storage products will be consumed, false otherwise.
    */
   boolean productsWillBeConsumed()
   {
      if (totalConsumed + totalRecycled == 0)
      {
         return true;
      }

      synchronized (consumers)
      {
         return !consumers.isEmpty();
      }
   }

   /**
    * Sets the log level for this storage.
    *
    * @param level the log level to use.
    */
   public void setLoggerLevel(Level level)
   {
      this.logger.setLevel(level);
   }

   /**
    * Prints the current values on this storage.
    */
   public String toString()
   {
      return "maxProducts=" + capacity + " " +
             "currentProducts=" + products + " " +
             "currentProducers=" + producers + " " +
             "currentConsumers=" + consumers + " " +
             "totalProduced=" + totalProduced + " " +
             "totalConsumed=" + totalConsumed + " " +
             "totalRecycled=" + totalRecycled;
   }
}
