package pt.opensoft.dbaccess;

import java.util.ArrayList;
import java.util.List;
import java.util.Stack;

import org.junit.Assume;

import pt.opensoft.logging.Handler;
import pt.opensoft.logging.Level;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.DateTime;

/**
 * Where the test databases are: PostgreSQL and MariaDB from the variables that .ci/run sets (DB_HOST, DB_PG_PORT,
 * DB_MARIADB_PORT, DB_USER, DB_PASSWORD, DB_NAME); a test that needs one is skipped when they are unset.
 */
public class TestDatabases {

	public static final String POSTGRESQL = "postgresql";
	public static final String MARIADB = "mariadb";

	public static String url(String vendor) {
		// Any vendor other than postgresql takes the MariaDB port.
		String port = System.getenv(POSTGRESQL.equals(vendor) ? "DB_PG_PORT" : "DB_MARIADB_PORT");
		// assumeTrue throws, so JUnit reports the test as skipped rather than failed.
		Assume.assumeTrue("skipped: no " + vendor + " database configured (DB_PG_PORT / DB_MARIADB_PORT, DB_USER, "
				+ "DB_PASSWORD, DB_NAME unset); bash .ci/run starts both and sets them", port != null);
		return "jdbc:" + vendor + "://" + env("DB_HOST", "127.0.0.1") + ":" + port + "/" + env("DB_NAME", "simplex");
	}

	public static String user() {
		return env("DB_USER", "simplex");
	}

	public static String password() {
		return env("DB_PASSWORD", "simplex");
	}

	/** A pool line of the file form: one resource of the given class on that database, failing at once if down. */
	public static String resourceLine(String type, String vendor) {
		// Values are joined as they are, with no escaping.
		return "type=" + type + "&url=" + url(vendor) + "&user=" + user() + "&password=" + password()
				+ "&maxRetries=1&retryTime=0";
	}

	private static String env(String name, String def) {
		String value = System.getenv(name);
		return value == null ? def : value;
	}

	/** A logger at FINEST that only keeps each line, as "LEVEL [tags] message". */
	public static Logger capturingLogger(final List<String> lines) {
		Handler handler = new Handler() {
			public void publish(Level level, DateTime date, long millis, Stack stack, Object msg, Throwable thrown) {
				// A Stack prints as "[a, b]", giving lines such as "WARNING [H2#0, query, too
				// long] SELECT ...".
				lines.add(level + " " + stack + " " + msg);
			}
		};
		return new Logger("test", Level.FINEST, new Handler[] { handler }) {
		};
	}

	/**
	 * Returns every line containing the part, in order. Tests count them to check a statement was
	 * logged exactly once.
	 */
	public static List<String> matching(List<String> lines, String part) {
		List<String> found = new ArrayList<String>();
		for (String line : lines) {
			if (line.contains(part)) {
				found.add(line);
			}
		}
		return found;
	}
}
