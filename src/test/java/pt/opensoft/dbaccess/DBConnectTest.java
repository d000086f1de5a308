/*
 * Each test opens a DBConnect on an in-memory H2 database with autocommit off and a logger
 * capturing into log, and creates PESSOA, which close drops again. One test runs rows through
 * Table and Record: insert, count, read by key, update only changed columns, page, delete. Another
 * checks how statements are logged: slow queries, failures and masked passwords. The last checks
 * that an optimized rollback is sent only after a change.
 */
package pt.opensoft.dbaccess;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Types;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import pt.opensoft.util.DateTime;

/**
 * DBConnect, its statement wrappers and the Table/Record layer on an in-memory H2 database (no server needed).
 */
public class DBConnectTest {

	/** A table as ParseDDL's generated classes declare one. */
	public static class PessoaTable extends Table {
		/**
		 * Each constant is both the column name in SQL and the field key that Record methods take.
		 */
		public static final String TABLE_NAME = "PESSOA";
		public static final String ID = "ID";
		public static final String NOME = "NOME";
		public static final String NASCIMENTO = "NASCIMENTO";

		public PessoaTable() {
			super(TABLE_NAME);
			// ID is the key, so it builds the WHERE clause of getRecord, updateRecord and
			// deleteRecord, as in "WHERE ID = 2".
			addKey(ID, Types.INTEGER);
			addField(NOME, Types.VARCHAR);
			addField(NASCIMENTO, Types.DATE);
		}
	}

	/**
	 * capturingLogger fills this list with one "LEVEL [tags] message" line per record, which the
	 * tests search with TestDatabases.matching.
	 */
	private final List<String> log = new ArrayList<String>();
	private DBConnect dbc;

	@Before
	public void open() throws Exception {
		// An H2 "mem:" database lives only while a connection is open, so closing after each test
		// leaves the next one a fresh database.
		dbc = new DBConnect("org.h2.Driver", "jdbc:h2:mem:dbconnect", "sa", "");
		// With autocommit off, the rollback in the last test can undo its insert.
		dbc.setAutoCommit(false);
		// The name is the first tag of each log line, as in "[H2#0, update]".
		dbc.setName("H2#0");
		dbc.setLogger(TestDatabases.capturingLogger(log));
		dbc.executeUpdateString("CREATE TABLE PESSOA (ID INTEGER PRIMARY KEY, NOME VARCHAR(20), NASCIMENTO DATE)");
	}

	@After
	public void close() throws SQLException {
		dbc.executeUpdateString("DROP TABLE PESSOA");
		dbc.close();
	}

	@Test
	public void tableRunsItsRowsThroughRecords() throws Exception {
		// Looking up by class name and by class returns the same instance.
		Table table = Table.getTable(PessoaTable.class.getName());
		assertTrue(table == Table.getTable(PessoaTable.class));
		for (int i = 1; i <= 3; i++) {
			Record record = table.newRecord();
			record.setFieldValue(PessoaTable.ID, Integer.valueOf(i));
			// The stored name comes back as "O'Neil 2", so the true flag trims the surrounding
			// spaces, while the quote survives insertion.
			record.setFieldValue(PessoaTable.NOME, " O'Neil " + i + " ", true);
			record.setFieldValue(PessoaTable.NASCIMENTO, new DateTime("1990-05-0" + i + " 00:00:00"));
			assertEquals(1, table.insertRecord(dbc, record));
		}
		assertEquals(3, table.countRecords(dbc, null));
		// The where clause is raw SQL, so the caller doubles the quote itself.
		assertEquals(1, table.countRecords(dbc, "NOME = 'O''Neil 2'"));

		Record key = table.newRecord();
		key.setFieldValue(PessoaTable.ID, Integer.valueOf(2));
		Record two = table.getRecord(dbc, key);
		assertEquals("O'Neil 2", two.getString(PessoaTable.NOME));
		// getString on a DATE column gives only the date, "1990-05-02".
		assertEquals("1990-05-02", two.getString(PessoaTable.NASCIMENTO));
		assertEquals(new DateTime("1990-05-02 00:00:00"), two.getDate(PessoaTable.NASCIMENTO));
		// A record just read is unmodified, which is why the update below writes nothing but NOME.
		assertFalse(two.isModified());

		// only changed columns are written, the key picks the row
		two.setFieldValue(PessoaTable.NOME, null);
		assertEquals("UPDATE PESSOA SET NOME = NULL WHERE ID = 2", two.makeUpdateClause());
		assertEquals(1, table.updateRecord(dbc, two));
		assertEquals(1, table.countRecords(dbc, "NOME IS NULL"));

		// Of the descending IDs 3, 2, 1, the call with 1 and 1 returns the single row with ID 2.
		List page = table.getRecords(dbc, "ID > 0", "ORDER BY ID DESC", 1, 1);
		assertEquals(1, page.size());
		assertEquals("2", ((Record) page.get(0)).getString(PessoaTable.ID));

		assertEquals(1, table.deleteRecord(dbc, two));
		// A missing row yields an empty record rather than null, whether looked up by key record
		// or by where clause.
		assertTrue(table.getRecord(dbc, key).isEmpty());
		assertTrue(table.getRecord(dbc, "ID = 99").isEmpty());
		// The alias M is read back as "m", so the field lookup here ignores case.
		assertEquals("3", new View().getRecord(dbc, "SELECT MAX(ID) AS M FROM PESSOA").getString("m"));
	}

