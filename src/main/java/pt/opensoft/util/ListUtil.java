package pt.opensoft.util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Métodos utilitários sobre listas.
 */
public class ListUtil {

	public static final String DEFAULT_SEPARATOR = ",";

	public static boolean isEmpty(List list) {
		return list == null || list.isEmpty();
	}

	public static List toList(String s) {
		return toList(s, DEFAULT_SEPARATOR);
	}

	/**
	 * Parte a string pelo separador literal, sem espaços nas pontas de cada elemento.
	 * 
	 * @return a lista, ou null se a string for null
	 */
	public static List toList(String s, String separator) {
		if (s == null) {
			return null;
		}
		List list = new ArrayList();
		// Each character of the separator is a delimiter, and empty tokens are skipped: "a,,b"
		// gives [a, b].
		StringTokenizer st = new StringTokenizer(s, separator);
		while (st.hasMoreTokens()) {
			list.add(st.nextToken().trim());
		}
		return list;
	}

	public static List toList(Enumeration e) {
		// A null enumeration gives an empty list.
		return e == null ? new ArrayList() : Collections.list(e);
	}

	public static List toList(Object[] array) {
		return toList(array, 0);
	}

	/**
	 * @return os elementos do array a partir da posição from, ou null se não houver nenhum (Generate.main conta com
	 *         isso: sem nomes depois dos argumentos, gera todas as tabelas)
	 */
	public static List toList(Object[] array, int from) {
		// A null array gives an empty list, but a start past the end gives null, so callers must
		// handle both.
		if (array == null) {
			return new ArrayList();
		}
		if (from >= array.length) {
			return null;
		}
		return new ArrayList(Arrays.asList(array).subList(Math.min(from, array.length), array.length));
	}

	/**
	 * @return os elementos das duas listas, sem repetições
	 */
	public static List union(List a, List b) {
		List result = new NoDuplicatesArrayList();
		result.addAll(a);
		result.addAll(b);
		return result;
	}

	public static <T extends Comparable> List<T> sort(List<T> list) {
		// Sorts in place and returns the same list.
		Collections.sort(list);
		return list;
	}

	/**
	 * @return true se algum elemento da lista for igual à chave, segundo o comparador (compare(elemento, key) == 0)
	 */
	public static boolean contains(List list, String key, Comparator comparator) {
		if (list == null) {
			return false;
		}
		for (Iterator i = list.iterator(); i.hasNext();) {
			// The list element is the comparator's first argument, and the key its second.
			if (comparator.compare(i.next(), key) == 0) {
				return true;
			}
		}
		return false;
	}
}
