/*
 * Writes a BinaryResult to the servlet response by setting its headers and then copying its input
 * stream to the output stream in fixed-size chunks.
 */
package pt.opensoft.webmvc.view;

import java.io.IOException;
import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import pt.opensoft.util.StringUtil;
import pt.opensoft.webmvc.action.Actionable;

public class BinaryResultRenderer extends ResultRenderer
{
	private BinaryResult result;
	
	public BinaryResultRenderer(HttpServletRequest request, HttpServletResponse response, Actionable action, BinaryResult result)
	{
		super(request, response, action);
		this.result = result;
	}
	
	@Override
	public void render() throws Exception
	{
		response.setContentType(result.getContentType());
		// Without a known length, no Content-Length header is set and the container decides how to
		// frame the body.
		Integer contentLength = result.getContentLength();
		if (contentLength != null) {
			response.setContentLength(contentLength);
		}
		if (!StringUtil.isEmpty(result.getContentDisposition())) {
			response.setHeader("Content-Disposition", result.getContentDisposition());
		}

		// Chunks default to 1024 bytes. With 4096, a 10000-byte stream is copied in reads of 4096,
		// 4096 and 1808.
		int bufferSize = result.getBufferSize() != null ? result.getBufferSize() : 1024;
		InputStream inputStream = result.getInputStream();
		byte[] buffer = new byte[bufferSize];
		int length = -1;
		int bytesRead = 0;
		
		try {
			// Only the bytes actually read in each pass are written, and a return of -1 ends the
			// copy.
			while ((length = inputStream.read(buffer)) != -1) {
				bytesRead += length;
				response.getOutputStream().write(buffer, 0, length);
			}
			result.getInputStream().close();
		} catch (IOException e) {
			// The stream is closed before the original IOException is rethrown to the caller.
			if (result.getInputStream() != null) {            
                    result.getInputStream().close();    
            }
			throw e;
		}
		// The output is flushed only after a successful copy.
		response.getOutputStream().flush();
	}
}
