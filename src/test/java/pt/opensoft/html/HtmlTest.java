/*
 * Covers HTML helpers by comparing their exact output: the fluent table and select renderer,
 * inputs, a repost form built from a request, a log file shown as a table, and numeric form fields
 * with their server-side messages and JavaScript checks. Prefixed validators are also checked,
 * where a copy keeps a field prefix separate from the one it was copied from.
 */
package pt.opensoft.html;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.opensoft.logging.FileHandler;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.InvalidRequest;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.util.Date;

public class HtmlTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void rendersTablesSelectsAndInputs() {
		HtmlRenderer html = new HtmlRenderer();
		html.startTable().startTR().th("NIF").td("align=right", "501413197").endTR().endTable();
		// The last argument marks the selected option, and the expected output shows an empty
		// option placed first.
		html.select("ano", Arrays.asList(new Option("2023", "Ano 2023"), new Option("2024", "Ano 2024")), "2024");
		// reset returns all HTML appended so far, including the table and the select.
		assertEquals("<TABLE border=0>\n<TR>\n<TH>NIF</TH>\n<TD align=right>501413197</TD>\n</TR>\n</TABLE>\n"
				+ "<SELECT name='ano'>\n<OPTION value=''></OPTION>\n<OPTION value='2023'>Ano 2023</OPTION>\n"
				+ "<OPTION value='2024' selected>Ano 2024</OPTION>\n</SELECT>\n", html.reset());

		Input input = new Input("nif", "5014", 9, 9);
		assertEquals("<INPUT name='nif' value='5014' size=9 maxLength=9>", input.renderHtml());
		// A disabled input is not submitted by browsers, so the visible one becomes "m_nif" and a
		// hidden "nif" carries the value.
		input.setEnabled(false);
		assertEquals("<INPUT name='m_nif' value='5014' size=9 maxLength=9 DISABLED><INPUT  type='hidden' name='nif' value='5014'>\n",
				input.renderHtml());
	}

	@Test
	public void repostDataIsAHiddenForm() {
		SimpleRequest req = new SimpleRequest();
		// REQUEST_URI becomes the form action and is not repeated as a hidden field; the other
		// values each become one hidden input.
		req.setValue("REQUEST_URI", "gravar.do");
		req.setValue("nif", "501413197");
		req.setValue("nome", "Ana");
		assertEquals("<form name=\"repost\" action=\"gravar.do\" method=\"POST\">"
				+ "<INPUT  type='hidden' name='nif' value='501413197'>\n<INPUT  type='hidden' name='nome' value='Ana'>\n"
				+ "<input type=submit></form>", new RepostDataRenderer().render(req, "repost", "<input type=submit>"));
		// A null request renders nothing.
		assertEquals("", new RepostDataRenderer().render(null, "repost"));
	}

	@Test
	public void logRendererShowsTheTailOfALogAsATable() throws Exception {
		String prefix = new File(folder.getRoot(), "trx").getPath();
		FileHandler handler = new FileHandler(prefix, false);
		Logger logger = new Logger("APP");
		logger.addHandler(handler);
		// The pushed name appears as its own column in every row logged after it.
		logger.push("GRAVAR");
		// Forty padded lines make the log long enough that a tail read leaves out the early lines
		// while keeping the last ones.
		for (int i = 0; i < 40; i++) {
			logger.info("linha " + i + " ..............................");
		}
		// The number passed here is shown in a right-aligned column before the logger name.
		logger.info(42, "gravou");
		IllegalStateException boom = new IllegalStateException("boom");
		// A fixed one-frame stack trace makes the rendered error text exact.
		boom.setStackTrace(new StackTraceElement[] { new StackTraceElement("pt.Trx", "gravar", "Trx.java", 10) });
		logger.error("falhou", boom);
		handler.close();

		String html = new LogRenderer().renderTail(new File(prefix + "-" + new Date().format() + ".log"), 1);
		assertTrue(html.startsWith("<TABLE border=0 cellpadding=2 cellspacing=1 width=100%>"));
		assertTrue(html.contains("<TH align=left style='background: darkblue; color: white;'>&nbsp;&nbsp;Message</TH>"));
		assertTrue(html.contains("<TD align=center nowrap style='color: blue;'>INFO</TD>"));
		assertTrue(html.contains("<TD align=right nowrap style='color: blue;'>42</TD>\n<TD nowrap style='color: blue;'>APP</TD>\n"
				+ "<TD nowrap style='color: blue;'>GRAVAR</TD>\n"));
		assertTrue(html.contains("<TD style='color: red;'> falhou</TD>"));
		// The trace goes in a PRE cell spanning all seven columns, with the frame joined by a tab.
		assertTrue(html.contains("<TD colspan=7 style='color: red;'><PRE>java.lang.IllegalStateException: boom\tat pt.Trx.gravar(Trx.java:10)</TABLE>\n"));
		assertTrue(html.contains("linha 39 "));
		assertFalse(html.contains("linha 1 "));
	}

	@Test
	public void numericFieldValidatesTheRequestAndGivesItsJavaScript() {
		// Minimum and maximum length are both 9 and the field is required; each warning is built
		// from the label "O NIF".
		NumericFormField nif = new NumericFormField("nif", "O NIF", 9, 9, true);
		SimpleRequest req = new SimpleRequest();
		req.setValue("nif", "501413197");
		assertNull(nif.validateRequest(req));

		req.setValue("nif", "50141319A");
		InvalidRequest invalid = nif.validateRequest(req);
		assertEquals("nif", invalid.getInput());
		assertEquals("O NIF deverá ser numérico", invalid.getWarning());
		req.setValue("nif", "5014");
		assertEquals("O NIF deverá ter pelo menos 9 caracteres", nif.validateRequest(req).getWarning());
		req.remove("nif");
		assertEquals("O NIF é obrigatório", nif.validateRequest(req).getWarning());
		// The four-argument form is not required, so an absent value passes.
		assertNull(new NumericFormField("tel", "Telefone", 9, false).validateRequest(req));

		// The generated code reads the field through the named form and returns false after
		// alerting and focusing it.
		String js = nif.getJSValidationCode("decl");
		assertTrue(js, js.contains("var valor = document.forms['decl'].elements['nif'].value"));
		assertTrue(js, js.contains("if (!/^[0-9]+$/.test(valor)) { alert('O NIF deverá ser numérico'); "
				+ "document.forms['decl'].elements['nif'].focus(); return false; }"));
	}

	@Test
	public void prefixValidatorCopiesKeepTheirOwnPrefix() {
		PrefixFormValidator form = new PrefixFormValidator();
		form.addField(new NumericPrefixFormField("valor", "Valor", 1, 5, true));
		form.setPrefixDesignation("Linha 2: ");
		// The copy is taken before either prefix name is set, yet each keeps its own, so the field
		// list is not shared.
		PrefixFormValidator linha2 = form.newInstance();
		linha2.setPrefixName("l2_");
		form.setPrefixName("l1_");
		assertEquals(Arrays.asList("l1_valor"), form.getFields());
		assertEquals(Arrays.asList("l2_valor"), linha2.getFields());

		SimpleRequest req = new SimpleRequest();
		req.setValue("l2_valor", "-3");
		// "-3" fails the numeric check, and the copy's designation is put in front of the warning.
		InvalidRequest invalid = ((FormField) linha2._fields.get(0)).validateRequest(req);
		assertEquals("l2_valor", invalid.getInput());
		assertEquals("Linha 2: Valor deverá ser numérico", invalid.getWarning());
	}
}
