/*
 * Fills an action's request bean from HTTP parameters before the action runs and hands it over
 * through setRequestBean. If the request already carries a SOAP_REQUEST_BEAN attribute, that
 * object is passed on as is. Otherwise the bean class comes from the action's setRequestBean
 * parameter type and is instantiated, and its JAXB properties are matched by name to request
 * parameters and converted. Any conversion, length or required-field failure goes through the
 * handle*Error methods, which record an InvalidRequest on the wrapper and throw. Filling therefore
 * stops at the first failure and the bean is not set.
 */
package pt.opensoft.webmvc.interceptor;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.annotation.XmlElement;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import com.sun.xml.bind.v2.runtime.JAXBContextImpl;
import com.sun.xml.bind.v2.model.runtime.RuntimeClassInfo;
import com.sun.xml.bind.v2.model.runtime.RuntimePropertyInfo;
import com.sun.xml.bind.v2.model.runtime.RuntimeTypeInfoSet;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.util.DefaultMessageParameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

public class BeanInterceptor implements Interceptor
{

	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * <p>
	 * Assumes that the Action has an "set" method, which will always be used to set
	 * the new Class instance in the Action object.
	 * </p>
	 *
	 * <p>
	 * This method iterates into Action class declared methods looking for the set
	 * method (methods which name's are exactly as the required SETTER_METHOD
	 * constant).
	 * </p>
	 *
	 * <p>
	 * Not every Action class has to have the set method, only those that use some
	 * kind of Bean to pass parameters and implement the correct interface.
	 * </p>
	 */
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
		// A bean from the attribute skips all conversion below, including the required-field and
		// data dictionary checks.
		Object bean = (Object)request.getAttribute("SOAP_REQUEST_BEAN");

		if (bean != null) 
		{
			((BeanAware)actionWrapper.getActionInstance()).setRequestBean(bean);
			return;
		}

		// Get Request Bean Class
		Class requestBeanClass = BeanInterceptor.getRequestBeanClass(actionWrapper);

		// Instantiates Request Bean
		Object requestBean = requestBeanClass.newInstance();

		// Create JAXB model from Request Bean
		RuntimeTypeInfoSet jaxbModel = ((JAXBContextImpl) JAXBContext.newInstance(requestBeanClass)).getTypeInfoSet();

		// Get JAXB model from Request Bean class
		RuntimeClassInfo classInfo = (RuntimeClassInfo) jaxbModel.getTypeInfo(requestBeanClass);

