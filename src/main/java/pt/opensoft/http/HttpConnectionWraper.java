package pt.opensoft.http;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.io.UnsupportedEncodingException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.List;
import java.util.Map;

import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Timer;

/**
 * Wraps exactly one of two implementations, chosen once by the type argument. Only one of
 * httpConnection and javaHttpConnection is set, and isJavaHttpConnection records which one, so
 * every delegating method branches on it.
 */
public class HttpConnectionWraper implements IHttpConnection {
	public static final String COMMONS_HTTP_CONNECTION="pt.opensoft.http.HttpConnection";
	public static final String JAVA_HTTP_CONNECTION="pt.opensoft.http.JavaHttpConnectionWithEncoding";
	public static final String DEFAULT_HTTP_CONNECTION=COMMONS_HTTP_CONNECTION;
	public static final String DEFAULT_ENCODING="ISO8859_1";
	
	
	private HttpConnection httpConnection;
	private JavaHttpConnectionWithEncoding javaHttpConnection;
	
	private boolean isJavaHttpConnection;
	private int threshold;
	private Logger logger;
	private URL url;	
	private boolean debug;
	private String user;
	private String application;
	private boolean streaming;
	
	/**
	 * Create a new HttpConnection to the target host.
	 * This Class wraps both the pt.opensoft.http.HttpConnection and the pt.opensoft.http.JavaHttpConnectionWithEncoding connections implementations.
	 * 
	 * @param url The <code>URL</code> to connect to
	 * @param type the class name of the implementation to be used. eg:
	 *  Http+Encoding: "pt.opensoft.http.JavaHttpConnectionWithEncoding"
	 *  Http:	 "pt.opensoft.http.HttpConnection"
	 * @param encoding the desired encoding
	 */
	public HttpConnectionWraper( URL url, String type, String encoding ) {
		this( url, type, encoding, false );
	}
	
	/**
	 * Create a new HttpConnection to the target host using the "ISO8859_1" encode.
	 * This Class wraps both the pt.opensoft.http.HttpConnection and the pt.opensoft.http.JavaHttpConnectionWithEncoding connections implementations.
	 * 
	 * @param url The <code>URL</code> to connect to
	 * @param type the class name of the implementation to be used. eg:
	 *  Http+Encoding: "pt.opensoft.http.JavaHttpConnectionWithEncoding"
	 *  Http:	 "pt.opensoft.http.HttpConnection"
	 */
	public HttpConnectionWraper( URL url, String type ) {
		this( url, type, false );
	}
	/**
	 * Create a new HttpConnection to the target host.
	 * This Class wraps both the pt.opensoft.http.HttpConnection and the pt.opensoft.http.JavaHttpConnectionWithEncoding connections implementations.
	 * 
	 * @param url The <code>URL</code> to connect to
	 * @param type the class name of the implementation to be used. eg: 
	 *  Http: "pt.opensoft.http.HttpConnection"
	 * @param encoding the desired encoding
	 * @param isStreaming true if you want to define HttpCOnnection to use Streams
	 */
	
	public HttpConnectionWraper( URL url, String type, String encoding, boolean isStreaming ) {
		// The type must equal one of the two class-name constants exactly. Any other value,
		// including null, throws IllegalStateException.
		if( COMMONS_HTTP_CONNECTION.equals( type )){
			this.httpConnection = new HttpConnection( url, isStreaming );
			this.isJavaHttpConnection = false;
		} else if( JAVA_HTTP_CONNECTION.equals( type )){
			try{
				this.javaHttpConnection = new JavaHttpConnectionWithEncoding( url, encoding, isStreaming );
			}catch(UnsupportedEncodingException dae){
				try{
					this.javaHttpConnection = new JavaHttpConnectionWithEncoding( url, DEFAULT_ENCODING );
				}catch(UnsupportedEncodingException ise){}
			} 
			this.isJavaHttpConnection = true;
		} else
			throw new IllegalStateException( "Unknown type '" + type + "'." );

		// A threshold of 0 turns off the "too long" warning in send.
		this.threshold=0;
		this.logger= Logger.getDefault().getWrapper();
		this.url = url;
		this.debug = false;
		this.user = "";
		this.application = "";
		this.streaming = isStreaming;
	}
	
