package pt.opensoft.util;

import java.util.ArrayList;

/**
 * Lista que ignora os elementos que já contém.
 */
public class NoDuplicatesArrayList extends ArrayList {

	private static final long serialVersionUID = 1L;

	public boolean add(Object o) {
		if (contains(o)) {
			return false;
		}
		return super.add(o);
	}
}
