package pt.opensoft.util;

/**
 * Métodos utilitários sobre classes.
 */
public class ClassUtil {

	public static Class getClass(String className) {
		try {
			// The one-argument Class.forName uses the class loader that loaded ClassUtil.
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * Cria uma instância da classe pelo construtor sem argumentos.
	 */
	public static Object newInstance(String className) {
		try {
			// Needs an accessible no-argument constructor. Any failure is wrapped in an unchecked
			// exception.
			return getClass(className).newInstance();
		} catch (Exception e) {
			throw new WrappedRuntimeException(e);
		}
	}

	/**
	 * @return o nome da classe sem o package
	 */
	public static String getClassName(Class c) {
		return getClassName(c.getName());
	}

	/**
	 * @return o nome da classe sem o package
	 */
	public static String getClassName(String className) {
		// "java.util.Map" gives "Map". A name with no dot comes back whole, because lastIndexOf
		// returns -1.
		return className.substring(className.lastIndexOf('.') + 1);
	}

	public static String getPackageName(Class c) {
		String name = c.getName();
		int pos = name.lastIndexOf('.');
		return pos == -1 ? "" : name.substring(0, pos);
	}

	/**
	 * @return o nome de variável correspondente ao nome da classe (primeira letra minúscula)
	 */
	public static String getVariableFormatClassName(String className) {
		// Null or empty names are returned unchanged.
		if (StringUtil.isEmpty(className)) {
			return className;
		}
		return Character.toLowerCase(className.charAt(0)) + className.substring(1);
	}
}