	public HttpConnectionWraper( URL url, String type, boolean isStreaming ) {
		this( url, type, DEFAULT_ENCODING, isStreaming);
	}
	
	public Logger getLogger() {
		throw new RuntimeException( "HttpConnectionWrapper.getLogger() not implemented!" );
	}
	

	/**
	 * Method getThreshold.
	 * @return int
	 */
	@Override
	public int getThreshold() {
		return this.threshold;
	}
	/**
	 * Method setThreshold.
	 * @param threshold int
	 */
	@Override
	public void setThreshold( int threshold ) {
		this.threshold = threshold;
	}
	/**
	 * Returns the debug.
	 * @return boolean
	 */
	public boolean isDebug() {
		return this.debug;
	}
	/**
	 * Sets the debug.
	 * @param debug The debug to set
	 */
	public void setDebug( boolean debug ) {
		this.debug = debug;
	}
	@Override
	public URL getUrl(){
		return this.url;
	}
	/**
	 * @param application The application to set.
	 */
	public void setApplication( String application ) {
		// The value is wrapped in brackets so the send log line reads "[user] [app] [url]". For
		// example, "web" becomes "[web]", and null becomes an empty string.
		this.application = application != null ? "[" + application + "]" : "";
	}
	/**
	 * @param user The user to set.
	 */
	public void setUser( String user ) {
		this.user = user != null ? "[" + user + "]" : "";
	}
	
	/**
	 * Method setHttp11.
	 * @param http11 boolean
	 */
	@Override
	public void setHttp11( boolean http11 ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.setHttp11(http11);
		else
			this.httpConnection.setHttp11(http11);
	}
	/**
	 * Method setMethod.
	 * @param method int
	 */
	@Override
	public void setMethod( int method ) {
		if (this.isJavaHttpConnection)
			this.javaHttpConnection.setMethod(method);
		else
			this.httpConnection.setMethod(method);
	}
	/**
	 * Method setTimeout.
	 * @param timeout int
	 */
	@Override
	public void setTimeout( int timeout ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.setTimeout(timeout);
		else
			this.httpConnection.setTimeout(timeout);
	}
	//TimeOut in milliseconds to fill response data
	@Override
	public void setResponseTimeout( int timeout) {
		// The response timeout only reaches the commons implementation. With the Java
		// implementation the call has no effect.
		if (!this.isJavaHttpConnection)
			this.httpConnection.setResponseTimeout(timeout);
	}
	/**
	 * Method setProxy.
	 * @param proxyName String
	 * @param proxyPort int
	 */
	@Override
	public void setProxy( String proxyName, int proxyPort ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.setProxy(proxyName,proxyPort);
		else
			this.httpConnection.setProxy(proxyName,proxyPort);
	}
	
	@Override
	public void addCookie( Cookie cookie) {
		// Cookie and authentication methods are only valid for COMMONS_HTTP_CONNECTION. With the
		// Java implementation they throw IllegalStateException.
		if( this.isJavaHttpConnection )
			throw new IllegalStateException( "This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method." );
		this.httpConnection.addCookie(cookie);
	}
	@Override
	public void addCookies( List cookies) {
		if( this.isJavaHttpConnection )
			throw new IllegalStateException( "This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method." );
		this.httpConnection.addCookies(cookies);
	}
	
