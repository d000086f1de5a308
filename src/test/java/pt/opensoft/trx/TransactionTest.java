/*
 * Runs each Transaction subclass through execute(Request) against pools built by pools(). A
 * database transaction and DBPing use PostgreSQL, a host transaction goes through
 * HostProxyResource to an in-process HostProxyTestServer, and an external HTTP transaction posts
 * to an in-process portal server. pools writes one properties file per pool, starts
 * ResourceManager and installs Login as the default login manager. reset undoes the pools, the
 * login manager and any error handler after each test, since all three are static. Error handlers
 * set inside a test turn exceptions into the response text that the test checks.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.ResultSet;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.TestDatabases;
import pt.opensoft.host.HostProxy;
import pt.opensoft.host.HostRequestImpl;
import pt.opensoft.host.HostResponseImpl;
import pt.opensoft.http.HtmlResponse;
import pt.opensoft.http.HttpConnectionWraper;
import pt.opensoft.http.IHttpConnection;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Response;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.resource.JDBCResource;
import pt.opensoft.resource.Resource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.resource.ResourceManager;
import pt.opensoft.tools.HostProxyTestServer;
import stubs.portal.PortalSubmissaoStandIn;

/**
 * Transactions run with execute(SimpleRequest) against pools of this machine: PostgreSQL (from .ci/run) and the
 * in-process HostProxyTestServer and portal stand-in.
 */
