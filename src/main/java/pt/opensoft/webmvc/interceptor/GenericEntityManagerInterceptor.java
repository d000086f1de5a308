/*
 * Opens a JPA EntityManager for a persistence unit named by a subclass before an action runs, and
 * tears it down afterwards. beforeActionExecute gets the manager and pushes the unit name onto the
 * action's logger. It lets the subclass configure the action, starts a transaction with COMMIT
 * flush mode, and then has the subclass inject the manager. afterActionExecute pops the logger
 * tag, rolls back any transaction still active and closes the manager. The manager, timer and push
 * flag are instance fields, so an instance holds the state of one before/after pair, and this
 * class itself never commits.
 */
package pt.opensoft.webmvc.interceptor;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.jpa.JPAUtil;
import pt.opensoft.logging.Logger;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.util.Parameters;
import pt.opensoft.util.Timer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

public abstract class GenericEntityManagerInterceptor implements Interceptor
{

	private EntityManager entityManager = null;
	private Timer resourceTimer = new Timer();
	/**
	 * Set only after the logger push succeeds, so afterActionExecute pops only a tag that was
	 * actually pushed.
	 */
	private boolean mustPop = false ; 
	private Parameters parameters;
	
	public GenericEntityManagerInterceptor(Parameters parameters)
	{
		this.parameters = parameters;
	}
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws ResourceException
	{
		resourceTimer.start();
		String resourceName = getPersistenceUnitId();
		// The debug key is built from the unit id, so a unit "app" reads "resource.app.debug".
		boolean showLog = parameters.getBooleanValue("resource."+getPersistenceUnitId()+".debug");
		
		// If this throws, mustPop stays false and, on a fresh instance, entityManager stays null,
		// so afterActionExecute neither pops nor closes anything.
		entityManager = JPAUtil.getEntityManager(resourceName);
		//Quando houver erro, propaga para o catcher do interceptor ou gerenciador de excessoes.

		Logger resourceLogger = actionWrapper.getLogger().getWrapper();
		resourceLogger.push(resourceName);
		actionWrapper.getLogger().push(resourceName);
		mustPop = true ;		
		afectActionWithResource(entityManager, resourceLogger, actionWrapper, showLog);
		
		// The transaction begins after the subclass hook and before injection, so the injected
		// manager already has an active transaction.
		entityManager.getTransaction().begin();
		// With COMMIT flush mode, pending changes are written at commit rather than before each
		// query.
		entityManager.setFlushMode(FlushModeType.COMMIT);
	
		//Injeta o entityManager
		injectManagerIntoAction(entityManager, actionWrapper);
		resourceTimer.stop();
	}
	

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception)
	{
		if ( mustPop )
		{
			actionWrapper.getLogger().pop();
		}
		if ( entityManager != null )
		{	
			// A transaction the action leaves active is rolled back, so its work persists only if
			// it was committed by then.
			if ( entityManager.getTransaction().isActive() )
			{
				entityManager.getTransaction().rollback();	
			}
			entityManager.close();
		}
	}
	
	
	protected abstract String getPersistenceUnitId();
	
	protected abstract void afectActionWithResource(EntityManager entt, Logger resourceLogger, ActionWrapper actionWrapper, boolean log);
	
	protected abstract void injectManagerIntoAction(EntityManager entt, ActionWrapper actionWrapper);
}
