/*
 * Builds the whole generated code base once, in generate, inside a fresh directory under target.
 * The table sources from ParseDDL are compiled into classes, DMOGenerator runs in a child JVM with
 * those classes on its classpath, and its DMO sources are compiled into the same directory. The
 * tests then read the generated sources as text, or load the generated classes through loader and
 * drive them reflectively with call and find, since none of them exist when this class is
 * compiled. Two tests need the MariaDB from TestDatabases. The stored-procedure test writes to a
 * sibling "sp" directory and compiles into the same classes directory.
 */
package pt.opensoft.dmo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import javax.tools.ToolProvider;

import org.apache.tools.ant.Project;
import org.junit.BeforeClass;
import org.junit.Test;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.ParseDDL;
import pt.opensoft.dbaccess.Table;
import pt.opensoft.dbaccess.TableField;
import pt.opensoft.dbaccess.TestDatabases;
import pt.opensoft.util.DateTime;

/**
 * The generator chain on src/test/resources/pt/opensoft/dmo/socios.sql with the shipped templates and types file:
 * ParseDDL writes the Table classes, they are compiled, DMOGenerator (in its own JVM, as it loads them by name) writes
 * the DMOs, and those run on MariaDB. StoredProcedureGenerator runs in an Ant project on idadeSocio.xml.
 */
public class GeneratorsTest {

	/**
	 * RES holds the templates and the types file shipped with the library, and DATA holds this
	 * test's DDL and descriptor.
	 */
	private static final String RES = "src/main/resources/pt/opensoft/dbaccess/";
	private static final String DATA = "src/test/resources/pt/opensoft/dmo/";

	/**
	 * These are static because JUnit makes a new instance for each test, while generate fills them
	 * only once for all tests.
	 */
	private static File src, classes;
	private static ClassLoader loader;

