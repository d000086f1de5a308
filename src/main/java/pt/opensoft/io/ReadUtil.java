package pt.opensoft.io;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Leitura de streams.
 */
public class ReadUtil {

	/**
	 * Lê o stream até ao fim, um caracter ISO-8859-1 por byte.
	 */
	public static String read(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[FileUtil.DEFAULT_BUFFER_SIZE];
		int n;
		// The stream is read to its end but not closed; the caller closes it.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		// ISO-8859-1 maps every byte to one char, so any byte sequence decodes without loss.
		return out.toString("ISO-8859-1");
	}
}
