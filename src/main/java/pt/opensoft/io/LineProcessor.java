package pt.opensoft.io;

/**
 * Processa um ficheiro linha a linha.
 */
public interface LineProcessor {

	/**
	 * @return a linha processada
	 */
	String process(String line);
}
