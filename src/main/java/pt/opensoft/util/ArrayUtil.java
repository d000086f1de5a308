package pt.opensoft.util;

/**
 * Métodos utilitários sobre arrays.
 */
public class ArrayUtil {

	/**
	 * Null counts as empty, so callers need no separate null check.
	 */
	public static boolean isEmpty(Object[] array) {
		return array == null || array.length == 0;
	}
}
