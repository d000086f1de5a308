/*
 * Builds an HTML test page for an action by filling a new request bean from HTTP parameters,
 * marshalling it and the action's response bean to indented XML, and rendering both through a
 * Velocity template. The request bean's properties and setters come from the JAXB runtime model of
 * its class, and each property is filled from the parameter with the same name. build uses the
 * action's normal response bean and rejects unparseable values with IllegalArgumentException.
 * buildInvalid uses the response bean for the wrapper's invalid state and skips such values. Both
 * write text/html and print, then rethrow, every failure as an unchecked exception.
 */
package pt.opensoft.webmvc.view;

import java.io.StringWriter;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.Marshaller;

import com.sun.xml.bind.v2.runtime.JAXBContextImpl;
import com.sun.xml.bind.v2.model.runtime.RuntimeClassInfo;
import com.sun.xml.bind.v2.model.runtime.RuntimePropertyInfo;
import com.sun.xml.bind.v2.model.runtime.RuntimeTypeInfoSet;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.text.Base64Encoder;
import pt.opensoft.text.VelocityRenderer;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.interceptor.BeanAware;
import pt.opensoft.webmvc.interceptor.BeanInterceptor;
import pt.opensoft.xml.XmlUtil;

public class AutomatedTestResponseBuilder
{
	/**
	 * Pattern for Date parameters: four-digit year, two-digit month and two-digit day, separated
	 * by hyphens.
	 */
	private static final String DATE_FORMAT = "yyyy-MM-dd";

