/*
 * Metadata lookup for each action and parameter. BeanInterceptor reads the length, type, pretty
 * type and description from it to check bound values and build localized error messages.
 */
package pt.opensoft.webmvc.interceptor;

import pt.opensoft.webmvc.action.ActionWrapper;

public interface DataDictionary
{
	public Integer getLength(ActionWrapper aWrapper, String aParameter);

	public String getDesignation(ActionWrapper aWrapper, String aParameter);

	public Class getType(ActionWrapper aWrapper, String aParameter);

	public String getPrettyType(ActionWrapper aWrapper, String aParameter);

	public String getDescription(ActionWrapper aWrapper, String aParameter);

	public boolean isLengthValid(ActionWrapper aWrapper, String aParameter, Integer aValue);

	public boolean isTypeValid(ActionWrapper aWrapper, String aParameter, Object aValue);
}
