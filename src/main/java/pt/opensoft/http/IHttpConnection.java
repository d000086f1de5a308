package pt.opensoft.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

/**
 * Contract for outgoing HTTP connections. Implementations may reject some calls:
 * HttpConnectionWraper throws IllegalStateException for cookie and authentication methods when it
 * wraps the Java implementation.
 */
public interface IHttpConnection {
	
	/**
	 * Method getThreshold.
	 * @return int
	 */
	public int getThreshold();
	/**
	 * Method setThreshold.
	 * @param threshold int
	 */
	public void setThreshold( int threshold );

	public URL getUrl();
		
	/**
	 * Method setHttp11.
	 * @param http11 boolean
	 */
	public void setHttp11( boolean http11 );
	/**
	 * Method setMethod.
	 * @param method int
	 */
	public void setMethod( int method );
	/**
	 * Method setTimeout.
	 * @param timeout int
	 */
	public void setTimeout( int timeout );
	//TimeOut in milliseconds to fill response data
	public void setResponseTimeout( int timeout);
	/**
	 * Method setProxy.
	 * @param proxyName String
	 * @param proxyPort int
	 */
	public void setProxy( String proxyName, int proxyPort );
	/**
	 * Set cookie to send on the request
	 * @param cookie pt.opensoft.http.Cookie
	 */
	public void addCookie( Cookie cookie);
	/**
	 * Set cookies to send on the request
	 * @param cookies List of pt.opensoft.http.Cookie
	 */
	public void addCookies( List cookies);
	/**
	 * Authentication for Proxy. NT Server
	 * @param host
	 * @param userName
	 * @param password
	 * @throws UnknownHostException
	 */
	public void setProxyNTAuthentication( String host, String userName, String password ) throws UnknownHostException;

	/**
	 * Parameters and headers accumulate across calls until send.
	 */
	public void addParameter( String name, String value );
	/**
	 * Method addParameters.
	 * @param parameters Map
	 */
	public void addParameters( Map parameters );
	/**
	 * Method addRequestHeaders.
	 * @param requestHeaders Map
	 */
	public void addRequestHeaders( Map requestHeaders );
	
	public void setRequestBody( byte[] requestBody );
	
	/**
	 * Send the request to the server.
	 */
	public HttpResponse send() throws ConnectionTimeoutException, InterruptedIOException,IOException;
	

}