public class TransactionTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** Logged in when the request has "user"; every transaction needs login when needsLogin is set. */
	static class Login implements LoginManager {
		/**
		 * False until a test sets it, so no transaction needs login at first.
		 */
		boolean needsLogin;

		public boolean needsLogin(String app, String trx) {
			return needsLogin;
		}

		public boolean isLoggedIn(Request request) {
			return request.getValue("user") != null;
		}

		public String getUserId(Request request) {
			return request.getString("user");
		}

		public String getErrorMsg(Request request, String app, String trx) {
			return "NOT LOGGED IN " + app + ":" + trx;
		}
	}

	/** Doubles the request's "n" in the database; a request without it is invalid. */
	static class Dobro extends DBTransaction {
		Dobro() {
			// Borrows from pool DB with a 5000 ms timeout.
			super("APP", "dobro", "DB", 5000);
		}

		protected InvalidRequest validate(DBConnect dbc, Request request) {
			return request.getValue("n") == null ? new InvalidRequest("n", "falta o n") : null;
		}

		protected Response process(DBConnect dbc, Request request) throws Exception {
			// The int value of n is placed into the SQL text, or 0 when it is missing; n=21 gives
			// SELECT 21 * 2, hence dobro=42.
			ResultSet rs = dbc.executeQueryString("SELECT " + request.getIntValue("n", 0) + " * 2");
			rs.next();
			return new HtmlResponse("dobro=" + rs.getInt(1));
		}

		protected Response render(DBConnect dbc, Request request, InvalidRequest invalid) {
			return new HtmlResponse("INVALIDO " + invalid);
		}

		public Response renderNotLoggedIn(Request request, String app, String trx) {
			return new HtmlResponse("LOGIN " + app + ":" + trx);
		}
	}

	/**
	 * The same instance that pools() installs as the default manager, so a test can switch
	 * needsLogin while it runs.
	 */
	private final Login login = new Login();

	/**
	 * Takes pool names and resource lines in pairs; for DB and its line it writes DB.properties
	 * with the single entry DB0=line and adds DB to ResourceManager.properties with a limited
	 * first-come dispenser. An odd number of arguments throws ArrayIndexOutOfBoundsException.
	 */
	private void pools(String... lines) throws Exception {
		StringBuilder manager = new StringBuilder();
		for (int i = 0; i < lines.length; i += 2) {
			manager.append(lines[i]).append("=type=pt.opensoft.resource.LimitedFCFSResourceDispenser\n");
			Files.write(new File(folder.getRoot(), lines[i] + ".properties").toPath(), (lines[i] + "0=" + lines[i + 1]).getBytes());
		}
		// The manager file is written after the loop so that it lists every pool before init reads
		// it.
		Files.write(new File(folder.getRoot(), "ResourceManager.properties").toPath(), manager.toString().getBytes());
		ResourceManager.init(Logger.getDefault(), folder.getRoot().getPath());
		Transaction.setDefaultLoginManager(login);
	}

	@After
	public void reset() {
		ResourceManager.stop();
		Transaction.setDefaultLoginManager(null);
		Transaction.setDefaultErrorHandler(null);
	}

	/**
	 * Splits pairs such as n=1&user=x on & into a request's name-value entries.
	 */
	private static SimpleRequest request(String nameValues) {
		SimpleRequest request = new SimpleRequest();
		request.parseNameValue(nameValues, "&");
		return request;
	}

	@Test
	public void dbTransactionChecksLoginValidatesAndProcessesWithThePooledConnection() throws Exception {
		pools("DB", TestDatabases.resourceLine(JDBCResource.class.getName(), TestDatabases.POSTGRESQL));
		assertEquals("dobro=42", new Dobro().execute(request("n=21")).toString());
		// Without n, validate returns an InvalidRequest and execute answers with render's text
		// instead of running process.
		assertEquals("INVALIDO " + new InvalidRequest("n", "falta o n"), new Dobro().execute(new SimpleRequest()).toString());

		// From here every transaction needs login: without user, renderNotLoggedIn answers, and
		// with user the same request runs.
		login.needsLogin = true;
		assertEquals("LOGIN APP:dobro", new Dobro().execute(request("n=1")).toString());
		assertEquals("dobro=2", new Dobro().execute(request("n=1&user=ana")).toString());

		// TrxStatsPing answers with timings in MIN:MED:MAX:CNT form, and the statistics for APP
		// dobro must count at least two executions.
		String stats = new TrxStatsPing("APP").execute(request("user=ana")).toString();
		assertTrue(stats, stats.matches("OK \\[STATS \\] \\[MIN:MED:MAX:CNT\\] \\d+:\\d+:\\d+:\\d+"));
		assertTrue(stats, Transaction.getTrxStats().getStats("APP", "dobro").count >= 2);
	}

	@Test
	public void dbPingAnswersOkAndNokWhenThePoolIsEmpty() throws Exception {
		pools("DB", TestDatabases.resourceLine(JDBCResource.class.getName(), TestDatabases.POSTGRESQL));
		JDBCResource r = (JDBCResource) ResourceManager.get("DB", 5000);
		DBConnect dbc = r.getDBConnect();
		// A one-row table with value X is committed and the connection returned before any ping
		// runs, because the pool has only this one connection.
		dbc.executeUpdateString("CREATE TABLE ping (x CHAR(1))");
		dbc.executeUpdateString("INSERT INTO ping VALUES ('X')");
		dbc.commit();
		ResourceManager.release("DB", r);
		try {
			DBPing ping = ping(5000);
			assertTrue(ping.execute(new SimpleRequest()).toString().matches("OK \\d+ms"));
			assertTrue(ping(5000).execute(request("update=true")).toString().matches("OK \\d+ms"));
			DBPing two = ping(5000);
			// The table has one row, so expecting 2 makes the ping answer NOK row count <> 2
			// instead of throwing.
			two.setExpectedRowCount(2);
			assertEquals("NOK row count <> 2", two.execute(request("update=true")).toString());

			// Holding the only connection makes the next ping time out: with no error handler the
			// ResourceException reaches the caller, and once a handler is set, execute turns the
			// exception into the handler's response.
			r = (JDBCResource) ResourceManager.get("DB", 5000);
			try {
				ping(100).execute(new SimpleRequest());
				fail("the only connection is lent");
			} catch (ResourceException e) {
				assertTrue(e.getMessage(), e.getMessage().startsWith("DB TIMEOUT"));
			}
			Transaction.setDefaultErrorHandler(new ErrorHandler() {
				public Response getErrorMsg(String app, Exception e) {
					return new HtmlResponse("NOK " + e.getMessage());
				}
			});
			assertTrue(ping(100).execute(new SimpleRequest()).toString().startsWith("NOK DB TIMEOUT"));
		} finally {
			// Takes the connection from r, the resource held at this point, drops the table and
			// commits before the release.
			dbc = r.getDBConnect();
			dbc.executeUpdateString("DROP TABLE ping");
			dbc.commit();
			ResourceManager.release("DB", r);
		}
	}

	/**
	 * Builds a DBPing on pool DB that checks column x of table ping against the value 'X', which
	 * keeps its SQL quotes.
	 */
	private static DBPing ping(long timeout) {
		DBPing ping = new DBPing("APP", "ping", "DB", timeout);
		ping.setTableName("ping");
		ping.setColumnName("x");
		ping.setColumnValue("'X'");
		return ping;
	}

	/** Sends the request A002 to the host; the code of its response A102 is the answer. */
	static class Consulta extends HostTransaction {
		Consulta() {
			super("APP", "consulta", "H");
		}

		protected InvalidRequest validate(HostProxy proxy, Request request) {
			return null;
		}

		protected Response process(HostProxy proxy, Request request) throws Exception {
			// send takes a request built from id and fills the A102 response template; the result
			// of send is what follows codigo=.
			return new HtmlResponse("codigo=" + proxy.send(new HostRequestImpl(request.getString("id"), 1, 0),
					new HostResponseImpl("A102", 1, 0)));
		}

		protected Response render(HostProxy proxy, Request request, InvalidRequest invalid) {
			return null;
		}

		public Response renderNotLoggedIn(Request request, String app, String trx) {
			return null;
		}
	}

	@Test
	public void hostTransactionSendsThroughThePooledProxy() throws Exception {
		// The test server answers from files in this folder, and the file written here is the
		// reply expected to yield codigo=7.
		File dir = folder.newFolder("respostas");
		Files.write(new File(dir, "A10201.txt").toPath(), "A102010003007".getBytes());
		int port = freePort();
		HostProxyTestServer server = new HostProxyTestServer("127.0.0.1", port, dir, Logger.getDefault(), true,
				"127.0.0.1", freePort());
		server.start();
		try {
			// The server binds in its own thread, so the test waits until the port accepts before
			// it builds the pool.
			waitFor(port);
			pools("H", "type=pt.opensoft.host.HostProxyResource&hostname=127.0.0.1&port=" + port + "&timeout=5000");
			assertEquals("codigo=7", new Consulta().execute(request("id=A002")).toString());

			Transaction.setDefaultErrorHandler(new ErrorHandler() {
				public Response getErrorMsg(String app, Exception e) {
					return new HtmlResponse(e.getClass().getSimpleName() + " " + e.getMessage());
				}
			});
			// The id B002 makes the send fail with HostUnavailableSystemException, which the
			// handler set above renders as class name and message.
			assertEquals("HostUnavailableSystemException SISTEMA CENTRAL INDISPONIVEL! ERRO COMUNICACOES!",
					new Consulta().execute(request("id=B002")).toString());
		} finally {
			server.stop();
			new Socket("127.0.0.1", port).close(); // accept() only sees the flag after one more connection
		}
	}

	/** Posts the request's "declaracao" through the pooled connection; the portal's reply is the answer. */
	static class Submeter extends ExternalTransaction {
		Submeter(String pool) {
			super("APP", "submeter", pool);
		}

		protected InvalidRequest validate(IHttpConnection connection, Request request) {
			return null;
		}

		protected Response process(IHttpConnection connection, Request request) throws Exception {
			connection.setMethod(1); // POST
			connection.addParameter("declaracao", request.getString("declaracao"));
			return new HtmlResponse(connection.send().getBody());
		}

		protected Response render(IHttpConnection connection, Request request, InvalidRequest invalid) {
			return null;
		}

		public Response renderNotLoggedIn(Request request, String app, String trx) {
			return null;
		}
	}

	@Test
	public void externalTransactionPostsThroughTheConnectionOfItsPoolLine() throws Exception {
		PortalSubmissaoStandIn portal = new PortalSubmissaoStandIn(new java.util.Properties());
		int port = freePort();
		portal.start(port);
		try {
			// Both pools point at the same URL, and pool J also selects JAVA_HTTP_CONNECTION, so
			// both connection types are checked against one server.
			String line = "type=pt.opensoft.net.ExternalResource&url=http://127.0.0.1:" + port + "/simplex130/submeter";
			pools("E", line, "J", line + "&connection=" + HttpConnectionWraper.JAVA_HTTP_CONNECTION);
			SimpleRequest request = new SimpleRequest();
			request.setValue("declaracao", "<Simplex130 xmlns='" + PortalSubmissaoStandIn.NAMESPACE
					+ "'><nifEntidade>501413197</nifEntidade></Simplex130>");
			// Each check looks for one element of the portal's reply to the posted declaration: a
			// declaration number beginning 130- and a zero bank account.
			assertTrue(new Submeter("E").execute(request).toString().contains("<numeroDeclaracao>130-"));
			assertTrue(new Submeter("J").execute(request).toString().contains("<contaBancaria>0</contaBancaria>"));
		} finally {
			portal.stop();
		}
	}

	private static int freePort() throws Exception {
		// Port 0 lets the system pick a free port, which is closed again so that the server under
		// test can bind it.
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	/** Waits until the server started on port accepts (HostProxyTestServer binds in its own thread). */
	public static void waitFor(int port) throws Exception {
		// Tries up to 100 times, 50 ms apart, for about five seconds, then returns without error
		// even if the port never opened.
		for (int i = 0; i < 100; i++) {
			try {
				new Socket("127.0.0.1", port).close();
				return;
			} catch (Exception e) {
				Thread.sleep(50);
			}
		}
	}
}
