/*
 * Adapts a servlet HttpServletRequest to the Request message type: name lookups check values
 * stored on the Request itself first and fall back to the servlet's request parameters, while most
 * other methods pass straight through to the wrapped request. The session wrapper is created on
 * demand and reused until it stops being valid. getValues unpacks a parameter packed with '+' and
 * ';' separators into nested lists, and getFileUpload hands upload requests to FileUpload.
 */
package pt.opensoft.http;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.security.Principal;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;
import java.util.StringTokenizer;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletInputStream;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.fileupload.FileUploadException;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Session;
import pt.opensoft.util.ListUtil;

public class HttpRequest extends Request {
	/**
	 * Wrapped servlet request; every pass-through method dereferences it, so it must not be null.
	 */
	protected HttpServletRequest request = null;
	/**
	 * Cached session wrapper, filled by getSession and replaced once isValid reports false.
	 */
	protected HttpSession session = null;
	
	public HttpRequest( HttpServletRequest r ) {
		this.request = r;
	}
	
	@Override
	public boolean containsValue( Object value ) {
		// Because && binds tighter than ||, a match in getValues() is enough, and otherwise the
		// superclass check decides.
		List values = getValues();
		return values != null && values.contains( value ) || super.containsValue( value );
	}

	@Override
	public boolean containsName( String name ) {
		// Looks only at servlet request parameters; names held in the Request's own values are
		// covered by the superclass call.
		Object value = getParameter( name );
		return value != null || super.containsName( name );
	}

	public boolean getCheckBoxValue( String name ) {
		return getBooleanValue( name, false, "on" );
	}
	
	public boolean getCheckBoxValue( String name, boolean def ) {
		return getBooleanValue( name, def, "on" );
	}
	
	@Override
	public List getNames() {
		// Names come from the servlet parameters, unioned with the keys of locally set values when
		// any exist.
		List names = ListUtil.toList( this.request.getParameterNames() );

		if( this.values == null ) return names;
		return ListUtil.union( names, this.values.keys() );
	}
	
	@Override
	public Session getSession() {
		// Reuses the wrapper while it is valid; otherwise it wraps the servlet session, which the
		// servlet API creates if none exists.
		if( this.session != null && this.session.isValid() ) return this.session;

		this.session = new HttpSession( request.getSession() );
		return this.session;
	}
	@Override
	public Session getSession( boolean create ) {
		if( this.session != null && this.session.isValid() ) return this.session;

		// Unlike getSession(), the servlet call returns null when create is false and no session
		// exists, and that null is what gets wrapped.
		this.session = new HttpSession( this.request.getSession( create ) );
		return this.session;
	}
		
	@Override
	public Object getValue( String name ) {
		// Locally set values take precedence over request parameters of the same name.
		Object value = super.getValue( name );

		if( value == null )
			value = this.request.getParameter( name );
		
		if( value == null ) return null;
		// Blank or whitespace-only values count as absent, so "  " yields null just like a missing
		// parameter.
		if( value.toString().trim().equals( "" ) ) return null;

		return value;
	}
	
	public List getValues( String name ) {
		return getValues( name, null );
	}
	
	/**
	 * The value must be a String, or the cast below throws ClassCastException; def is returned
	 * only when getValue yields null.
	 */
	public List getValues( String name, List def ) {
		Object values = getValue( name );
		
		if( values == null ) return def;
		
		List list = new ArrayList();
			
		// StringTokenizer skips empty tokens, so "a++b" gives two groups, not three.
		StringTokenizer st1 = new StringTokenizer( (String) values, "+" );
		while( st1.hasMoreTokens() ) {
			String value1 = st1.nextToken();

			// Delimiters are returned as tokens so that empty fields between them can be detected.
			StringTokenizer st2 = new StringTokenizer( value1, ";", true );
			List list2 = new ArrayList();
			String last = null;
			while( st2.hasMoreTokens() ) {
				String value2 = st2.nextToken();
				
				if( value2.equals( ";" ) ) {
					// A ';' at the start or right after another ';' adds an empty field, so "a;;b"
					// gives [a, "", b] and ";x" gives ["", x]; a trailing ';' adds nothing, so
					// "x;" gives [x].
					if( last == null || last.equals( ";" ) ) list2.add( "" );
					
					last = value2;
					continue;
				}
				
				list2.add( value2 );
				last = value2;
			}		
			// Example: "a;;b+c" returns [[a, "", b], [c]].
			list.add( list2 );
		}
	
		return list;
	}

	@Override
	public Object setValue( String name, Object value ) {
		return super.setValue( name, value );
	}

	public String getAuthType() {
		return this.request.getAuthType();
	}

	public Object getAttribute( String name ) {
		return this.request.getAttribute( name );
	}

	public String getContextPath() {
		return this.request.getContextPath();
	}

	public Enumeration getAttributeNames() {
		return this.request.getAttributeNames();
	}
	
	public javax.servlet.http.Cookie[] getCookies() {
		return this.request.getCookies();
	}
	