		// The JAXB context is built on every call, and its property names are used as the request
		// parameter keys.
		for (RuntimePropertyInfo propertyInfo : classInfo.getProperties())
		{
			String currentPropertyName = propertyInfo.getName();
			String parameter = request.getString(propertyInfo.getName());

			// A present parameter is converted by the property's declared type; an absent one
			// matters only if its @XmlElement marks it required.
			if (parameter != null)
			{
				// Values are incoming from HTTP parameters
				if (propertyInfo.getRawType().equals(String.class))
				{
					propertyInfo.getAccessor().set(requestBean, parameter);
				}
				else if (propertyInfo.getRawType().equals(Integer.class))
				{
					// On a parse failure no value is set, and handleTypeError always throws, so
					// the loop ends there.
					try
					{
						propertyInfo.getAccessor().set(requestBean, Integer.parseInt(parameter));
					}
					catch (NumberFormatException e)
					{
						String unformattedMessage = "Invalid value (" + parameter + ") for Integer parameter: " + currentPropertyName;
						handleTypeError(actionWrapper, currentPropertyName, BeanAware.INVALID_FORMAT, "Integer", parameter, unformattedMessage);
					}
				}
				else if (propertyInfo.getRawType().equals(Long.class))
				{
					try
					{
						propertyInfo.getAccessor().set(requestBean, Long.parseLong(parameter));
					}
					catch (NumberFormatException e)
					{
						String unformattedMessage = "Invalid value (" + parameter + ") for Long parameter: " + currentPropertyName;
						handleTypeError(actionWrapper, currentPropertyName, BeanAware.INVALID_FORMAT, "Long", parameter, unformattedMessage);
					}
				}
				else if (propertyInfo.getRawType().equals(Date.class))
				{
					SimpleDateFormat dateFormat = new SimpleDateFormat(DATE_FORMAT);
					// Non-lenient parsing rejects out-of-range fields such as month 13 instead of
					// rolling them over.
					dateFormat.setLenient(false);
					try
					{
						propertyInfo.getAccessor().set(requestBean, dateFormat.parse(parameter));
					}
					catch (ParseException e)
					{
						String unformattedMessage = "Invalid value (" + parameter + ") for Date parameter: " + currentPropertyName
								+ ". Valid date format is " + DATE_FORMAT;
						handleTypeError(actionWrapper, currentPropertyName, BeanAware.INVALID_FORMAT, "Date", parameter, unformattedMessage);
					}
				}
				else if (propertyInfo.getRawType().equals(Boolean.class))
				{
					// Only true/yes and false/no, in any case, are accepted; "1" or "on" is a
					// format error.
					if ("true".equalsIgnoreCase(parameter) || "yes".equalsIgnoreCase(parameter))
					{
						propertyInfo.getAccessor().set(requestBean, Boolean.TRUE);
					}
					else if ("false".equalsIgnoreCase(parameter) || "no".equalsIgnoreCase(parameter))
					{
						propertyInfo.getAccessor().set(requestBean, Boolean.FALSE);
					}
					else
					{
						String unformattedMessage = "Invalid value (" + parameter + ") for Boolean parameter: " + currentPropertyName;
						handleTypeError(actionWrapper, currentPropertyName, BeanAware.INVALID_FORMAT, "Boolean", parameter, unformattedMessage);
					}
				}
				else if (List.class.equals(propertyInfo.getAccessor().valueType))
				{
					Class list;
					try
					{
						// The list's element type must be a plain class; a wildcard or nested
						// generic type is not a Class and is rejected.
						list = (Class)propertyInfo.getIndividualType();
					}
					catch (ClassCastException e)
					{
						throw new RuntimeException("Illegal type: " + propertyInfo.getRawType()
								+ ". Please use java.util.List<T> where type T is mandatory");
					}

					List nList = new ArrayList();
					ObjectMapper mapper = new ObjectMapper();
					// The parameter must hold a JSON array such as [{"a":1},{"a":2}]; each element
					// is re-serialised and bound to the element class by Jackson.
					ArrayNode node = (ArrayNode) mapper.readValue(parameter, ArrayNode.class);
					for (JsonNode arrayElement : node)
					{
						nList.add(mapper.readValue(arrayElement.toString(), list));
					}
					propertyInfo.getAccessor().set(requestBean, nList);
				}
				else
				{
					// Any other property type aborts with a RuntimeException rather than an
					// invalid-request response.
					throw new RuntimeException("Illegal type: " + propertyInfo.getRawType()
							+ ". Only String, Integer, java.util.Date, Boolean and java.util.List<T> allowed");
				}

				// Dictionary checks run only after a successful conversion, and only once a
				// dictionary has been installed through DataDictionaryWrapper.
				DataDictionary dictionary = DataDictionaryWrapper.getDataDictionary();

				if (dictionary != null)
				{
					Integer length = dictionary.getLength(actionWrapper, currentPropertyName);

					// The limit applies to the raw parameter text, and a null or zero limit
					// disables it; a limit of 5 rejects "123456".
					if (length != null && length != 0 && parameter.length() > length)
					{
						String unformattedMessage = "Invalid length for parameter (" + currentPropertyName + ")" + " found: "
								+ parameter.length() + " when maximum is: " + length;
						handleLengthError(actionWrapper, currentPropertyName, BeanAware.INVALID_LENGTH_ERROR, length, unformattedMessage);
					}

					Class type = dictionary.getType(actionWrapper, currentPropertyName);

					// A type mismatch between dictionary and bean is thrown as
					// InterceptorException, not reported as invalid input.
					if (type != null && !type.equals(propertyInfo.getRawType()))
					{
						throw new InterceptorException(new RuntimeException("Data type incompatibility found. Dictionary type is: "
								+ type.getSimpleName() + " and Bean type is " + propertyInfo.getRawType()));
					}
				}
				continue;
			}
			else
			{
				// The property name is used as a field declared directly on the bean class, to
				// read its @XmlElement annotation.
				Field propertyField = requestBeanClass.getDeclaredField(propertyInfo.getName());
				XmlElement propertyAnnotation = propertyField.getAnnotation(XmlElement.class);

				if (propertyAnnotation != null && propertyAnnotation.required())
				{
					handleNullError(actionWrapper, currentPropertyName, BeanAware.MISSING_VALUE);
				}
			}
		}

