/*
 * Builds a ResourceManager with two JNDI DataSource pools, "oracle" and "db2", from a properties
 * file written to a temporary folder. It then initializes the ResourceMonitor singleton from a CSV
 * that maps action classes to aware interfaces, and checks the action-to-pool maps, statistics,
 * availability and status. start runs before each test and stop after it, so each test gets pools
 * built by its own setup. The db2 URL carries IFEXISTS=TRUE, so that pool stays unavailable until
 * the test itself creates the in-memory database.
 */
package pt.opensoft.webmvc.resourcemonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.DriverManager;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.TreeSet;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.Logger;
import pt.opensoft.resource.Resource;
import pt.opensoft.util.Parameters;
import pt.opensoft.webmvc.resource.ResourceManager;
import pt.opensoft.webmvc.resourcemonitor.availability.ResourceAvailability;
import pt.opensoft.webmvc.resourcemonitor.stats.ResourceStatistics;
import pt.opensoft.webmvc.resourcemonitor.status.ResourceStatus;

/**
 * ResourceMonitor over the ActionAwarePairs of the example's action Hora and two DataSource pools behind the JNDI
 * stand-in: "oracle" (H2 in Oracle mode) and "db2" (H2 in DB2 mode, whose database exists only once it is created).
 */
public class ResourceMonitorTest {

	/**
	 * Appears three times in the CSV, with DB2Aware, OracleAware and Actionable, so the test
	 * expects it to be mapped to both pools.
	 */
	private static final String HORA = "exemplo.webapp.demo.trx.Hora";

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private ResourceManager manager;
	private ResourceMonitor monitor;

	@Before
	public void start() throws Exception {
		File sources = folder.newFile("datasources.properties");
		// Keys are the JNDI names that dataSourceName refers to below. IFEXISTS=TRUE makes H2
		// refuse to open monitorDB2 unless some connection has already created it.
		Files.write(sources.toPath(), ("jdbc/oracle.url=jdbc:h2:mem:monitorOracle;MODE=Oracle\njdbc/oracle.user=sa\n"
				+ "jdbc/db2.url=jdbc:h2:mem:monitorDB2;MODE=DB2;IFEXISTS=TRUE\njdbc/db2.user=sa\n").getBytes());
		Parameters p = new Parameters();
		p.setValue("resource.manager.use", "oracle,db2");
		p.setValue("resource.dispenser", "pt.opensoft.resource.DataSourceResourceDispenser");
		for (String pool : new String[] { "oracle", "db2" }) {
			p.setValue("resource." + pool + ".dataSourceName", "jdbc/" + pool);
			p.setValue("resource." + pool + ".initialContextFactory", "stubs.jndi.DataSourceContextFactory");
			p.setValue("resource." + pool + ".providerUrl", sources.getPath());
			// Five resources per pool, so four taken is 4 * 100 / 5 = 80 percent occupation and
			// five is 100 percent.
			p.setValue("resource." + pool + ".size", "5");
			// Lists the extra per-pool keys to read; db2 sets only availabilityClass, so it has no
			// description.
			p.setValue("resource." + pool + ".properties", "description,availabilityClass");
		}
		p.setValue("resource.oracle.description", "Oracle");
		p.setValue("resource.oracle.availabilityClass", "pt.opensoft.webmvc.resourcemonitor.availability.OracleDataSourceAvailability");
		p.setValue("resource.db2.availabilityClass", "pt.opensoft.webmvc.resourcemonitor.availability.DB2DataSourceAvailability");
		manager = ResourceManager.getInstance(Logger.getDefault(), p);
		// The first line is a header; Saudacao is listed only as Actionable, and the test expects
		// no pool for it and a status of NO_LOAD.
		String csv = "Action;Aware\n" + HORA + ";exemplo.webapp.DB2Aware\n" + HORA + ";exemplo.webapp.OracleAware\n" + HORA
				+ ";pt.opensoft.webmvc.action.Actionable\nexemplo.webapp.demo.trx.Saudacao;pt.opensoft.webmvc.action.Actionable\n";
		ResourceMonitor.initResourceMonitor("teste", new ByteArrayInputStream(csv.getBytes()), manager, p, Logger.getDefault());
		monitor = ResourceMonitor.getInstance();
	}

