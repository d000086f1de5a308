/*
 * Runs DocumentationBuilder over the example application's Java sources, writing into a temporary
 * folder. It then checks the page generated for the Eco action, the index page that links to it,
 * and that a leftover page already in the documentation folder is gone.
 */
package pt.opensoft.webmvc;

import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.Logger;
import pt.opensoft.webmvc.documentation.DocumentationBuilder;

/**
 * DocumentationBuilder over the example application's sources.
 */
public class DocumentationBuilderTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void writesTheActionPageAndTheIndex() throws Exception {
		File htm = tmp.getRoot();
		// The documentation folder and a stale page are created before build, so the test can
		// check that build removes pages it did not generate.
		new File(htm, "documentation").mkdir();
		File stale = new File(htm, "documentation/velhaDoc.htm");
		stale.createNewFile();
		new DocumentationBuilder().build(Logger.getDefault(), "examples/webapp/java", htm.getPath());

		String eco = new String(Files.readAllBytes(new File(htm, "documentation/ecoDoc.htm").toPath()), "UTF-8");
		// The Eco page lists each request field with its description, type and whether it is
		// mandatory, and wraps the validations in a $SHOW_VALIDACOES conditional.
		assertTrue(eco, eco.contains("<h2>Pedido: exemplo.webapp.demo.trx.beans.EcoRequest</h2>")
				&& eco.contains("<tr><td>nome</td><td>O nome a repetir</td><td>java.lang.String</td><td>Sim</td></tr>")
				&& eco.contains("<!-- #if($SHOW_VALIDACOES) -->") && eco.contains("<tr><td>SUPL001</td><td>vezes tem de estar entre 1 e 5</td></tr>"));
		String index = new String(Files.readAllBytes(new File(htm, "documentation/index.htm").toPath()), "UTF-8");
		assertTrue(index, index.contains("<tr><td><a href=ecoDoc.htm>Eco</a></td><td>Repete o nome"));
		// The stale page no longer exists after build.
		assertTrue(!stale.exists());
	}
}
