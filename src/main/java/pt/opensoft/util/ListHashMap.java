package pt.opensoft.util;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * HashMap que devolve as chaves e os valores pela ordem de inserção.
 */
public class ListHashMap extends LinkedHashMap implements ListMap {

	private static final long serialVersionUID = 1L;

	public ListHashMap() {
		super();
	}

	public ListHashMap(int capacity) {
		super(capacity);
	}

	/**
	 * Returns a copy, so changing the list does not change the map.
	 */
	public List keys() {
		return new ArrayList(keySet());
	}

	public List elements() {
		return new ArrayList(values());
	}
}
