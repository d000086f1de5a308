package pt.opensoft.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;

import pt.opensoft.field.NamedSetter;

/**
 * Parâmetros lidos de ficheiros de propriedades (ISO-8859-1), pela ordem de leitura. Um ficheiro lido depois
 * substitui os valores das chaves repetidas.
 */
public class SimpleParameters extends NamedSetter {

	protected ListHashMap values = new ListHashMap();

	/**
	 * Lê um ficheiro de propriedades.
	 * 
	 * @param in o ficheiro; se for null não lê nada
	 * @throws WrappedRuntimeException se não for possível ler o ficheiro
	 */
	public void read(InputStream in) {
		if (in == null) {
			return;
		}
		final List names = new ArrayList();
		Properties properties = new Properties() {
			public synchronized Object put(Object key, Object value) {
				names.add(key);
				return super.put(key, value);
			}
		};
		try {
			try {
				properties.load(in);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			throw new WrappedRuntimeException(e);
		}
		for (Iterator i = names.iterator(); i.hasNext();) {
			String name = (String) i.next();
			values.put(name, properties.getProperty(name).trim());
		}
	}

	public Object getValue(String name) {
		return values.get(name);
	}

	public Object setValue(String name, Object value) {
		return values.put(name, value);
	}

	public Object remove(String name) {
		return values.remove(name);
	}

	public List getNames() {
		return values.keys();
	}

	public List getValues() {
		return values.elements();
	}
}