	public javax.servlet.http.Cookie getCookie( String name ) {
		// The servlet API returns null when the request carries no cookies, hence the null check.
		javax.servlet.http.Cookie[] cookies = this.request.getCookies();
		if( cookies == null ) return null;
		
		for( int i = 0; i < cookies.length; i++ ) {
		
			javax.servlet.http.Cookie cookie = cookies[ i ];
			// Names are compared case-sensitively and the first match wins.
			if( cookie.getName().equals( name ) ) return cookie;
		}

		return null; // not found
	}
	
	public boolean containsCookie( String name ) {
		return getCookie( name ) != null;
	}

	public String getCharacterEncoding() {
		return request.getCharacterEncoding();
	}

	public long getDateHeader( String name ) {
		return this.request.getDateHeader( name );
	}

	public int getContentLength() {
		return this.request.getContentLength();
	}

	public String getHeader( String name ) {
		return this.request.getHeader( name );
	}

	public String getContentType() {
		return this.request.getContentType();
	}

	public Enumeration getHeaderNames() {
		return this.request.getHeaderNames();
	}

	public ServletInputStream getInputStream() throws IOException {
		return this.request.getInputStream();
	}

	public Enumeration getHeaders( String name ) {
		return this.request.getHeaders( name );
	}

	public Locale getLocale() {
		return this.request.getLocale();
	}

	public int getIntHeader( String name ) {
		return this.request.getIntHeader( name );
	}

	public Enumeration getLocales() {
		return this.request.getLocales();
	}

	@Override
	public String getMethod() {
		return this.request.getMethod();
	}

	public String getParameter( String name ) {
		return this.request.getParameter( name );
	}

	public String getPathInfo() {
		return this.request.getPathInfo();
	}

	public Enumeration getParameterNames() {
		return this.request.getParameterNames();
	}
	
	public String getPathTranslated() {
		return this.request.getPathTranslated();
	}

	public String[] getParameterValues( String name ) {
		return this.request.getParameterValues( name );
	}
	
	public List getSelectedValues( String name ) {
		return getSelectedValues( name, null );
	}	
	public List getSelectedValues( String name, List def) {

		// check whether input parameters exist at all
		Object values = this.request.getParameterValues( name );
		// def is returned only when the parameter is absent; otherwise every submitted value is
		// listed in request order.
		if( values == null ) return def;
		
		return ListUtil.toList( this.request.getParameterValues( name ) );
	}

	public String getQueryString() {
		return this.request.getQueryString();
	}

	public String getProtocol() {
		return this.request.getProtocol();
	}

	public String getRemoteUser() {
		return this.request.getRemoteUser();
	}

	public BufferedReader getReader() throws IOException {
		return this.request.getReader();
	}

	public String getRequestURI() {
		return this.request.getRequestURI();
	}

	public StringBuffer getRequestURL() {
		return this.request.getRequestURL();
	}
	
	public String getRequestedSessionId() {
		return this.request.getRequestedSessionId();
	}

	public String getRemoteAddr() {
		return this.request.getRemoteAddr();
	}

	public String getServletPath() {
		return this.request.getServletPath();
	}

	public String getRemoteHost() {
		return this.request.getRemoteHost();
	}

	public RequestDispatcher getRequestDispatcher( String name ) {
		return this.request.getRequestDispatcher( name );
	}

	public Principal getUserPrincipal() {
		return this.request.getUserPrincipal();
	}

	public String getScheme() {
		return this.request.getScheme();
	}
	
	public boolean isRequestedSessionIdFromCookie() {
		return this.request.isRequestedSessionIdFromCookie();
	}

	public String getServerName() {
		return this.request.getServerName();
	}

	public boolean isRequestedSessionIdFromURL() {
		return this.request.isRequestedSessionIdFromURL();
	}

	public int getServerPort() {
		return this.request.getServerPort();
	}

	@Override
	public boolean isSecure() {
		return this.request.isSecure();
	}
	
	public boolean isRequestedSessionIdValid() {
		return this.request.isRequestedSessionIdValid();
	}
	
	public void removeAttribute( String name ) {
		this.request.removeAttribute( name );		
	}

	public boolean isUserInRole( String role ) {
		return this.request.isUserInRole( role );
	}
	
	public void setAttribute( String name, Object obj )
	{
		this.request.setAttribute( name, obj );
	}

	public HttpSession getHttpSession() {
		// The cast holds because getSession always stores and returns an HttpSession wrapper.
		return (HttpSession)getSession();
	}

	public boolean isUploadRequest() {
		return FileUpload.isUploadRequest( this.request );
	}
	
	public FileUpload getFileUpload( Logger logger, String tempDir, int maxUploadSize, int maxMemorySize ) throws FileUploadException 
	{
		// A request that is not an upload logs an error and yields null instead of throwing, so
		// callers must check the result.
		if( !isUploadRequest() )
		{
			logger.error( "HTTPSERVLETREQUEST IS NOT AN UPLOAD REQUEST!" );
			return null;
		}
		// Sizes and the temp directory go to FileUpload unchanged; parsing failures surface as
		// FileUploadException from uploadWithException.
		FileUpload fu = new FileUpload( logger, maxUploadSize, maxMemorySize, new File( tempDir ) );
		fu.uploadWithException( this.request );
		return fu;
	}
}