		((BeanAware)actionWrapper.getActionInstance()).setRequestBean(requestBean);
	}

	/**
	 * Uses the localized error_wrongType text, filled with the dictionary description and pretty
	 * type, only when message parameters exist and the property has a pretty type. Otherwise the
	 * given English message is used.
	 */
	protected void handleTypeError(ActionWrapper aWrapper, String aPropertyName, int aErrorCode, String aType, String aFoundParameter, 
			String aMessage) 
			throws NonFatalInterceptorException
	{
		DefaultMessageParameters messageParameters = DefaultMessageParameters.getInstance();

		DataDictionary dictionary = DataDictionaryWrapper.getDataDictionary();
		String message = aMessage;
		if (messageParameters != null && dictionary != null && dictionary.getPrettyType(aWrapper, aPropertyName) != null)
		{
			message = messageParameters.getMessageWithReplaces("error_wrongType", new String[] {
					dictionary.getDescription(aWrapper, aPropertyName), dictionary.getPrettyType(aWrapper, aPropertyName) });
		}
		this.handleError(aWrapper, aPropertyName, aErrorCode, message);
	}

	/**
	 * Works like handleTypeError but with error_wrongLength and the maximum length; the
	 * pretty-type check also decides here whether localized text is used.
	 */
	protected void handleLengthError(ActionWrapper aWrapper, String aPropertyName, int aErrorCode, int aExpectedLength, 
			String aMessage) throws 
			NonFatalInterceptorException
	{
		DefaultMessageParameters messageParameters = DefaultMessageParameters.getInstance();

		DataDictionary dictionary = DataDictionaryWrapper.getDataDictionary();
		String message = aMessage;
		if (messageParameters != null && dictionary != null && dictionary.getPrettyType(aWrapper, aPropertyName) != null)
		{
			message = messageParameters.getMessageWithReplaces("error_wrongLength", new String[] {
					dictionary.getDescription(aWrapper, aPropertyName), Integer.toString(aExpectedLength) });
		}
		this.handleError(aWrapper, aPropertyName, aErrorCode, message);
	}

	/**
	 * Any installed dictionary is enough for the localized error_nullValue message; no pretty type
	 * is needed.
	 */
	protected void handleNullError(ActionWrapper aWrapper, String aPropertyName, int aErrorCode) throws NonFatalInterceptorException
	{
		DefaultMessageParameters messageParameters = DefaultMessageParameters.getInstance();

		DataDictionary dictionary = DataDictionaryWrapper.getDataDictionary();
		String message;
		if (messageParameters != null && dictionary != null)
		{
			message = messageParameters.getMessageWithReplaces("error_nullValue", new String[] {dictionary.getDescription(aWrapper, aPropertyName) });
		}
		else
		{
			message = "Missing value for mandatory parameter: " + aPropertyName;
		}
		this.handleError(aWrapper, aPropertyName, aErrorCode, message);
	}

	/**
	 * Records the failure on the wrapper for the action to report, then always throws.
	 */
	private void handleError(ActionWrapper aWrapper, String aPropertyName, int aErrorCode, String aMessage) throws NonFatalInterceptorException
	{
		aWrapper.setInvalid(new InvalidRequest(aPropertyName, aMessage, aErrorCode));
		throw new NonFatalInterceptorException(new IllegalArgumentException(aMessage));
	}

	public void afterActionExecute(HttpRequest aRequest, ActionWrapper aActionWrapper, Exception e) throws Exception
	{
	}

	/**
	 * Scans only methods declared on the action class itself. It returns the parameter type of the
	 * first setRequestBean whose parameter is not Object. An Object-typed variant, which a generic
	 * BeanAware implementation also exposes, is skipped because no properties can be bound to it.
	 */
	public static Class getRequestBeanClass(ActionWrapper aActionWrapper)
	{
		// Gets action class declared methods
		Method[] actionMethods = aActionWrapper.getActionClass().getDeclaredMethods();
		for (Method actionMethod : actionMethods)
		{
			// Filter invalid methods
			if (!actionMethod.getName().equals(BeanAware.SETTER_METHOD))
			{
				continue;
			}
			// At this point we have a valid candidate Action method
			Class requestBeanClass = actionMethod.getParameterTypes()[0]; // Sets
			// Bean
			// class
			// to the
			// first
			// parameter
			if (requestBeanClass.equals(Object.class)) // cannot do request
				// bean injection
				// into the Object
				// class
			{
				continue;
			}
			return requestBeanClass;
		}
		throw new RuntimeException(aActionWrapper.getClass() + " doesn't implement " + BeanAware.SETTER_METHOD);
	}
}