	@After
	public void stop() {
		// Stops the pools built in start, whether or not the test passed.
		manager.stop();
	}

	@Test
	public void mapsActionsToPoolsAndReportsEachPool() throws Exception {
		// Compared as TreeSets because Set equality holds across Set implementations, whatever set
		// type the map holds.
		assertEquals(new TreeSet<String>(Arrays.asList("db2", "oracle")), ResourceMonitor.getActionResourceMap().get(HORA));
		assertEquals(new TreeSet<String>(Arrays.asList(HORA)), ResourceMonitor.getResourceActionMap().get("oracle"));
		assertEquals(ResourceStatus.NO_LOAD, (int) monitor.getActionStatus("exemplo.webapp.demo.trx.Saudacao"));
		assertEquals("Oracle", monitor.getResourceDescription("oracle"));

		// Total is the configured size of 5; Used is 0 because this test takes no resource.
		HashMap stats = monitor.getResourceStats("oracle");
		assertEquals(5, stats.get("Total"));
		assertEquals(0, stats.get("Used"));
		// Any value of 0 or more counts here as reachable.
		assertTrue(monitor.getResourceAvailability("oracle") >= 0);
		assertEquals(ResourceStatus.NO_LOAD, (int) monitor.getResourceStatus("oracle"));
		// db2's database does not exist: the pool, and the action that uses it, are unavailable
		assertEquals(ResourceAvailability.UNAVAILABLE, (long) monitor.getResourceAvailability("db2"));
		assertEquals(ResourceStatus.UNAVAILABLE, (int) monitor.getResourceStatus("db2"));
		assertEquals(ResourceStatus.UNAVAILABLE, (int) monitor.getActionStatus(HORA));

		// Opening without IFEXISTS creates monitorDB2; H2 drops an in-memory database when its
		// last connection closes, so the close in finally makes db2 unavailable again.
		Connection db2 = DriverManager.getConnection("jdbc:h2:mem:monitorDB2;MODE=DB2", "sa", "");
		try {
			assertTrue(monitor.getResourceAvailability("db2") >= 0);
			assertEquals(ResourceStatus.NO_LOAD, (int) monitor.getActionStatus(HORA));
		} finally {
			db2.close();
		}

		// An unknown pool id gives NOT_INITIALIZED availability, null statistics and UNAVAILABLE
		// status.
		assertEquals(ResourceAvailability.NOT_INITIALIZED, (long) monitor.getResourceAvailability("xpto"));
		assertNull(monitor.getResourceStats("xpto"));
		assertEquals(ResourceStatus.UNAVAILABLE, (int) monitor.getResourceStatus("xpto"));
	}

	@Test
	public void statusFollowsTheOccupationOfThePool() throws Exception {
		List<Resource> taken = new ArrayList<Resource>();
		try {
			// Takes four of the five resources: 80 percent gives LIGHT_LOADED, and the fifth gives
			// OVERLOADED.
			for (int i = 0; i < 4; i++) {
				taken.add(manager.get("oracle"));
			}
			assertEquals(80, ResourceStatistics.getOccupationRate(monitor.getResourceStats("oracle")));
			assertEquals(ResourceStatus.LIGHT_LOADED, (int) monitor.getResourceStatus("oracle"));
			taken.add(manager.get("oracle"));
			assertEquals(ResourceStatus.OVERLOADED, (int) monitor.getResourceStatus("oracle"));
		} finally {
			// Released in finally so the pool is back to Used 0 even when an assertion fails.
			for (Resource r : taken) {
				manager.release("oracle", r);
			}
		}
		assertEquals(0, monitor.getResourceStats("oracle").get("Used"));
	}
}
