package pt.opensoft.util;

/**
 * Log mínimo para a consola de erros.
 */
public class SimpleLog {

	public static void log(String msg, Throwable thrown) {
		// Message and stack trace both go to System.err; with null only the message is printed.
		System.err.println(msg);
		if (thrown != null) {
			thrown.printStackTrace();
		}
	}
}
