package pt.opensoft.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Recursos em ficheiros, relativos a uma pasta base (ou à pasta corrente) se o nome não for absoluto.
 */
public class FileResourceFactory implements ResourceFactory {

	/**
	 * Relative names resolve against baseDir when it is set, otherwise against the current
	 * directory.
	 */
	protected String baseDir;

	public FileResourceFactory() {
		this(null);
	}

	public FileResourceFactory(String baseDir) {
		this.baseDir = baseDir;
	}

	public InputStream getResourceStream(String name) throws IOException {
		File file = new File(name);
		if (!file.isAbsolute() && baseDir != null) {
			file = new File(baseDir, name);
		}
		// Returning null instead of throwing tells the ResourceLoader to try the next registered
		// source.
		return file.isFile() ? new FileInputStream(file) : null;
	}
}