	/**
	 * Renders the test page for a normal action run. The action instance must implement BeanAware,
	 * and the request bean class must have a public no-argument constructor for newInstance to
	 * succeed.
	 */
	@SuppressWarnings("unchecked")
	public void build(ActionWrapper actionWrapper, HttpServletRequest request, HttpServletResponse response)
	{
		try {
			VelocityRenderer renderer = new VelocityRenderer("/pt/opensoft/webmvc/view/TestResultTemplate.htm");
			Class requestBeanClass = BeanInterceptor.getRequestBeanClass(actionWrapper);
			// The cast to the reference implementation's JAXBContextImpl exposes the runtime type
			// model, which supplies each property's name, raw type and accessor for setting values
			// on the bean.
			RuntimeTypeInfoSet model = ((JAXBContextImpl) JAXBContext.newInstance(requestBeanClass)).getTypeInfoSet();
			RuntimeClassInfo ci = (RuntimeClassInfo) model.getTypeInfo(requestBeanClass);
			response.setContentType("text/html");
			Object responseBean = ((BeanAware)actionWrapper.getActionInstance()).getResponseBean();
			Object requestBean = requestBeanClass.newInstance();
			JAXBContext responseCtx = JAXBContext.newInstance(responseBean.getClass());
			JAXBContext requestCtx = JAXBContext.newInstance(requestBeanClass);
			StringWriter responseStringWriter = new StringWriter();
			StringWriter requestStringWriter = new StringWriter();
			// Wraps the servlet request so that parameters can be read by property name and the
			// request can be shown as a string further down.
			HttpRequest dummyRequest = new HttpRequest(request);

			// A property with no matching parameter (null) keeps the value the bean's constructor
			// gave it. Types are matched by exact raw type, so a primitive int property does not
			// equal Integer.class and falls through to the illegal-type branch.
			for (RuntimePropertyInfo propertyInfo : ci.getProperties()) {
				String httpParameter = dummyRequest.getString(propertyInfo.getName());
				if (httpParameter != null) {
					if (propertyInfo.getRawType().equals(String.class)) {
						propertyInfo.getAccessor().set(requestBean, httpParameter);
					} else if (propertyInfo.getRawType().equals(Integer.class)) {
						try {
							propertyInfo.getAccessor().set(requestBean, Integer.parseInt(httpParameter));
						} catch (NumberFormatException e) {
							throw new IllegalArgumentException("Invalid value (" + httpParameter + ") for Integer parameter: "
								+ propertyInfo.getName());
						}
					} else if (propertyInfo.getRawType().equals(Date.class)) {
						// SimpleDateFormat is lenient by default, and parse(String) stops at the
						// end of a valid date. An out-of-range month therefore rolls over rather
						// than failing, and trailing text after a valid date is ignored.
						SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
						try {
							propertyInfo.getAccessor().set(requestBean, format.parse(httpParameter));
						} catch (ParseException e) {
							throw new IllegalArgumentException("Invalid value (" + httpParameter + ") for Date parameter: "
								+ propertyInfo.getName() + ". Valid date format is " + DATE_FORMAT);
						}
					} else if (propertyInfo.getRawType().equals(Boolean.class)) {
						// Matching is case-insensitive, so "YES" sets true and "No" sets false,
						// while "1" or "on" is rejected.
						if ("true".equalsIgnoreCase(httpParameter) || "yes".equalsIgnoreCase(httpParameter)) {
							propertyInfo.getAccessor().set(requestBean, true);
						} else if ("false".equalsIgnoreCase(httpParameter) || "no".equalsIgnoreCase(httpParameter)) {
							propertyInfo.getAccessor().set(requestBean, false);
						} else {
							throw new IllegalArgumentException("Invalid value (" + httpParameter
								+ ") for Boolean parameter: " + propertyInfo.getName());
						}
					} else if (propertyInfo.getRawType().equals(Long.class)) {
						try {
							propertyInfo.getAccessor().set(requestBean, Long.parseLong(httpParameter));
						} catch (NumberFormatException e) {
							throw new IllegalArgumentException("Invalid value (" + httpParameter + ") for Long parameter: "
									+ propertyInfo.getName());
						}
					} else {
						// Any other raw type aborts the whole page, even when the parameter value
						// would be valid.
						throw new RuntimeException("Illegal type: " + propertyInfo.getRawType() + ". Only " + "String, Integer, Date and Boolean allowed");
					}
				}
			}


			Marshaller responseMarshaller = responseCtx.createMarshaller();
			// Indented output keeps the XML readable once it is shown inside the HTML page.
			responseMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			responseMarshaller.marshal(responseBean, responseStringWriter);

			Marshaller requestMarshaller = requestCtx.createMarshaller();
			requestMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			requestMarshaller.marshal(requestBean, requestStringWriter);
			// Escaping lets the XML markup display as literal text in the template instead of
			// being parsed as HTML.
			String responseString = XmlUtil.escapeElementEntities(responseStringWriter.toString());
			String requestString = XmlUtil.escapeElementEntities(requestStringWriter.toString());
			Base64Encoder encoder = new Base64Encoder();
			
			renderer.addToContext("actionResponse", responseString);
			renderer.addToContext("actionRequest", requestString);
			// The escaped response XML is also passed as Base64 of its bytes in the platform
			// default charset.
			renderer.addToContext("hiddenResponse", encoder.encode(responseString.getBytes()));
			renderer.addToContext("hiddenRequest", escapeHtml(dummyRequest.toString()));
			renderer.addToContext("url", escapeHtml(dummyRequest.getRequestURL().toString()));
			// The template is rendered into the servlet writer, which is then flushed so the page
			// is sent even if the container buffers output.
			renderer.renderToWriter(response.getWriter());
			response.getWriter().flush();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

	/**
	 * Replaces the five HTML-significant characters with entities and returns null for null. For
	 * example, a<b & "c" becomes a&lt;b &amp; &quot;c&quot;. Each character is handled once, so an
	 * ampersand in the input is escaped only a single time.
	 */
	private static String escapeHtml(String value)
	{
		if (value == null) {
			return null;
		}
		StringBuilder sb = new StringBuilder(value.length());
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': sb.append("&amp;"); break;
				case '<': sb.append("&lt;"); break;
				case '>': sb.append("&gt;"); break;
				case '"': sb.append("&quot;"); break;
				case '\'': sb.append("&#39;"); break;
				default: sb.append(c);
			}
		}
		return sb.toString();
	}

