/*
 * Keeps a static list of ResourceFactory origins and answers a lookup by asking each one in
 * registration order, returning the first non-null stream or throwing ResourceNotFoundException.
 * Registration and the list copy share the class lock. Debug lines are written only when setDebug
 * has set both the flag and a logger.
 */
package pt.opensoft.io;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import pt.opensoft.logging.Logger;

/**
 * Procura recursos pelas origens registadas, pela ordem de registo.
 */
public class ResourceLoader {

	private static final List factories = new ArrayList();

	private static boolean debug = false;

	private static Logger logger = null;

	public static synchronized void addResourceFactory(ResourceFactory factory) {
		factories.add(factory);
	}

	public static void setDebug(boolean debug, Logger logger) {
		ResourceLoader.debug = debug;
		ResourceLoader.logger = logger;
	}

	/**
	 * @throws ResourceNotFoundException se nenhuma origem tiver o recurso
	 */
	public static InputStream getResourceStream(String name) throws IOException {
		List current;
		synchronized (ResourceLoader.class) {
			// Iterating a snapshot lets addResourceFactory run during a lookup without breaking
			// the loop, and the factory calls stay outside the lock.
			current = new ArrayList(factories);
		}
		for (Iterator i = current.iterator(); i.hasNext();) {
			ResourceFactory factory = (ResourceFactory) i.next();
			InputStream in = factory.getResourceStream(name);
			if (debug && logger != null) {
				logger.debug("ResourceLoader: " + name + (in == null ? " não encontrado em " : " encontrado em ")
						+ factory.getClass().getName());
			}
			// The first hit wins: with A registered before B and both holding the name, B is never
			// asked.
			if (in != null) {
				return in;
			}
		}
		throw new ResourceNotFoundException(name);
	}

	/**
	 * Skips the registered factories and opens the file directly.
	 */
	public static InputStream getResourceStream(File file) throws IOException {
		if (!file.isFile()) {
			throw new ResourceNotFoundException(file.getPath());
		}
		return new FileInputStream(file);
	}
}
