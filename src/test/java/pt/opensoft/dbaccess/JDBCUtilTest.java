/*
 * Writes ResourceManager.properties, a DB.properties naming one PostgreSQL JDBCResource and a SQL
 * script into a temporary folder. It then runs JDBCUtil and DbToFlatfile there as separate JVMs.
 * The test checks the INSERT lines of dumpTable and the fixed-width lines of the flat file, and
 * finally drops the table over a direct connection.
 */
package pt.opensoft.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * JDBCUtil and DbToFlatfile as a user runs them: their own JVM, in a folder with ResourceManager.properties and the
 * pool file, on PostgreSQL.
 */
public class JDBCUtilTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * run starts the current JVM with the test classpath in the folder, merges stderr into
	 * out.txt, waits up to 60 s and returns the text. Each call overwrites out.txt, and the exit
	 * code is not checked.
	 */
	private String run(String... args) throws Exception {
		List<String> command = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
				System.getProperty("java.class.path")));
		command.addAll(Arrays.asList(args));
		File out = new File(folder.getRoot(), "out.txt");
		// The working directory is the folder, so the tools find the two properties files by
		// relative name.
		Process p = new ProcessBuilder(command).directory(folder.getRoot()).redirectErrorStream(true).redirectOutput(out).start();
		// waitFor with a timeout returns false while the process is still running, which fails the
		// assertion.
		assertTrue("still running: " + command, p.waitFor(60, TimeUnit.SECONDS));
		return new String(Files.readAllBytes(out.toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void executeUpdateThenDumpTableAndDbToFlatfile() throws Exception {
		// resourceLine calls url, which skips the test through Assume when DB_PG_PORT is unset,
		// before any file is written.
		String pool = TestDatabases.resourceLine("pt.opensoft.resource.JDBCResource", TestDatabases.POSTGRESQL);
		write("ResourceManager.properties", "DB=type=pt.opensoft.resource.LimitedFCFSResourceDispenser\n");
		write("DB.properties", "db0=" + pool + "\n");
		// Row 2 has a doubled quote and a statement split over two lines; the dump below shows it
		// on one line with the quote doubled again.
		write("pessoas.sql", "CREATE TABLE util_pessoa (id INTEGER, nome VARCHAR(12), nascimento DATE);\n"
				+ "INSERT INTO util_pessoa VALUES (1, 'Ana', '1990-05-01');\n"
				+ "INSERT INTO util_pessoa VALUES (2, 'Rui O''Neil',\n  '1985-12-31');\n");
		try {
			run("pt.opensoft.dbaccess.JDBCUtil", "postgresql", "DB", "executeUpdate", "pessoas.sql");

			// The filter is given as the separate arguments "id", ">" and "0".
			String dump = run("pt.opensoft.dbaccess.JDBCUtil", "postgresql", "DB", "dumpTable", "util_pessoa", "-where", "id", ">", "0");
			assertTrue(dump, dump.contains("INSERT INTO util_pessoa (id, nome, nascimento) VALUES (1, 'Ana', '1990-05-01')\n"));
			assertTrue(dump, dump.contains("INSERT INTO util_pessoa (id, nome, nascimento) VALUES (2, 'Rui O''Neil', '1985-12-31')\n"));

			run("pt.opensoft.tools.DbToFlatfile", "util_pessoa", "pessoas.txt");
			List<String> lines = Files.readAllLines(new File(folder.getRoot(), "pessoas.txt").toPath());
			// Each line is fixed width: an 11-digit zero-padded id, the name padded to 12 as in
			// VARCHAR(12) ("Ana" plus 9 spaces, "Rui O'Neil" plus 2), then the date as yyyyMMdd.
			assertEquals(Arrays.asList("00000000001Ana         19900501", "00000000002Rui O'Neil  19851231"), lines);
		} finally {
			// The drop runs in finally with IF EXISTS, so the table goes even when an assertion or
			// the create failed.
			DBConnect dbc = new DBConnect(TestDatabases.url(TestDatabases.POSTGRESQL), TestDatabases.user(), TestDatabases.password());
			dbc.executeUpdateString("DROP TABLE IF EXISTS util_pessoa");
			dbc.close();
		}
	}
}
