package pt.opensoft.webmvc.interceptor;

/**
 * Interface to be implemented by Actions that use cache to save information about executed services to the action.
 *
 */
public interface CacheableAware
{
	/**
	 * Returning true stops the action from executing because its result is cached.
	 */
	public boolean shouldCache();
}
