/*
 * Unchecked exception for a reached timeout; the long constructor builds a message such as 500 ms
 * TIMEOUT.
 */
package pt.opensoft.concurrent;

/**
 * A timeout was reached.
 */
public class TimeoutException extends RuntimeException
{
   public TimeoutException()
   {
      super();
   }

   public TimeoutException(String s)
   {
      super(s);
   }

   public TimeoutException(long timeout)
   {
      super(timeout + " ms TIMEOUT");
   }
}
