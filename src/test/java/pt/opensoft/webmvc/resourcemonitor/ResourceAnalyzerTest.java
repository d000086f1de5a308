/*
 * Copies eight compiled classes from the test classpath into a temporary folder laid out by
 * package, then runs ResourceAnalyzer.main with that folder and an output folder. The test reads
 * the three CSV files written there and checks them line by line, each file starting with its
 * header row.
 */
package pt.opensoft.webmvc.resourcemonitor;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.webmvc.resourcemonitor.tools.ResourceAnalyzer;

/**
 * ResourceAnalyzer over a folder of compiled classes (the example's action Hora and its two pool interfaces, an Aware
 * that no scanned action uses, four transactions): the three CSV files.
 */
public class ResourceAnalyzerTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheActionAwareAndTransactionPairsOfTheClasses() throws Exception {
		File classes = folder.newFolder("classes");
		// Names use slashes, so each one serves both as a classpath resource name and as a
		// relative file path.
		for (String name : new String[] { "exemplo/webapp/demo/trx/Hora", "exemplo/webapp/OracleAware", "exemplo/webapp/DB2Aware",
				"pt/opensoft/webmvc/interceptor/HttpRequestAware", "pt/opensoft/trx/Transaction",
				"pt/opensoft/trx/ResourceTransaction", "pt/opensoft/trx/DBTransaction", "pt/opensoft/trx/DBPing" }) {
			File file = new File(classes, name + ".class");
			// Package folders must exist before Files.copy can write into them.
			file.getParentFile().mkdirs();
			// The leading "/" makes the resource name absolute from the classpath root.
			try (InputStream in = getClass().getResourceAsStream("/" + name + ".class")) {
				Files.copy(in, file.toPath());
			}
		}
		File out = new File(folder.getRoot(), "csv");
		ResourceAnalyzer.main(new String[] { classes.getPath(), out.getPath(), "0" });

		// Hora's rows come in name order of the aware type and include Actionable, whose class
		// file was not copied; the unused HttpRequestAware is paired with NO_ACTION.
		assertEquals(Arrays.asList("Action;Aware", "exemplo.webapp.demo.trx.Hora;exemplo.webapp.DB2Aware",
				"exemplo.webapp.demo.trx.Hora;exemplo.webapp.OracleAware", "exemplo.webapp.demo.trx.Hora;pt.opensoft.webmvc.action.Actionable",
				"NO_ACTION;pt.opensoft.webmvc.interceptor.HttpRequestAware"), lines(out, "ActionAwarePairs.csv"));
		// Each transaction is paired with its direct superclass, giving the chain DBPing,
		// DBTransaction, ResourceTransaction, Transaction, NamedObject; NamedObject was not copied
		// but still appears as a superclass.
		assertEquals(Arrays.asList("Transaction;SuperClass", "pt.opensoft.trx.DBPing;pt.opensoft.trx.DBTransaction",
				"pt.opensoft.trx.DBTransaction;pt.opensoft.trx.ResourceTransaction",
				"pt.opensoft.trx.ResourceTransaction;pt.opensoft.trx.Transaction", "pt.opensoft.trx.Transaction;pt.opensoft.util.NamedObject"),
				lines(out, "TransactionsPairs.csv"));
		List<String> mapping = lines(out, "Transaction-mapping.csv");
		// The line after the header is DBPing followed by its whole ancestry, each name ending
		// with ";".
		assertEquals("pt.opensoft.trx.DBPing;pt.opensoft.trx.DBTransaction;pt.opensoft.trx.ResourceTransaction;pt.opensoft.trx.Transaction;pt.opensoft.util.NamedObject;",
				mapping.get(1));
		// The last line starts with NamedObject and lists the four copied transactions after it.
		assertEquals("pt.opensoft.util.NamedObject;pt.opensoft.trx.DBPing;pt.opensoft.trx.DBTransaction;pt.opensoft.trx.ResourceTransaction;pt.opensoft.trx.Transaction;",
				mapping.get(mapping.size() - 1));
	}

	/**
	 * Files.readAllLines decodes as UTF-8 and drops the line terminators.
	 */
	private static List<String> lines(File folder, String name) throws Exception {
		return Files.readAllLines(new File(folder, name).toPath());
	}
}
