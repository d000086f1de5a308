package pt.opensoft.io;

import java.io.IOException;
import java.io.InputStream;

/**
 * Origem de recursos por nome, registada no ResourceLoader.
 */
public interface ResourceFactory {

	/**
	 * @return o recurso, ou null se esta origem não o tiver
	 */
	InputStream getResourceStream(String name) throws IOException;
}
