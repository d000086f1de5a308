package pt.opensoft.beans;

import java.io.Serializable;

import javax.faces.context.FacesContext;

import pt.opensoft.http.SessionUser;
import pt.opensoft.logging.Logger;
import pt.opensoft.trx.FacesErrorHandler;
import pt.opensoft.trx.JSFTransaction;
import pt.opensoft.util.ClassUtil;

/**
 * Generic JSF backing bean that includes logging and variable resolving.
 * @see IBean
 */
public abstract class GenericBean implements Serializable,IBean
{

   /** Identifier for this class -- this will allow for version verification while storing class state for later retrieval. */
   private static final long serialVersionUID=-1255722930526773897L;
   /** Whether this bean has been initialized or not. */
   protected boolean initialized=false;
   /** For logging purposes. */
   protected Logger logger=null;
   /** The session user. */
   protected SessionUser sessionUser;
   /** Error handler associated with this bean. */
   protected FacesErrorHandler errorHandler;
   /** Caller from where the bean was invoked. */
   private String caller;

   /**
    * Default constructor for generic bean, logging the user as well.
    */
   public GenericBean()
   {
      this(true);
   }// GenericBean()

   /**
    * Constructor for generic bean.
    * @param logUser If this is <code>true</code>, log user as well.
    */
   public GenericBean(boolean logUser)
   {
      // Set up default logger:
      this.logger=Logger.getDefault().getWrapper();
      // Push logger name:
      this.logger.push(getName());
      // Initialize transaction error handler:
      this.errorHandler=JSFTransaction.getDefaultErrorHandler();
      // Beans can be built outside a Faces request, where there is no context and no user to log.
      FacesContext fc=FacesContext.getCurrentInstance();
      if(logUser&&fc!=null)
      { // If we are in fact inside a Faces context, log user:
         // The variable must resolve to a SessionUser, or the cast throws ClassCastException.
         sessionUser=(SessionUser)FacesContext.getCurrentInstance().getApplication().getVariableResolver().resolveVariable(FacesContext.getCurrentInstance(), "sessionUserBean");
         // Push userid after the class name:
         if(sessionUser!=null&&!sessionUser.isEmpty())
         {
            // The userid is pushed after the class name, so log lines carry both.
            this.logger.push(sessionUser.getUserid());
         }
      }
   }// GenericBean()

   /**
    * Obtains the current bean name.
    * @return The bean name.
    */
   public final String getName()
   {
      // We don't use getBeanName since that method could be overridden
      // to return something else (such as the JSF bean name which could be
      // forced in a different case):
      return ClassUtil.getClassName(getClass().getName());
   }// getName()

   /**
    * Default implementation of getBeanName (used for JSF), based on the class name
    * in variable format.
    * @return The formatted bean name.
    */
   public String getBeanName()
   {
      // Built from getName, so overriding getBeanName does not change the logger name.
      return ClassUtil.getVariableFormatClassName(getName());
   }// getBeanName()

   /**
    * Bean initialization method intended to run only once, to be used as an initial setup.
    * @return The result of this method initialization.
    */
   public final String initialize()
   {
      String result=null;
      if(!initialized)
      {
         logger.finest("Initializing bean");
         try
         {
            // The flag is set only after init returns normally. A failed init leaves it false, so
            // the next call runs init again.
            result=init();
            initialized=true;
         }
         catch(Exception ex)
         {
            logger.error("Failed bean initialization: ",ex);
            if(errorHandler!=null)
            {
               // With a handler, the failure becomes the returned outcome instead of an exception.
               return errorHandler.getErrorMsg(getName(),ex);
            }// if
            else
            {
               // Without a handler, the checked exception is wrapped so callers need not declare
               // it.
               throw new RuntimeException(ex);
            }// else
         }// catch
      }// if
      else
      {
         logger.finest("Skipping initialization, previously initialized.");
      }// else
      // Repeat calls return null, not the outcome of the first init.
      return result;
   }// initialize()
   
   /**
    * Bean specific initialization code.
    * <p>This method will be called from the initialize() method.</p>
    */
   protected abstract String init() throws Exception;

   public boolean needsLogin(String app,String trx)
   {
      // By default every application and transaction requires a logged-in user.
      return true;
   }

   /**
    * Resets initialization status.
    */
   public final void resetInitialization()
   {
      initialized=false;
   }// resetInitialization()

   /**
    * Forces initialization.
    */
   public final String forceInitialization()
   {
      resetInitialization();
      // Clears the flag first, so init runs again even after a successful run.
      return initialize();
   }// forceInitialization()

   /**
    * Retrieves the caller page that jumped into this bean.
    * <p>This is useful to implement navigation, especially when two or more distinct calling paths exist.
    * @return The caller page.
    */
   public final String getCaller()
   {
      return caller;
   }// getCaller()

   /**
    * Switch origin to new caller page.
    * @param caller The new caller page.
    */
   public final void setCaller(String caller)
   {
      this.caller=caller;
   }// setCaller()

   /**
    * Goes back navigation to previous callers page.
    * <p>Since we are using JSF, we must override the go back reference whenever we decide to change
    * the caller. In other words, every time we choose to go to another page different than the default
    * chain behavior we must update the caller page accordingly.
    * @return The caller page.
    */
   public final String goBack()
   {
      if(getCaller()==null)
      {
         // A null outcome is still returned; JSF then stays on the current view.
         logger.warning("goBack: Caller is null!");
      }// if
      return getCaller();
   }// goBack()

   /**
    * Obtains current error handler for processing errors.
    * @return The error handler.
    */
   public FacesErrorHandler getErrorHandler()
   {
      return errorHandler;
   }// getErrorHandler()

   /**
    * Sets an error handler for processing errors.
    * @param errorHandler The error handler.
    */
   public void setErrorHandler(FacesErrorHandler errorHandler)
   {
      this.errorHandler=errorHandler;
   }// setErrorHandler()

}// class GenericBean
