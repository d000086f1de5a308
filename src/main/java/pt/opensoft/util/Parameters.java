package pt.opensoft.util;

import java.util.Iterator;
import java.util.Vector;
import java.util.regex.Pattern;

/**
 * Parâmetros de configuração de uma aplicação, lidos de ficheiros de propriedades com read(InputStream).
 */
public class Parameters extends SimpleParameters {

	public static final String DEFAULT_SEPARATOR = ",";

	/**
	 * @return os elementos da lista separada por vírgulas, ou null se não houver valor
	 */
	public Vector getVector(String name) {
		return getVector(name, DEFAULT_SEPARATOR);
	}

	/**
	 * @return os elementos da lista separada por separator, ou null se não houver valor
	 */
	public Vector getVector(String name, String separator) {
		// Only a missing value gives null; an empty one still goes to ListUtil.toList.
		String value = getString(name);
		if (value == null) {
			return null;
		}
		return new Vector(ListUtil.toList(value, separator));
	}

	/**
	 * @param regex a expressão regular que os nomes têm de satisfazer por inteiro
	 * @return os nomes dos parâmetros, pela ordem de leitura
	 */
	public Vector getNamesVector(String regex) {
		// matches() needs the whole name: "db\..*" matches "db.url" but not "old.db.url".
		Pattern pattern = Pattern.compile(regex);
		Vector names = new Vector();
		// Names come in getNames() order.
		for (Iterator i = getNames().iterator(); i.hasNext();) {
			String name = (String) i.next();
			if (pattern.matcher(name).matches()) {
				names.add(name);
			}
		}
		return names;
	}

	/**
	 * @param name o parâmetro, com uma hora ou duração "HH:mm:ss"
	 * @param lenient se a hora é lida de forma "lenient"
	 * @return a hora, ou null se não houver valor
	 */
	public Time getTime(String name, boolean lenient) {
		String value = getString(name);
		// A value of only spaces also counts as missing.
		if (StringUtil.isEmpty(value)) {
			return null;
		}
		DateTime time = new DateTime(value, DateTime.TIME_FORMAT, lenient);
		// Time(long) adds ZERO_TIME back, so the result shows the hour that was read.
		return new Time(time.getMillis() - Time.ZERO_TIME.getMillis());
	}

	/**
	 * @return uma nova instância da classe com o nome dado pelo valor, ou null se não houver valor
	 */
	public Object getInstance(String name) {
		String className = getString(name);
		// The class name is trimmed; a missing value gives null without loading anything.
		return className == null ? null : ClassUtil.newInstance(className.trim());
	}
}