	@Test
	public void statementsAreLoggedWithTheirTimeAndFailures() throws Exception {
		// The alias maps SLEEP to Thread.sleep, so this query takes at least 50 ms.
		dbc.executeUpdateString("CREATE ALIAS SLEEP FOR 'java.lang.Thread.sleep'");
		// With the threshold at 20 and the query sleeping 50 ms, the query is logged as a WARNING
		// tagged "too long".
		dbc.setThreshold(20);
		ResultSet rs = dbc.executeQueryString("SELECT SLEEP(50)");
		rs.close();
		assertEquals(1, TestDatabases.matching(log, "WARNING [H2#0, query, too long] SELECT SLEEP(50)").size());
		dbc.setThreshold(0);

		try {
			dbc.executeUpdateString("INSERT INTO NADA VALUES (1)");
			throw new AssertionError("insert into a missing table accepted");
		} catch (SQLException e) {
			// A failing update is logged at ERROR as the statement, then " -> " and the error,
			// before the SQLException reaches the caller.
			assertEquals(1, TestDatabases.matching(log, "ERROR [H2#0, update] INSERT INTO NADA VALUES (1) -> ").size());
		}

		PreparedStatementWrapper ps = dbc.prepareStatement("UPDATE PESSOA SET NOME = ? WHERE ID = ?");
		// The password is bound as a value but logged as '*'. The logged statement has its
		// parameters filled in and ends with ";".
		ps.setPassword(1, "segredo");
		ps.setInt(2, 7);
		// No row has ID 7, so 0 rows change.
		assertEquals(0, ps.executeUpdate());
		ps.close();
		assertEquals(1, TestDatabases.matching(log, "UPDATE PESSOA SET NOME = '*' WHERE ID = 7;").size());

		// a null object binds SQL NULL
		ps = dbc.prepareStatement("UPDATE PESSOA SET NOME = ? WHERE ID = ?");
		ps.setObject(1, null, Types.VARCHAR);
		ps.setObject(2, Integer.valueOf(7));
		assertEquals(0, ps.executeUpdate());
		ps.close();
	}

	@Test
	public void rollbackIsSkippedOnlyWhenNothingChanged() throws Exception {
		// With the optimization on, a rollback after an insert is sent (one "rollback" line) and
		// undoes the row. After only a SELECT, the second rollback is skipped, so the count stays
		// 1.
		dbc.setOptimizeRollbackCalls(true);
		dbc.executeUpdateString("INSERT INTO PESSOA (ID) VALUES (1)");
		dbc.rollback();
		assertEquals(1, TestDatabases.matching(log, "rollback").size());
		assertEquals(0, new PessoaTable().countRecords(dbc, null));

		dbc.executeQueryString("SELECT * FROM PESSOA").close();
		dbc.rollback();
		assertEquals(1, TestDatabases.matching(log, "rollback").size());
	}
}
