package pt.opensoft.beans;

/**
 * Implementation of a simple generic bean.
 * Only needed if you need a bean that does not need a user to be logged on.
 */
public class SimpleBean extends GenericBean
{

   /**
    * Empty implementation of initialization
    */
   protected String init() throws Exception
   {
      // Nothing to set up; a null outcome.
      return null;
   }// init()
   
   /**
    * Disable login check for simple beans.
    */
   public boolean needsLogin(String app,String trx)
   {
      // Any application or transaction may use this bean without a login.
      return false;
   }// needsLogin()
   
}// class SimpleBean
