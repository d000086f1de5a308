/*
 * Opens classpath resources as streams, using the current thread's context class loader, or this
 * class's loader when there is none.
 */
package pt.opensoft.io;

import java.io.InputStream;

/**
 * Recursos do classpath; o nome pode começar por "/".
 */
public class ClasspathResourceFactory implements ResourceFactory {

	public InputStream getResourceStream(String name) {
		// Class loader paths take no leading slash, so "/conf/a.xml" is looked up as "conf/a.xml".
		String path = name.startsWith("/") ? name.substring(1) : name;
		ClassLoader loader = Thread.currentThread().getContextClassLoader();
		if (loader == null) {
			loader = ClasspathResourceFactory.class.getClassLoader();
		}
		// Gives null when no resource has that path.
		return loader.getResourceAsStream(path);
	}
}
