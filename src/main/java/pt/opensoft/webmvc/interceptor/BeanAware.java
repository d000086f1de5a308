package pt.opensoft.webmvc.interceptor;

import pt.opensoft.msg.InvalidRequest;

/**
 * Interface to be implemented by Actions that use a RequestBean to send
 * parameter information to the action.
 *
 */
public interface BeanAware<B1, B2, B3>
{
	/**
	 * BeanInterceptor finds the bean type by looking for a method with exactly this name among the
	 * action's declared methods.
	 */
	public static final String SETTER_METHOD = "setRequestBean";

	/**
	 * Error codes stored on the InvalidRequest when a parameter is missing, badly formatted or too
	 * long.
	 */
	public static final int MISSING_VALUE = 466;
	public static final int INVALID_FORMAT = 467;
	public static final int INVALID_LENGTH_ERROR = 468;

	/**
	 * Method to set the populated Bean to the action.
	 *
	 * @note Every class should have an own implementation of this method because
	 *       an implementation like this
	 *
	 *       <pre><code>
	 *       private Bean				bean;
	 *
	 *       public void setRequestBean(Object aBean)
	 *       {
	 *       	this.bean = (Bean)aBean;
	 *       }
	 *       </code></pre>
	 *
	 *       only works because Bean class is known by that Action. Each Action
	 *       should know the name of the Bean class, otherwise the BeanInterceptor
	 *       doesn't work, so it 's a REQUIREMENT
	 *
	 * @param aBean The Bean to set to the Action
	 */
	public void setRequestBean(B1 aBean);

	/**
	 *
	 * @return The action's B2 object of empty fields
	 */
	public B2 getResponseBean();

	/**
	 *
	 * @param aInvalidRequest
	 *            The InvalidRequest object with the values type, id, fieldName and
	 *            reason
	 * @return The action's B3 object of empty fields
	 */
	public B3 getInvalidResponseBean(InvalidRequest aInvalidRequest);
}
