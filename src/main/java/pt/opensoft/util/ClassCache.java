/*
 * Caches loaded classes keyed by the class loader's identity hash plus class name, so a repeated
 * lookup skips Class.forName; one lock covers lookup and insert.
 */
package pt.opensoft.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Cache das classes carregadas por nome, por class loader.
 */
public class ClassCache {

	private static final Map CACHE = new HashMap();

	public static synchronized Class getClass(ClassLoader loader, String className) throws ClassNotFoundException {
		String key = System.identityHashCode(loader) + ":" + className;
		Class c = (Class) CACHE.get(key);
		if (c == null) {
			c = Class.forName(className, true, loader);
			CACHE.put(key, c);
		}
		return c;
	}
}
