/*
 * Reads a properties file into a LinkedHashMap, so that getKeysIterator returns keys in the order
 * the file lists them. Each logical line is parsed on its own by java.util.Properties and its
 * entry copied into the map.
 */
package pt.opensoft.util;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Properties;

/**
 * Propriedades que mantêm a ordem do ficheiro.
 */
public class OrderedProperties {

	/**
	 * A key repeated in the file keeps the position where it first appeared but takes the value
	 * from its last occurrence.
	 */
	private final Map properties = new LinkedHashMap();

	/**
	 * Lê um ficheiro de propriedades (ISO-8859-1).
	 */
	public static OrderedProperties load(String path) throws IOException {
		OrderedProperties result = new OrderedProperties();
		BufferedReader reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "ISO-8859-1"));
		try {
			StringBuffer logical = new StringBuffer();
			String line;
			while ((line = reader.readLine()) != null) {
				logical.append(line).append('\n');
				// A line ending in a backslash continues on the next one, so parsing waits until
				// the whole logical line has been collected.
				if (line.endsWith("\\")) {
					continue;
				}
				Properties p = new Properties();
				p.load(new StringReader(logical.toString()));
				// Emptying the buffer lets the next logical line start fresh.
				logical.setLength(0);
				for (Iterator i = p.keySet().iterator(); i.hasNext();) {
					String key = (String) i.next();
					result.properties.put(key, p.getProperty(key));
				}
			}
		} finally {
			reader.close();
		}
		return result;
	}

	public Iterator getKeysIterator() {
		return properties.keySet().iterator();
	}

	public String getProperty(String key) {
		return (String) properties.get(key);
	}
}
