package pt.opensoft.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Métodos utilitários sobre ficheiros zip.
 */
public class ZipUtil {

	/**
	 * Copia para out o conteúdo da entrada entryName do zip.
	 * 
	 * @throws IOException se a entrada não existir no zip
	 */
	public static void getContentFromZip(InputStream zip, OutputStream out, String entryName) throws IOException {
		// Neither stream is closed here; the caller owns both.
		ZipInputStream in = new ZipInputStream(zip);
		ZipEntry entry;
		while ((entry = in.getNextEntry()) != null) {
			// Exact match, path and case included; the first matching entry wins.
			if (entry.getName().equals(entryName)) {
				byte[] buffer = new byte[SystemParameters.FILE_BLOCK_SIZE];
				int n;
				// read returns -1 at the end of the current entry, not of the whole zip.
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
				return;
			}
		}
		throw new IOException("Entrada " + entryName + " inexistente no zip");
	}
}
