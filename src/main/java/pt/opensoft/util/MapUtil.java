package pt.opensoft.util;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Métodos utilitários sobre mapas.
 */
public class MapUtil {

	public static boolean isEmpty(Map map) {
		return map == null || map.isEmpty();
	}

	/**
	 * Converte "a=1&b=2" num mapa, dados os separadores de entradas ("&") e de nome/valor ("=").
	 */
	public static Map toMap(String s, String entrySeparator, String keyValueSeparator) {
		Map map = new LinkedHashMap();
		if (s == null) {
			return map;
		}
		// Empty entries are skipped and keys keep their first position. With duplicate keys, the
		// later value wins.
		for (Iterator i = ListUtil.toList(s, entrySeparator).iterator(); i.hasNext();) {
			String entry = (String) i.next();
			int pos = entry.indexOf(keyValueSeparator);
			if (pos == -1) {
				map.put(entry, "");
			} else {
				// Splits at the first separator, so "a=b=c" maps a to "b=c".
				map.put(entry.substring(0, pos), entry.substring(pos + keyValueSeparator.length()));
			}
		}
		return map;
	}
}
