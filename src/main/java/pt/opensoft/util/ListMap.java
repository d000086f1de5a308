package pt.opensoft.util;

import java.util.List;

/**
 * Mapa que mantém a ordem de inserção das chaves.
 */
public interface ListMap {

	Object put(Object key, Object value);

	Object get(Object key);

	/**
	 * The keys in insertion order.
	 */
	List keys();
}
