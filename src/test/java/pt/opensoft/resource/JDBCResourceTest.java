/*
 * Checks the database resource pools end to end. Two tests write a one-line pool configuration
 * into a temporary folder, start the static ResourceManager from it, and prove that an uncommitted
 * insert is gone once its connection is released and borrowed again. Another test builds a
 * DataSource pool looked up through JNDI and proves that release closes its connection. The last
 * test starts vendor resources against H2 and reads their log to see which start SQL each one
 * sends. Each test calls ResourceManager.stop at the end because the manager's pools are static
 * and shared across tests.
 */
package pt.opensoft.resource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.TestDatabases;
import pt.opensoft.field.Record;
import pt.opensoft.logging.Logger;
import pt.opensoft.util.Parameters;

public class JDBCResourceTest {

	/**
	 * Each test gets a fresh folder for the properties files that ResourceManager.init reads, and
	 * JUnit deletes it afterwards.
	 */
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void jdbcResourceOnPostgreSQLRollsBackOnRelease() throws Exception {
		uncommittedRowIsGoneAfterRelease(JDBCResource.class, TestDatabases.POSTGRESQL);
	}

	@Test
	public void mySqlResourceOnMariaDBRollsBackOnRelease() throws Exception {
		uncommittedRowIsGoneAfterRelease(JDBCMySqlResource.class, TestDatabases.MARIADB);
	}

	/**
	 * Runs the same rollback scenario for any JDBCResource class against one test database; type
	 * only supplies the class name written into the pool line.
	 */
	private void uncommittedRowIsGoneAfterRelease(Class type, String vendor) throws Exception {
		// TestDatabases builds the full resource line, with URL and credentials, for the vendor;
		// it becomes the single entry db0 of pool DB.
		String line = TestDatabases.resourceLine(type.getName(), vendor);
		File dir = folder.getRoot();
		// The pool has one dispenser and exactly one resource, so the second get can only lend the
		// same connection that was released.
		Files.write(new File(dir, "ResourceManager.properties").toPath(), "DB=type=pt.opensoft.resource.LimitedFCFSResourceDispenser\n".getBytes());
		Files.write(new File(dir, "DB.properties").toPath(), ("db0=" + line + "\n").getBytes());
		ResourceManager.init(Logger.getDefault(), dir.getPath());

		JDBCResource r = (JDBCResource) ResourceManager.get("DB", 5000);
		DBConnect dbc = r.getDBConnect();
		// The table is created and committed first so that a rollback on release removes only the
		// row, not the table.
		dbc.executeUpdateString("CREATE TABLE recurso_teste (id INTEGER)");
		dbc.commit();
		try {
			dbc.executeUpdateString("INSERT INTO recurso_teste VALUES (1)");
			assertEquals(1, count(dbc));
			// The insert is still uncommitted here; count must be 0 on the re-borrowed connection,
			// so release has to roll back.
			ResourceManager.release("DB", r);

			r = (JDBCResource) ResourceManager.get("DB", 5000);
			dbc = r.getDBConnect();
			assertEquals(0, count(dbc));
		} finally {
			// The cleanup uses whichever connection dbc holds at this point, drops the table and
			// commits so a later run can create it again, then stops the pools.
			dbc.executeUpdateString("DROP TABLE recurso_teste");
			dbc.commit();
			ResourceManager.release("DB", r);
			ResourceManager.stop();
		}
	}

	/**
	 * Reads the single COUNT(*) row; the result set is closed in finally even when next or getInt
	 * throws.
	 */
	private static int count(DBConnect dbc) throws SQLException {
		ResultSet rs = dbc.executeQueryString("SELECT COUNT(*) FROM recurso_teste");
		try {
			rs.next();
			return rs.getInt(1);
		} finally {
			rs.close();
		}
	}

	@Test
	public void dataSourceDispenserFindsItsDataSourceInJndiAndClosesOnRelease() throws Exception {
		String url = TestDatabases.url(TestDatabases.POSTGRESQL);
		// The context factory gets this file as its provider URL, and every key in it is prefixed
		// with the data source name jdbc/simplex.
		File sources = folder.newFile("datasources.properties");
		Files.write(sources.toPath(), ("jdbc/simplex.url=" + url + "\njdbc/simplex.user=" + TestDatabases.user()
				+ "\njdbc/simplex.password=" + TestDatabases.password() + "\n").getBytes());
		Parameters p = new Parameters();
		p.setValue("resource.manager.use", "DS");
		p.setValue("resource.DS.dispenser", "pt.opensoft.resource.DataSourceResourceDispenser");
		p.setValue("resource.DS.dataSourceName", "jdbc/simplex");
		p.setValue("resource.DS.initialContextFactory", "stubs.jndi.DataSourceContextFactory");
		p.setValue("resource.DS.providerUrl", sources.getPath());
		// resource.DS.properties lists which further resource.DS keys are handed to the resource;
		// here that is only initSql.
		p.setValue("resource.DS.properties", "initSql");
		p.setValue("resource.DS.initSql", "SET TIME ZONE 'UTC'");
		ResourceManager.init(Logger.getDefault(), p);

		DataSourceResource r = (DataSourceResource) ResourceManager.get("DS", 5000);
		DBConnect dbc = r.getDBConnect();
		// 6 * 7 must come back as 42, which shows the looked-up data source gives a working
		// connection.
		ResultSet rs = dbc.executeQueryString("SELECT 6 * 7");
		rs.next();
		assertEquals(42, rs.getInt(1));
		rs.close();
		ResourceManager.release("DS", r);
		// After release any query on the old dbc must throw SQLException; the empty catch is the
		// passing path.
		try {
			dbc.executeQueryString("SELECT 1");
			fail("the connection stayed open after release");
		} catch (SQLException expected) {
		} finally {
			ResourceManager.stop();
		}
	}

	@Test
	public void vendorResourcesSendTheirStartSql() throws Exception {
		// H2 rejects these three statements: the rejected SQL in the log shows what each resource sends
		assertStartSql(new JDBCOracleResource(), "Oracle", "", "ALTER SESSION SET NLS_DATE_FORMAT='YYYY-MM-DD HH24:MI:SS'");
		assertStartSql(new JDBCSqlServerResource(), "MSSQLServer", "dmy", "SET DATEFORMAT dmy");
		assertStartSql(new JDBCInformixResource(), "Regular", "", "SET LOCK MODE TO WAIT 30");
	}

	/**
	 * Configures a resource against an in-memory H2 database in the given MODE, with one retry and
	 * no wait so start fails at once, and a logger that collects its lines into log. start must
	 * throw ResourceException, and the log must then hold exactly one ERROR line from id v0 for an
	 * update of exactly this SQL.
	 */
	private void assertStartSql(JDBCResource resource, String mode, String dateFormat, String sql) {
		List<String> log = new ArrayList<String>();
		Record config = new Record();
		config.setValue("url", "jdbc:h2:mem:vendor;MODE=" + mode);
		config.setValue("user", "sa");
		config.setValue("maxRetries", "1");
		config.setValue("retryTime", "0");
		// An empty dateFormat is stored as null, so the Oracle and Informix cases run without a
		// date format.
		config.setValue("dateFormat", dateFormat.isEmpty() ? null : dateFormat);
		config.setValue("loggerInstance", TestDatabases.capturingLogger(log));
		resource.config(config);
		resource.setId("v0");
		try {
			resource.start();
			fail(sql + " accepted by H2");
		} catch (ResourceException e) {
			assertEquals(log.toString(), 1, TestDatabases.matching(log, "ERROR [v0, update] " + sql + " -> ").size());
		}
	}
}
