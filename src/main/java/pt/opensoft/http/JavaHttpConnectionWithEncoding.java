package pt.opensoft.http;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.Charset;

import pt.opensoft.util.SystemParameters;

/**
 * JavaHttpConnection that writes the request and reads the response
 * using a configurable character encoding.
 */
public class JavaHttpConnectionWithEncoding extends JavaHttpConnection {
	private String encode;
		
	/**
	 * Create a new HttpConnection to the target host.
	 * 
	 * @param url The <code>URL</code> to connect to
	 * @param encode the desired encoding.
	 * 
	 * @throws UnsupportedEncodingException in case encoding is not valid 
	 */
	public JavaHttpConnectionWithEncoding( URL url, String encode ) throws UnsupportedEncodingException{
		this( url, encode, false);
	}
	/**
	 * Create a new HttpConnection to the target host.
	 * @param url the <code>URL</code> to connect to
	 * @param encode the desired encoding.
	 * @param isStreaming INdicates if Streaming file are to be sent/receveid
	 * @throws UnsupportedEncodingException in case encoding is not valid
	 */
	public JavaHttpConnectionWithEncoding( URL url, String encode, boolean isStreaming ) throws UnsupportedEncodingException{
		// The superclass constructor must run first. The encoding is validated afterwards, so an
		// unsupported name makes the constructor throw.
		super( url, isStreaming );
		setEncoding( encode );
	}
	
	public void setEncoding( String encode ) throws UnsupportedEncodingException{
		// Charset.isSupported throws IllegalArgumentException for a null or illegally formed name,
		// not UnsupportedEncodingException.
		if( !Charset.isSupported( encode ) )
			throw new UnsupportedEncodingException( "Unsupported encode : "+ encode );
		this.encode = encode;
	}

	public String getEncode() {
		return encode;
	}

	/**
	 * Method sendHttpPost.
	 * @param connection URLConnection
	 * @throws IOException
	 */
	@Override
	protected void sendHttpPost( URLConnection connection ) throws IOException{

		String outputString = constructOutputString();
		
		OutputStream outputStream = connection.getOutputStream();
		PrintWriter pw = null;
		try{
			// The request body is encoded with the same charset that receiveHttpPost uses to
			// decode the response.
			pw = new PrintWriter( new OutputStreamWriter( outputStream, getEncode() ) );

			pw.print( outputString );
			pw.flush();
		}catch( UnsupportedEncodingException dae ) {
			// Rethrown as IOException to fit the overridden signature.
			throw new IOException( dae.toString() );
		} finally {
			// outputStream is closed even when the writer was never created.
			if( pw != null ) pw.close();
			outputStream.close();
		}
	}

	/**
	 * Method receiveHttpPost.
	 * @param connection URLConnection
	 * @return String
	 * @throws IOException
	 */
	
	protected String receiveHttpPost( URLConnection connection ) throws IOException
	{
		// The whole response is buffered in memory, read in FILE_BLOCK_SIZE chunks until read
		// returns -1.
		StringBuffer buf = new StringBuffer( SystemParameters.FILE_BLOCK_SIZE );
		char[] tmp = new char[ SystemParameters.FILE_BLOCK_SIZE ];
		int read = -1;
		InputStreamReader inReader = null;
		
		try
		{
			inReader = new InputStreamReader( connection.getInputStream(), getEncode() );
	
			while( ( read = inReader.read( tmp, 0, tmp.length ) ) != -1 )
				buf.append( tmp, 0, read );
			
			return buf.toString();

		}finally
		{
			if( inReader != null ) inReader.close();
		}
	}
}
