/*
 * Runs the one action Accao through ActionController with a chosen chain of interceptors and no
 * gates. Each test checks what an interceptor hands the action, that the resource stays taken
 * while process runs and is back in its pool afterwards, and what the logging and cacheable
 * interceptors do. State is shared through statics: manager, Accao's switches (reset before each
 * test) and wrapperRun, which keeps the wrapper of the latest run.
 */
package pt.opensoft.webmvc.teste.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.persistence.EntityManager;
import javax.persistence.FlushModeType;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import exemplo.webapp.demo.Nota;
import pt.opensoft.dbaccess.DBConnect;
import pt.opensoft.dbaccess.TestDatabases;
import pt.opensoft.host.HostProxyResource;
import pt.opensoft.host.HostRequestImpl;
import pt.opensoft.host.HostResponseImpl;
import pt.opensoft.http.HttpRequest;
import pt.opensoft.jpa.JPAUtil;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.Request;
import pt.opensoft.net.UrlResource;
import pt.opensoft.resource.ResourceException;
import pt.opensoft.tools.HostProxyTestServer;
import pt.opensoft.trx.TransactionTest;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.action.ActionWrapper;
import pt.opensoft.webmvc.action.Actionable;
import pt.opensoft.webmvc.action.Interceptor;
import pt.opensoft.webmvc.controller.ActionController;
import pt.opensoft.webmvc.gate.Gate;
import pt.opensoft.webmvc.interceptor.CacheableAware;
import pt.opensoft.webmvc.interceptor.GenericDBConnectInterceptor;
import pt.opensoft.webmvc.interceptor.GenericEntityManagerInterceptor;
import pt.opensoft.webmvc.interceptor.GenericURLResourceInterceptor;
import pt.opensoft.webmvc.interceptor.GenericWSHostInterceptor;
import pt.opensoft.webmvc.interceptor.HttpRequestAware;
import pt.opensoft.webmvc.interceptor.LogActionResultInterceptor;
import pt.opensoft.webmvc.interceptor.LogOnlyThisActionInterceptor;
import pt.opensoft.webmvc.interceptor.LogRemoteAddrInterceptor;
import pt.opensoft.webmvc.interceptor.LogRequestOnActionFailureInterceptor;
import pt.opensoft.webmvc.resource.ResourceManager;

/**
 * The resource interceptors handing an action its resource and releasing it, the logging interceptors and
 * CacheableInterceptor, run by ActionController.
 */