	@Override
	public void setProxyNTAuthentication( String host, String userName, String password ) throws UnknownHostException {
		if( this.isJavaHttpConnection )
			throw new IllegalStateException( "This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method." );
		this.httpConnection.setProxyNTAuthentication(host,userName,password);
	}
	public void setHostNTAuthentication( String host, String userName, String password ) throws UnknownHostException {
		if( this.isJavaHttpConnection )
			throw new IllegalStateException( "This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method." );
	}
	public void setHostDigestAuthentication( String userName, String password ) throws UnknownHostException {
		if( this.isJavaHttpConnection )
			throw new IllegalStateException( "This instance needs to be of type 'COMMONS_HTTP_CONNECTION' to use this method." );
		this.httpConnection.setHostDigestAuthentication(userName,password);
	}
	@Override
	public void addParameter( String name, String value ) {
		if (this.isJavaHttpConnection )
			this.javaHttpConnection.addParameter(name,value);
		else
			this.httpConnection.addParameter(name,value);
	}
	/**
	 * Method addParameters.
	 * @param parameters Map
	 */
	@Override
	public void addParameters( Map parameters ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.addParameters(parameters);
		else
			this.httpConnection.addParameters(parameters);
	}
	/**
	 * Method addRequestHeaders.
	 * @param requestHeaders Map
	 */
	@Override
	public void addRequestHeaders( Map requestHeaders ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.addRequestHeaders(requestHeaders);
		else
			this.httpConnection.addRequestHeaders(requestHeaders);
	}
	
	@Override
	public void setRequestBody( byte[] requestBody ) {
		if( this.isJavaHttpConnection )
			this.javaHttpConnection.setRequestBody(requestBody);
		else
			this.httpConnection.setRequestBody(requestBody);
	}
	
	/**
	 * Send the request to the server.
	 * 
	 * @return Response 
	 */
	@Override
	public HttpResponse send() throws ConnectionTimeoutException, InterruptedIOException, IOException{
		// This context is pushed before anything can throw and is popped in the finally block, so
		// it is balanced on every exit path.
		this.logger.push( "HttpConnection" );
		HttpResponse response = null;
		Exception ex = null;

		Timer timer = new Timer();
		timer.start();
		boolean timeout = false;
		try{
			// The level is reset on every send, so a setDebug change takes effect on the next
			// call.
			if (isDebug())
				this.logger.setLevel( Level.DEBUG );
			else 
				this.logger.setLevel( Level.INFO );
			
			this.logger.debug( "BEFORE SEND " +timer.ellapsed() +" ms");
			if( this.isJavaHttpConnection )
				response = this.javaHttpConnection.send();
			else
				response = this.httpConnection.send();
			this.logger.debug("AFTER  SEND " + timer.ellapsed() + " ms");
			this.logger.finer("RECEIVED    \n" + response);			
			
		}catch (ConnectionTimeoutException cte){
			ex = cte;
			throw cte;
						
		}catch (SocketTimeoutException ste){
			timeout = true;
			ex = ste;
			throw ste;
			
		}catch(InterruptedIOException ie){ //Thrown in case the task is aborted
			ex = ie;
			throw ie;
						
		}catch(IOException e){
			// A read timeout can also arrive wrapped in an IOException with this exact message. It
			// is matched by text and rethrown as a plain SocketTimeoutException, so it is logged
			// as a timeout and not as an error.
			if("java.net.SocketTimeoutException: Read timed out".equals(e.getLocalizedMessage())){
				timeout = true;
				throw new SocketTimeoutException();
			}else{
				ex = e;
				throw e;
			}
			
		} finally {
			timer.stop();

			// For example, with threshold 500 a call taking 750 ms counts as too long. A threshold
			// of 0 or less never does.
			boolean tooLong = this.threshold > 0 && timer.ellapsed() > threshold;
			
			if( tooLong ) this.logger.push( "too long" );
			if (timeout) this.logger.push("timeout");
			
			// Non-timeout failures are logged as errors with the exception message. Timeouts and
			// slow calls get a warning with user, application and URL. Everything else is logged
			// at debug level.
			if( ex != null && !timeout){
				this.logger.error( timer.ellapsed(), ex.getMessage());
			}else if(tooLong||timeout)
				this.logger.warning(timer.ellapsed(), user + " " + application + " [" + url + "]");
			else
				this.logger.debug( timer.ellapsed(), user + " " + application + " [" + url + "]");
			
				
			// The conditional pops mirror the conditional pushes, so the logger context depth
			// returns to its value before send.
			this.logger.pop();
			if( tooLong ) this.logger.pop();
			if( timeout ) this.logger.pop();

		}
		return response;
	}
}