	@BeforeClass
	public static void generate() throws Exception {
		// createTempDirectory adds a unique suffix to "dmo", so runs never overwrite each other's
		// output.
		File tmp = Files.createTempDirectory(new File("target").toPath(), "dmo").toFile();
		src = new File(tmp, "src");
		classes = new File(tmp, "classes");
		classes.mkdirs();
		// ParseDDL writes package teste.tables from the table and view templates, using the MySQL
		// type mapping, for every statement in socios.sql.
		ParseDDL.main(new String[] { "-p", "teste.tables", "-d", src + "/teste/tables", "-template",
				RES + "Table.java.template", "-vtemplate", RES + "ViewTable.java.template", "-types", RES + "types.prp",
				"-server", "mysql", DATA + "socios.sql" });
		compile(new File(src, "teste/tables"));

		// The child uses the same java binary and the same test classpath, with the freshly
		// compiled tables in front. Its stderr is merged into generator.log inside the temp
		// directory, and only its exit code is asserted.
		Process generator = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				classes + File.pathSeparator + System.getProperty("java.class.path"), DMOGenerator.class.getName(),
				src.getPath(), "teste").redirectErrorStream(true).redirectOutput(new File(tmp, "generator.log")).start();
		assertEquals(0, generator.waitFor());
		compile(new File(src, "teste/dmo"));
		// The parent is the test's own loader, so DMObject and Table are the same classes on both
		// sides and the casts below work. Because a URLClassLoader over a directory looks for
		// class files on demand, classes compiled there later can still be found.
		loader = new URLClassLoader(new URL[] { classes.toURI().toURL() }, GeneratorsTest.class.getClassLoader());
	}

	@Test
	public void parseDDLWritesTheTablesAndTheView() throws Exception {
		String socio = read("teste/tables/SocioTable.java");
		assertTrue(socio, socio.contains("public class SocioTable extends Table"));
		// The exact spacing is checked because the template aligns names and calls into columns.
		assertTrue(socio, socio.contains("addKey  (ID        , Types.INTEGER);"));
		assertTrue(socio, socio.contains("addField(QUOTA     , Types.DECIMAL);"));
		assertTrue(read("teste/tables/CartaoTable.java").contains("extends TimestampTable"));

		Table cartao = table("CartaoTable");
		// The expected lists fix the order too: STATUS and STATUSDATE come before the table's own
		// columns.
		assertEquals("[STATUS, STATUSDATE, NUMERO, SOCIO]", cartao.getFields().toString());
		assertEquals("[NUMERO]", cartao.getKeys().toString());
		// The card number key is typed NUMERIC. Its test value, 900000000001, is larger than an
		// int can hold.
		assertEquals(Types.NUMERIC, ((TableField) cartao.getKeys().get(0)).getType());
		Table view = table("CartaoSocioViewTable");
		assertEquals("CartaoSocio", view.getTableName());
		assertEquals("[NUMERO]", view.getKeys().toString());
		assertEquals(Types.VARCHAR, ((TableField) view.getFields().get(1)).getType());
		assertEquals("[ID, NOME]", table("SocioNomeViewTable").getFields().toString());
	}

	@Test
	public void dmoGeneratorWritesTheDMOAndTheBusinessClass() throws Exception {
		String dmo = read("teste/dmo/SocioDMO.java");
		assertTrue(dmo, dmo.contains("public class SocioDMO extends DMObject"));
		assertTrue(dmo, dmo.contains("public static Socio findByPK (DBConnect dbc, int id)"));
		assertTrue(dmo, dmo.contains("return getNumber(QUOTA);"));
		assertTrue(read("teste/dmo/Socio.java").contains("super(table.newRecord());"));
		// The class file of the view's DMO shows that the generated code for views compiles as
		// well.
		assertTrue(new File(classes, "teste/dmo/CartaoSocioView.class").exists());
	}

	@Test
	public void theDMOsInsertReadUpdateAndDeleteOnMariaDB() throws Exception {
		// The connection is closed in finally even when an assertion fails, because each test
		// opens its own.
		DBConnect dbc = new DBConnect(TestDatabases.url(TestDatabases.MARIADB), TestDatabases.user(),
				TestDatabases.password());
		try {
			// The views are dropped before the tables they read from, so that the schema can be
			// created again.
			dbc.executeUpdateString("DROP VIEW IF EXISTS CartaoSocio, SocioNome");
			dbc.executeUpdateString("DROP TABLE IF EXISTS Cartao, Socio");
			// Splitting on ';' leaves an empty piece after the last statement, which the trim
			// check skips.
			for (String ddl : ParseDDL.readDDL(DATA + "socios.sql").split(";")) {
				if (ddl.trim().length() > 0) {
					dbc.executeUpdateString(ddl);
				}
			}
			DMObject socio = (DMObject) loader.loadClass("teste.dmo.Socio").newInstance();
			call(socio, "setId", 7);
			call(socio, "setNome", "Ana");
			call(socio, "setNascimento", new DateTime(1980, 5, 17, 0, 0, 0));
			// The quota is passed as a String, so call picks the first setQuota whose parameter
			// accepts a String.
			call(socio, "setQuota", "12.50");
			assertEquals(1, socio.insert(dbc));

			DMObject found = (DMObject) find("teste.dmo.Socio", dbc, 7);
			assertEquals("Ana", call(found, "getNome"));
			// compareTo ignores scale, so 12.5 and 12.50 count as equal however the database
			// returns the scale.
			assertEquals(0, new BigDecimal("12.50").compareTo((BigDecimal) call(found, "getQuota")));
			assertEquals("1980-05-17", ((DateTime) call(found, "getNascimento")).formatDate());
			call(found, "setNome", "Ana Maria");
			assertEquals(1, found.update(dbc));

			DMObject cartao = (DMObject) loader.loadClass("teste.dmo.Cartao").newInstance();
			// The Long argument makes find below look up findByPK(DBConnect, long).
			call(cartao, "setNumero", 900000000001L);
			call(cartao, "setSocio", 7);
			call(cartao, "setStatus", DMObject.ACTIVO);
			assertEquals(1, cartao.insert(dbc));
			// STATUSDATE is never set here, yet the row read back has one.
			assertNotNull(call(find("teste.dmo.Cartao", dbc, 900000000001L), "getStatusdate"));
			// The view shows the name changed by the update above, which proves the update reached
			// the database.
			assertEquals("Ana Maria", call(find("teste.dmo.CartaoSocioView", dbc, 900000000001L), "getNome"));

			assertTrue(found.exists(dbc));
			// The card is deleted before the member it points to. Each delete must report one row.
			assertEquals(1, cartao.delete(dbc));
			assertEquals(1, found.delete(dbc));
			assertNull(find("teste.dmo.Socio", dbc, 7));
			assertFalse(found.exists(dbc));
		} finally {
			dbc.close();
		}
	}

	@Test
	public void aDMOGoesToCSVAndBackWithItsNullsAndSeparators() throws Exception {
		// No database is used here: the DMO goes to CSV and back in memory.
		DMObject socio = (DMObject) loader.loadClass("teste.dmo.Socio").newInstance();
		call(socio, "setId", 7);
		// The comma and the quotes in the name test the CSV quoting, and the unset birth date
		// tests how a null travels.
		call(socio, "setNome", "Silva, \"Ana\"");
		DMObject copia = (DMObject) loader.loadClass("teste.dmo.Socio").newInstance();
		copia.fromCSV(socio.toCSV());
		assertEquals("Silva, \"Ana\"", call(copia, "getNome"));
		assertNull(call(copia, "getNascimento"));
		// A second toCSV must produce the same text as the first, so the round trip loses nothing.
		assertEquals(socio.toCSV(), copia.toCSV());
	}

	@Test
	public void storedProcedureGeneratorWritesAClassThatCallsTheProcedure() throws Exception {
		File out = new File(src.getParentFile(), "sp");
		// init gives the Ant project its defaults, so that the task can run and log outside an Ant
		// build.
		Project project = new Project();
		project.init();
		StoredProcedureGenerator task = new StoredProcedureGenerator();
		task.setProject(project);
		task.setDescriptorInput(new File(DATA + "idadeSocio.xml"));
		task.setGenerateOutputDirectory(out);
		task.setServer("mysql");
		task.setTypesFile(RES + "types.prp");
		task.execute();
		compile(new File(out, "teste/sp"));

		// IdadeSocio is compiled after loader was created, and loader still finds it in the
		// classes directory.
		Class<?> cls = loader.loadClass("teste.sp.IdadeSocio");
		Connection connection = DriverManager.getConnection(TestDatabases.url(TestDatabases.MARIADB),
				TestDatabases.user(), TestDatabases.password());
		try {
			connection.createStatement().execute("DROP PROCEDURE IF EXISTS idade_socio");
			// The procedure returns a fixed name and the age in whole years from 1980-05-17 to the
			// given date, and only for member 7.
			connection.createStatement().execute("CREATE PROCEDURE idade_socio(IN socio INT, IN data DATE, "
					+ "OUT nome VARCHAR(40), OUT idade INT) SELECT 'Rui', TIMESTAMPDIFF(YEAR, '1980-05-17', data) "
					+ "INTO nome, idade FROM DUAL WHERE socio = 7");
			Object sp = cls.newInstance();
			call(sp, "setSocio", 7);
			// 2024 − 1980 = 44, but 16 May is one day before the birthday, so TIMESTAMPDIFF gives
			// 43.
			call(sp, "setData", new DateTime(2024, 5, 16, 0, 0, 0));
			cls.getMethod("execute", Connection.class).invoke(sp, connection);
			assertEquals("Rui", call(sp, "getNome"));
			assertEquals(43, call(sp, "getIdade"));
		} finally {
			connection.close();
		}
	}

	/**
	 * Compiles only the files directly inside dir, into classes and for Java 8. Earlier output is
	 * on the classpath, so the DMOs can see the tables. run returns 0 on success, and the message
	 * names the directory on failure.
	 */
	private static void compile(File dir) throws Exception {
		List<String> args = new ArrayList<String>();
		for (String option : new String[] { "--release", "8", "-nowarn", "-d", classes.getPath(), "-cp",
				classes + File.pathSeparator + System.getProperty("java.class.path") }) {
			args.add(option);
		}
		for (File file : dir.listFiles()) {
			args.add(file.getPath());
		}
		assertEquals("javac " + dir, 0, ToolProvider.getSystemJavaCompiler().run(null, null, null,
				args.toArray(new String[args.size()])));
	}

	private static String read(String path) throws Exception {
		return new String(Files.readAllBytes(new File(src, path).toPath()), StandardCharsets.UTF_8);
	}

	/**
	 * The generated class is loaded by name and handed to Table.getTable to get its field and key
	 * descriptions.
	 */
	private static Table table(String name) throws Exception {
		return Table.getTable(loader.loadClass("teste.tables." + name));
	}

	private static Object find(String cls, DBConnect dbc, Object key) throws Exception {
		// An Integer key selects findByPK(DBConnect, int), and any other key selects the long
		// overload. A missing row comes back as null.
		Class<?> keyType = key instanceof Integer ? int.class : long.class;
		return loader.loadClass(cls).getMethod("findByPK", DBConnect.class, keyType).invoke(null, dbc, key);
	}

	/** Calls the public method of that name whose one parameter (if any) takes the argument. */
	private static Object call(Object target, String name, Object... args) throws Exception {
		// The first match in getMethods order wins, and only the first argument's type is checked.
		// For example, setId with Integer 7 matches setId(int) through accepts.
		for (Method method : target.getClass().getMethods()) {
			Class<?>[] types = method.getParameterTypes();
			if (method.getName().equals(name) && types.length == args.length
					&& (args.length == 0 || accepts(types[0], args[0]))) {
				return method.invoke(target, args);
			}
		}
		throw new NoSuchMethodException(name);
	}

	private static boolean accepts(Class<?> type, Object arg) {
		// isInstance is false for primitive classes, so boxed Integer and Long values are matched
		// to int and long by hand.
		return type.isInstance(arg) || (type == int.class && arg instanceof Integer)
				|| (type == long.class && arg instanceof Long);
	}
}
