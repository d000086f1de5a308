package pt.opensoft.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

/**
 * Lista que ignora os elementos que já contém.
 */
public class NoDuplicatesArrayList extends ArrayList {

	private static final long serialVersionUID = 1L;

	/**
	 * Duplicates are found with equals through contains, a scan of the whole list; null is kept at
	 * most once.
	 */
	public boolean add(Object o) {
		if (contains(o)) {
			return false;
		}
		return super.add(o);
	}

	/**
	 * O addAll do ArrayList não passa pelo add: junta um a um.
	 */
	public boolean addAll(Collection c) {
		boolean changed = false;
		for (Iterator i = c.iterator(); i.hasNext();) {
			changed |= add(i.next());
		}
		return changed;
	}
}
