/*
 * Logs the request's parameters as an error line when an action fails, and does nothing before the
 * action or on success. formatRequestForLogging builds comma-separated "name:value" pairs. It
 * masks the value of any parameter whose name contains a password keyword, ignoring case. It stops
 * with " (...) " once the dump would pass 500 characters.
 */
package pt.opensoft.webmvc.interceptor;

import java.util.Arrays;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.http.HttpRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.util.ListUtil;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Interceptor;

/**
 * Loga o request recebido e seus parametros.
 */
public class LogRequestOnActionFailureInterceptor implements Interceptor
{
	/**
	 * Keywords are matched as substrings of parameter names, so "userPassword" and "PWD_NEW" are
	 * masked.
	 */
	private static final List DEFAULT_FILTERED_PASSWORDS = Arrays.asList(new Object[]{"password","pass","pwd","senha"});
	private static final long DEFAULT_REQUEST_DUMP_SIZE = 500L;
	
	public LogRequestOnActionFailureInterceptor()
	{
		
	}
	
	public void beforeActionExecute(HttpRequest request, ActionWrapper actionWrapper) throws Exception
	{
	}

	public void afterActionExecute(HttpRequest request, ActionWrapper actionWrapper, Exception exception) throws Exception
	{
		if ( exception != null )
		{
			// A null request logs " Request:null".
			String requestString = null;
			if (request != null)
			{
				requestString = formatRequestForLogging(request);
			}
			actionWrapper.getLogger().error(" Request:"+requestString);
		}
	}

	/**
	 * Formats the content of a request for logging, filtering password-like parameters.
	 * @param request
	 */
	public static String formatRequestForLogging(Request request)
	{
		StringBuffer buff = new StringBuffer();
		
		List names = request.getNames();
		Iterator iter = names.iterator();
		String key;
		String value;
		Object valObj;
		while ( iter.hasNext() ) 
		{
			key = iter.next().toString();
			if ( ListUtil.contains(DEFAULT_FILTERED_PASSWORDS, key, PASSWORDS_FILTER_COMPARATOR) )
			{
				valObj = "<filtered>";
			}
			else
			{
				valObj = request.getValue(key);
			}
			// Null values appear as "<null>".
			value = valObj == null ? "<null>" :valObj.toString();
			
			// The 2 counts the ':' and the separator. With 490 characters so far, a 4-character
			// key and a 5-character value give 501 > 500, so the marker is added and the loop
			// ends, and the marker can push the dump a little past 500.
			if ( buff.length()+key.length()+value.length()+2 > DEFAULT_REQUEST_DUMP_SIZE )
			{
				buff.append(" (...) ");; 
				break;
			}
			
			// Pairs are separated by commas, and the last pair is followed by a space.
			buff.append(key).append(':').append(value).append(iter.hasNext() ? ',' : ' ');
		}
		
		// A request with no parameters yields a single space.
		if (buff.toString().equals(""))
		{
			return " ";	
		}
		else
		{
			return buff.toString();
		}
	}

	/**
	 * Returns 0 when the second argument's text contains the first's, ignoring case, and -1
	 * otherwise, including for nulls, so it only serves as a match test and not as an ordering.
	 */
	private static Comparator PASSWORDS_FILTER_COMPARATOR = new Comparator()
	{
		public int compare(Object keyword, Object key)
		{
			
			if ( keyword == null || key == null )
			{
				//Keys e keywords not empty 
				return -1;
			}
					
			if ( key.toString().toLowerCase().indexOf(keyword.toString().toLowerCase()) >= 0 )
			{
				return 0;
			}
			return -1;
		}
	};
}
