/*
 * Feeds FilterErrorReporting.main an input file of error reports and checks that the output keeps
 * only the given application and version, grouping identical errors with their count, most
 * frequent first.
 */
package pt.opensoft.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileWriter;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class FilterErrorReportingTest {
	private static final String DASHES = "---------------------------------------------------------";
	private static final String STARS = "*********************************************************";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * Builds one report in the input layout: header keys, a dashed separator, the error message
	 * with one stack line, and a line of stars that ends the report.
	 */
	private static String report(String app, String version, String error) {
		return "AppId=" + app + "\nAppVersion=" + version + "\nos.name=Linux\n" + DASHES + "\nErrorMsg=" + error
				+ "\n\tat pt.at.X.y(X.java:1)\n" + STARS + "\n";
	}

	@Test
	public void countsDistinctErrorsOfTheVersionMostFrequentFirst() throws Exception {
		File in = tmp.newFile("error-reporting.txt");
		File out = new File(tmp.getRoot(), "out.txt");
		FileWriter w = new FileWriter(in);
		// Five reports: DRORIVA 1.0 has Ficheiro invalido twice and NullPointerException once,
		// while the OUTRA report and the 0.9 report must be left out.
		w.write(report("DRORIVA", "1.0", "NullPointerException") + report("DRORIVA", "1.0", "Ficheiro invalido")
				+ report("OUTRA", "1.0", "Ficheiro invalido") + report("DRORIVA", "0.9", "Ficheiro invalido")
				+ report("DRORIVA", "1.0", "Ficheiro invalido"));
		w.close();

		FilterErrorReporting.main(new String[] { "DRORIVA", "1.0", in.getPath(), out.getPath() });

		// one block per distinct error of DRORIVA 1.0, the most frequent first
		String[] blocks = new String(Files.readAllBytes(out.toPath())).split("----> Ocorr");
		// The split leaves the text before the first marker plus one piece per block, so two
		// distinct errors give 3 pieces.
		assertEquals(3, blocks.length);
		assertTrue(blocks[1], blocks[1].matches("(?s)\\S+ 2\\s.*AppId=DRORIVA.*ErrorMsg=Ficheiro invalido.*"));
		assertTrue(blocks[2], blocks[2].matches("(?s)\\S+ 1\\s.*ErrorMsg=NullPointerException.*"));
	}
}
