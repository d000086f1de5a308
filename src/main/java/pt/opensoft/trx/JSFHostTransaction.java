package pt.opensoft.trx;

import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.msg.FacesRequest;
import pt.opensoft.resource.Resource;

/**
 * Abstract transactions that uses an host resource.
 * 
 * @see pt.opensoft.host.HostProxy
 */
public abstract class JSFHostTransaction extends JSFResourceTransaction {
	/**
	 * Host Transaction Constructor.
	 * <p>
	 * 
	 * @param application
	 *            application name
	 * @param name
	 *            transaction name
	 * @param resourceName
	 *            resource name
	 */
	public JSFHostTransaction(String application, String name, String resourceName) {
		super(application, name, resourceName);
	}

	/**
	 * Host Transaction Constructor.
	 * <p>
	 * 
	 * @param name
	 *            transaction name
	 * @param resourceName
	 *            resource name
	 */
	public JSFHostTransaction(String name, String resourceName) {
		// Leaves the application null and uses the 60 second default timeout.
		super(name, resourceName);
	}

	/**
	 * Host Transaction Constructor.
	 * <p>
	 * 
	 * @param application
	 *            application name
	 * @param name
	 *            transaction name
	 * @param resourceName
	 *            resource name
	 * @param timeout
	 *            resource timeout
	 */
	public JSFHostTransaction(String application, String name, String resourceName, long timeout) {
		// timeout is in milliseconds, as the 60000 default for 60 seconds shows.
		super(application, name, resourceName, timeout);
	}

	/**
	 * Host Transaction Constructor.
	 * <p>
	 * 
	 * @param name
	 *            transaction name
	 * @param resourceName
	 *            resource name
	 * @param timeout
	 *            resource timeout
	 */
	public JSFHostTransaction(String name, String resourceName, long timeout) {
		super(name, resourceName, timeout);
	}

	/**
	 * Process.
	 * <p>
	 * This method exists just as a "HostProxy" adapter
	 * <p>
	 * 
	 * @param resource
	 *            A HostProxyResource
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected String process(Resource resource, Object backingBean, FacesRequest request) throws Exception {
		// The resource must be a HostProxyResource. Unlike validate, this adapter does not attach
		// the logger to the proxy; the proxy is passed on as returned.
		HostProxy hostProxy = ((HostProxyResource) resource).getHostProxy();

		return process(hostProxy, backingBean, request);
	}

	/**
	 * Process.
	 * <p>
	 * Here normally do:
	 * <ol>
	 * <li>Gets the relevant info from the request
	 * <li>Creates the hostproxy request
	 * <li>Call it (or an instance method of this class ) to process the
	 * incoming hostproxy request
	 * <li>Handle the hostproxy response
	 * </ol>
	 * <p>
	 * 
	 * @param hostProxy
	 *            A HostProxy
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected abstract String process(HostProxy hostProxy, Object backingBean, FacesRequest request) throws Exception;

	/**
	 * Validate.
	 * <p>
	 * This method exists just as a "HostProxy" adapter
	 * <p>
	 * 
	 * @param resource
	 *            A HostProxyResource
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected String validate(Resource resource, Object backingBean, FacesRequest request) throws Exception {

		// The resource must be a HostProxyResource; a null proxy is passed to validate without a
		// logger being set.
		HostProxy hp = ((HostProxyResource) resource).getHostProxy();
		if (hp != null) {
			hp.setLogger(logger);
		}

		return validate(hp, backingBean, request);
	}

	/**
	 * Validate.
	 * <p>
	 * Here normally do all data validation.
	 * <p>
	 * 
	 * @param hostProxy
	 *            A HostProxy
	 * @param backingBean
	 *            A backing bean
	 * @param request
	 *            the request
	 * @return the String
	 * @exception Exception
	 *                Exception
	 */
	protected abstract String validate(HostProxy hostProxy, Object backingBean, FacesRequest request) throws Exception;
}
