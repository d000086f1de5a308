/*
 * Describes binary content to stream to a client, together with its HTTP metadata.
 */
package pt.opensoft.webmvc.view;

import java.io.IOException;
import java.io.InputStream;

public interface BinaryResult extends Result
{
	String getContentType();
	Integer getContentLength();
	String getContentDisposition();
	Integer getBufferSize();
	InputStream getInputStream() throws IOException;
}