public class InterceptorsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Static so Accao.process can reach the pool of the running test; each resource test assigns
	 * its own manager and stops it in finally.
	 */
	static ResourceManager manager;

	/** Keeps what the interceptors gave it, and whether its pool was free meanwhile. */
	public static class Accao implements Actionable, CacheableAware, HttpRequestAware {
		static String pool;
		static boolean cache;
		static boolean falha;
		Object recurso;
		/**
		 * Stays true unless the probe in process finds no free resource.
		 */
		boolean poolLivre = true;
		String resultado;
		HttpRequest request;

		public InvalidRequest validate(Request r) {
			return null;
		}

		public void process(Request r) throws Exception {
			if (pool != null) {
				try {
					// Takes one more resource and puts it straight back. A ResourceException is
					// read as the pool having nothing free, because the interceptor still holds
					// its resource.
					manager.release(pool, manager.get(pool, -1));
				} catch (ResourceException e) {
					poolLivre = false;
				}
			}
			if (recurso instanceof DBConnect) {
				// Queries the connection's user; the test compares it with the configured user.
				ResultSet rs = ((DBConnect) recurso).executeQueryString("select current_user");
				rs.next();
				resultado = rs.getString(1);
				rs.close();
			} else if (recurso instanceof EntityManager) {
				EntityManager em = (EntityManager) recurso;
				// Records whether the interceptor began a transaction and which flush mode it set.
				// The persist and flush write a Nota row that the interceptor must undo.
				resultado = em.getTransaction().isActive() + " " + em.getFlushMode();
				em.persist(new Nota("rascunho"));
				em.flush();
			} else if (recurso instanceof UrlResource) {
				resultado = ((UrlResource) recurso).getUrl("/consulta").toString();
			}
			// Thrown after the resource work, so the failure path still runs with the resource
			// taken.
			if (falha) {
				throw new IllegalStateException("falhou");
			}
		}

		public boolean shouldCache() {
			return cache;
		}

		public void setHttpRequest(HttpRequest request) {
			this.request = request;
		}
	}

	@Before
	public void reset() {
		Accao.pool = null;
		Accao.cache = false;
		Accao.falha = false;
	}

	/**
	 * Builds a POST to /teste/accao.json with a remote address and two parameters and runs the
	 * chain through ActionController. It returns the instance the wrapper created, whose fields
	 * hold what the interceptors injected.
	 */
	private static Accao run(List<Interceptor> chain) throws Exception {
		ActionWrapper wrapper = new ActionWrapper(InterceptorsTest.class.getClassLoader(), Accao.class);
		MockHttpServletRequest request = new MockHttpServletRequest("POST", "/teste/accao.json");
		request.setRemoteAddr("10.0.0.7");
		request.addParameter("nome", "Ana");
		request.addParameter("senha", "segredo");
		new ActionController().invokeActionWithGatesAndInterceptors(Logger.getDefault(), new HttpRequest(request), wrapper,
				new ArrayList<Gate>(), chain);
		wrapperRun = wrapper;
		return (Accao) wrapper.getActionInstance();
	}

	private static ActionWrapper wrapperRun;

	/**
	 * Reads the arguments as key and value pairs, for example ("a", "1", "b", "2"); an odd count
	 * throws ArrayIndexOutOfBoundsException at pairs[i + 1].
	 */
	private static Parameters parameters(String... pairs) {
		Parameters p = new Parameters();
		for (int i = 0; i < pairs.length; i += 2) {
			p.setValue(pairs[i], pairs[i + 1]);
		}
		return p;
	}

	/**
	 * Declares pool id with an FCFS dispenser and a 1000 ms resource timeout. The property pairs
	 * are set as keys, and their names are joined into the properties list, for example
	 * "url,user,password,maxRetries,retryTime".
	 */
	private static Parameters pool(Parameters p, String id, String type, String... properties) {
		p.setValue("resource." + id + ".dispenser", "pt.opensoft.resource.FCFSResourceDispenser");
		p.setValue("resource." + id + ".type", type);
		p.setValue("resource." + id + ".id", id);
		p.setValue("resource." + id + ".resourceTimeout", "1000");
		StringBuilder names = new StringBuilder();
		for (int i = 0; i < properties.length; i += 2) {
			p.setValue("resource." + id + "." + properties[i], properties[i + 1]);
			names.append(i == 0 ? "" : ",").append(properties[i]);
		}
		p.setValue("resource." + id + ".properties", names.toString());
		return p;
	}

	@Test
	public void dbConnectInterceptorLendsAPostgresqlConnection() throws Exception {
		Parameters p = pool(parameters("resource.manager.use", "pg"), "pg", "pt.opensoft.resource.JDBCResource", "url",
				TestDatabases.url(TestDatabases.POSTGRESQL), "user", TestDatabases.user(), "password",
				TestDatabases.password(), "maxRetries", "1", "retryTime", "0");
		manager = ResourceManager.getInstance(Logger.getDefault(), p);
		try {
			Accao.pool = "pg";
			// The anonymous subclass names the pool and puts the lent DBConnect into the action's
			// field.
			Accao accao = run(Arrays.<Interceptor> asList(new GenericDBConnectInterceptor(p, manager) {
				protected String getDBName() {
					return "pg";
				}

				protected void injectDBConnectionIntoAction(DBConnect dbc, ActionWrapper w) {
					((Accao) w.getActionInstance()).recurso = dbc;
				}
			}));
			assertEquals(TestDatabases.user(), accao.resultado);
			// False shows that the connection was still taken while process ran.
			assertFalse(accao.poolLivre);
			// The time spent in resources is reported under the pool name followed by a colon.
			assertTrue(wrapperRun.ellapsedInResources(), wrapperRun.ellapsedInResources().startsWith("pg:"));
			// Succeeds only if the interceptor returned the connection after the action.
			manager.release("pg", manager.get("pg", -1));
		} finally {
			manager.stop();
		}
	}

	/**
	 * Port 0 lets the system pick a free port; it is closed at once, so the port is only known to
	 * be free at that moment.
	 */
	private static int freePort() throws Exception {
		ServerSocket s = new ServerSocket(0);
		int port = s.getLocalPort();
		s.close();
		return port;
	}

	@Test
	public void urlAndHostInterceptorsHoldTheirResourceDuringTheAction() throws Exception {
		File dir = tmp.newFolder("respostas");
		// Writes the canned reply file into the directory the test server serves from.
		Files.write(new File(dir, "A10201.txt").toPath(), "A102010003007".getBytes("ISO-8859-1"));
		int port = freePort();
		HostProxyTestServer server = new HostProxyTestServer("127.0.0.1", port, dir, Logger.getDefault(), true, "127.0.0.1",
				freePort());
		server.start();
		// Waits until the server accepts connections before the pools are built against its port.
		TransactionTest.waitFor(port);
		Parameters p = parameters("resource.manager.use", "url,host");
		pool(p, "url", "pt.opensoft.net.UrlResource", "url", "http://127.0.0.1:" + port + "/servico");
		pool(p, "host", "pt.opensoft.host.HostProxyResource", "hostname", "127.0.0.1", "port", "" + port, "timeout", "5000");
		manager = ResourceManager.getInstance(Logger.getDefault(), p);
		try {
			Accao.pool = "url";
			Accao accao = run(Arrays.<Interceptor> asList(new GenericURLResourceInterceptor(p, manager) {
				public String getResourceName() {
					return "url";
				}

				protected void injectURLResourceIntoAction(UrlResource resource, ActionWrapper w) {
					((Accao) w.getActionInstance()).recurso = resource;
				}
			}));
			// getUrl appends the path to the pool's configured URL.
			assertEquals("http://127.0.0.1:" + port + "/servico/consulta", accao.resultado);
			assertFalse(accao.poolLivre);

			Accao.pool = "host";
			// The host interceptor must also keep its resource for the whole action.
			assertFalse(run(Arrays.<Interceptor> asList(new GenericWSHostInterceptor(manager) {
				public String getResourceName() {
					return "host";
				}

				protected long getResourceTimeout() {
					return 1000;
				}
			})).poolLivre);
			// both released: the host resource sends to the test server
			manager.release("url", manager.get("url", -1));
			HostProxyResource host = (HostProxyResource) manager.get("host", -1);
			assertEquals(7, host.getHostProxy().send(new HostRequestImpl("A002", 1, 0), new HostResponseImpl("A102", 1, 0)));
			manager.release("host", host);
		} finally {
			manager.stop();
			server.stop();
			new Socket("127.0.0.1", port).close(); // accept() only sees the flag after one more connection
		}
	}

	@Test
	public void entityManagerInterceptorBeginsATransactionAndRollsItBack() throws Exception {
		// Empty parameters and the persistence unit "exemplo". afectActionWithResource is
		// overridden to do nothing, so only the injection reaches the action.
		Accao accao = run(Arrays.<Interceptor> asList(new GenericEntityManagerInterceptor(parameters()) {
			protected String getPersistenceUnitId() {
				return "exemplo";
			}

			protected void afectActionWithResource(EntityManager em, Logger logger, ActionWrapper w, boolean log) {
			}

			protected void injectManagerIntoAction(EntityManager em, ActionWrapper w) {
				((Accao) w.getActionInstance()).recurso = em;
			}
		}));
		// Inside the action a transaction is active and the flush mode is COMMIT.
		assertEquals("true " + FlushModeType.COMMIT, accao.resultado);
		EntityManager em = JPAUtil.getEntityManager("exemplo");
		// The interceptor closed the manager it lent. A fresh manager counting no Nota rows shows
		// that the flushed insert was rolled back, although the action succeeded.
		assertFalse(((EntityManager) accao.recurso).isOpen());
		assertEquals(0L, em.createQuery("select count(n) from Nota n").getSingleResult());
		em.close();
	}

	@Test
	public void loggingInterceptors() throws Exception {
		List<String> lines = new ArrayList<String>();
		Logger before = Logger.getDefault();
		// Replaces the default logger with one that collects lines; finally restores it so later
		// tests log as before.
		Logger.setDefault(TestDatabases.capturingLogger(lines));
		try {
			List<String> notLogged = new ArrayList<String>();
			run(Arrays.<Interceptor> asList(new LogRemoteAddrInterceptor(), new LogActionResultInterceptor(true, notLogged)));
			// One INFO line carries the action, the remote address and the OK result.
			assertEquals(lines.toString(), 1, TestDatabases.matching(lines, "INFO [WEBMVC, TESTE , Accao,        10.0.0.7] OK").size());

			// With the action failing, one ERROR line is written, and the request is logged with
			// the senha parameter filtered.
			Accao.falha = true;
			run(Arrays.<Interceptor> asList(new LogRequestOnActionFailureInterceptor(), new LogActionResultInterceptor(true, notLogged)));
			assertEquals(1, TestDatabases.matching(lines, "ERROR [WEBMVC, TESTE , Accao] FALHOU").size());
			assertEquals(1, TestDatabases.matching(lines, "Request:nome:Ana,senha:<filtered> ").size());

			// Both of the next runs must log nothing. First, level ERROR for this action silences
			// its OK line; then the class name is put in the list that LogActionResultInterceptor
			// skips.
			lines.clear();
			Accao.falha = false;
			run(Arrays.<Interceptor> asList(new LogOnlyThisActionInterceptor(parameters(Accao.class.getName() + ".logger.level",
					"ERROR")), new LogActionResultInterceptor(true, notLogged)));
			notLogged.add(Accao.class.getName());
			run(Arrays.<Interceptor> asList(new LogActionResultInterceptor(true, notLogged)));
			assertEquals(lines.toString(), 0, lines.size());
		} finally {
			Logger.setDefault(before);
		}
	}

	@Test
	public void cacheableInterceptorBreaksTheChain() throws Exception {
		ActionWrapper wrapper = new ActionWrapper(getClass().getClassLoader(), Accao.class);
		// The chain is built from the interfaces Accao implements. The first run must reach the
		// HttpRequestAware step and set request.
		List<Interceptor> chain = ActionController.getChainOfInterceptorsForAction(wrapper);
		assertTrue(run(chain).request != null);
		Accao.cache = true;
		// With shouldCache true, the cacheable step ends the chain before request is set, so it
		// stays null.
		assertNull(run(ActionController.getChainOfInterceptorsForAction(wrapper)).request);
	}
}
