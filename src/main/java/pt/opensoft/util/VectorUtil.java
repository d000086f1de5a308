/*
 * Copies an array into a new Vector, and gives an empty Vector for a null array.
 */
package pt.opensoft.util;

import java.util.Arrays;
import java.util.Vector;

/**
 * Métodos utilitários sobre vectores.
 */
public class VectorUtil {

	public static Vector toVector(Object[] array) {
		return array == null ? new Vector() : new Vector(Arrays.asList(array));
	}
}
