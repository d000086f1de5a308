package pt.opensoft.util;

/**
 * Constantes do sistema.
 */
public class SystemParameters {

	/**
	 * Buffer size for block copies, as in ZipUtil.
	 */
	public static final int FILE_BLOCK_SIZE = 8192;

	/**
	 * Read once at class load from the running platform.
	 */
	public static final String LINE_SEPARATOR = System.getProperty("line.separator");

	public static final String DEFAULT_LOCALE_NAME = "pt_PT";

	/** Intervalo, em minutos, das estatísticas. */
	public static final int DEFAULT_STATS_INTERVAL = 5;
}