	/**
	 * Same flow as build, except that the response bean depends on the wrapper's invalid state and
	 * that bad parameter values leave the property unset instead of failing.
	 */
	@SuppressWarnings("unchecked")
	public void buildInvalid(ActionWrapper actionWrapper, HttpServletRequest request, HttpServletResponse response)
	{
		try {
			VelocityRenderer renderer = new VelocityRenderer("/pt/opensoft/webmvc/view/TestResultTemplate.htm");
			Class requestBeanClass = BeanInterceptor.getRequestBeanClass(actionWrapper);
			RuntimeTypeInfoSet model = ((JAXBContextImpl) JAXBContext.newInstance(requestBeanClass)).getTypeInfoSet();
			RuntimeClassInfo ci = (RuntimeClassInfo) model.getTypeInfo(requestBeanClass);
			response.setContentType("text/html");
			// The response bean is chosen by the action from the wrapper's getInvalid value, so
			// its class, and hence its JAXB context, may differ from the one build would use.
			Object responseBean = ((BeanAware)actionWrapper.getActionInstance()).getInvalidResponseBean(actionWrapper.getInvalid());
			Object requestBean = requestBeanClass.newInstance();
			JAXBContext responseCtx = JAXBContext.newInstance(responseBean.getClass());
			JAXBContext requestCtx = JAXBContext.newInstance(requestBeanClass);
			StringWriter responseStringWriter = new StringWriter();
			StringWriter requestStringWriter = new StringWriter();
			HttpRequest dummyRequest = new HttpRequest(request);

			// invalid parameter values are skipped instead of rejected
			for (RuntimePropertyInfo propertyInfo : ci.getProperties()) {
				String httpParameter = dummyRequest.getString(propertyInfo.getName());
				if (httpParameter != null) {
					if (propertyInfo.getRawType().equals(String.class)) {
						propertyInfo.getAccessor().set(requestBean, httpParameter);
					} else if (propertyInfo.getRawType().equals(Integer.class)) {
						try {
							// A value that does not parse, such as "12a", leaves the property at
							// its constructor default.
							propertyInfo.getAccessor().set(requestBean, Integer.parseInt(httpParameter));
						} catch (NumberFormatException e) {}
					} else if (propertyInfo.getRawType().equals(Date.class)) {
						SimpleDateFormat format = new SimpleDateFormat(DATE_FORMAT);
						try {
							propertyInfo.getAccessor().set(requestBean, format.parse(httpParameter));
						} catch (ParseException e) {}
					} else if (propertyInfo.getRawType().equals(Boolean.class)) {
						// Values other than true, yes, false or no are ignored rather than
						// rejected.
						if ("true".equalsIgnoreCase(httpParameter) || "yes".equalsIgnoreCase(httpParameter)) {
							propertyInfo.getAccessor().set(requestBean, true);
						} else if ("false".equalsIgnoreCase(httpParameter) || "no".equalsIgnoreCase(httpParameter)) {
							propertyInfo.getAccessor().set(requestBean, false);
						}
					} else if (propertyInfo.getRawType().equals(Long.class)) {
						try {
							propertyInfo.getAccessor().set(requestBean, Long.parseLong(httpParameter));
						} catch (NumberFormatException e) {}
					} else {
						// Unsupported property types still abort here, even though bad values of
						// supported types are only skipped.
						throw new RuntimeException("Illegal type: " + propertyInfo.getRawType() + ". Only " + "String, Integer, Date and Boolean allowed");
					}
				}
			}

			Marshaller responseMarshaller = responseCtx.createMarshaller();
			responseMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			responseMarshaller.marshal(responseBean, responseStringWriter);

			Marshaller requestMarshaller = requestCtx.createMarshaller();
			requestMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
			requestMarshaller.marshal(requestBean, requestStringWriter);
			String responseString = XmlUtil.escapeElementEntities(responseStringWriter.toString());
			String requestString = XmlUtil.escapeElementEntities(requestStringWriter.toString());
			Base64Encoder encoder = new Base64Encoder();
			
			renderer.addToContext("actionResponse", responseString);
			renderer.addToContext("actionRequest", requestString);
			renderer.addToContext("hiddenResponse", encoder.encode(responseString.getBytes()));
			renderer.addToContext("hiddenRequest", escapeHtml(dummyRequest.toString()));
			renderer.addToContext("url", escapeHtml(dummyRequest.getRequestURL().toString()));
			renderer.renderToWriter(response.getWriter());
			response.getWriter().flush();
			
		} catch (RuntimeException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
