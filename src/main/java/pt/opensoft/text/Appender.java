package pt.opensoft.text;

/**
 * Destino onde se vai acrescentando texto.
 */
public interface Appender {

	/**
	 * Returns the appender itself so calls can be chained.
	 */
	Appender append(String s);

	/**
	 * @return o texto acumulado, que é descartado
	 */
	String reset();
}
