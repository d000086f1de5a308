/*
 * Wraps Spring mock servlet requests in HttpRequest to check how parameters, values set later,
 * multi-valued and split parameters, checkboxes and dates are read. It also checks how the session
 * tracks the servlet session, including replacement after invalidation. SimpleRequest name=value
 * parsing and multipart uploads through FileUpload, stored in a temporary folder with a size
 * limit, are covered as well.
 */
package pt.opensoft.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;

import org.apache.commons.fileupload.DefaultFileItem;
import org.apache.commons.fileupload.FileUploadException;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpSession;

import pt.opensoft.logging.Logger;
import pt.opensoft.msg.Request;
import pt.opensoft.msg.Session;
import pt.opensoft.msg.SimpleRequest;
import pt.opensoft.util.DateTime;

public class HttpRequestTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void setValueWinsOverParametersAndBlankReadsAsNull() {
		MockHttpServletRequest servlet = new MockHttpServletRequest("POST", "/app/trx");
		servlet.addParameter("nif", "501413197");
		servlet.addParameter("nome", "   ");
		servlet.addParameter("anos", new String[] { "2023", "2024" });
		servlet.addParameter("linhas", "a;;b+c");
		servlet.addParameter("aceito", "on");
		servlet.addParameter("data", "2024-02-29");
		servlet.addParameter("vazia", Request.EMPTY_DATE);
		HttpRequest req = new HttpRequest(servlet);

		assertEquals("501413197", req.getString("nif"));
		// A value set on the request takes precedence over the servlet parameter of the same name.
		req.setValue("nif", "999");
		req.setValue("passo", "2");
		assertEquals("999", req.getString("nif"));
		// A parameter made only of spaces reads as null.
		assertNull(req.getValue("nome"));
		assertEquals(2, req.getIntValue("passo", -1));
		// Seven servlet parameters plus "passo" give 8; "nif" was already a parameter and is
		// counted once.
		assertEquals(8, req.getNames().size());
		assertEquals(Arrays.asList("2023", "2024"), req.getSelectedValues("anos"));
		// ";" separates items and "+" separates groups, so "a;;b+c" gives [[a, "", b], [c]],
		// keeping the empty item.
		assertEquals(Arrays.asList(Arrays.asList("a", "", "b"), Arrays.asList("c")), req.getValues("linhas"));
		assertTrue(req.getCheckBoxValue("aceito"));
		assertFalse(req.getCheckBoxValue("outro"));
		assertTrue(req.isPost());

		DateTime data = req.getDate("data");
		assertEquals(2024, data.getYear());
		assertEquals(29, data.getDay());
		DateTime omissao = new DateTime();
		assertEquals(omissao, req.getDate("vazia", omissao));
	}

	@Test
	public void sessionIsTheServletSessionAndIsRenewedWhenInvalidated() {
		MockHttpServletRequest servlet = new MockHttpServletRequest();
		HttpRequest req = new HttpRequest(servlet);
		// Before the servlet has a session, a wrapper is still returned, reporting itself not
		// valid.
		assertFalse(((HttpSession) req.getSession(false)).isValid());

		servlet.setSession(new MockHttpSession() {
			public long getCreationTime() { // como num contentor, a sessão invalidada recusa-o
				if (isInvalid()) {
					throw new IllegalStateException("invalidada");
				}
				return super.getCreationTime();
			}
		});
		Session session = req.getSession();
		session.setValue("user", "ana");
		assertEquals("ana", servlet.getSession().getAttribute("user"));
		assertEquals("ana", req.getHttpSession().remove("user"));
		assertNull(servlet.getSession().getAttribute("user"));

		servlet.getSession().invalidate();
		assertFalse(((HttpSession) session).isValid());
		servlet.setSession(null); // o contentor esquece a sessão invalidada
		// Once the servlet drops the invalidated session, getHttpSession gives a new valid one
		// without the old values.
		assertTrue(req.getHttpSession().isValid());
		assertNull(req.getSession().getValue("user"));
	}

	@Test
	public void simpleRequestParsesNameValuePairs() {
		SimpleRequest req = new SimpleRequest("Repost");
		// A pair whose value is "null" is dropped, and spaces inside a value are kept.
		req.parseNameValue("a=1;b=null;c=x y", ";");
		assertEquals(Arrays.asList("a", "c"), req.getNames());
		assertEquals("Repost [a=1, c=x y]", req.toString());
	}

	@Test
	public void multipartUploadIsReadThroughFileUpload() throws Exception {
		String tempDir = folder.getRoot().getPath();
		HttpRequest req = new HttpRequest(multipart("<declaracao>1234567890</declaracao>"));
		assertTrue(req.isUploadRequest());

		// 64 KiB is the size limit; the single file part is taken from the body and the text field
		// is left out of the file list.
		FileUpload upload = req.getFileUpload(Logger.getDefault(), tempDir, 64 * 1024, 8);
		List files = upload.getFileList();
		assertEquals(1, files.size());
		DefaultFileItem item = (DefaultFileItem) files.get(0);
		assertEquals("decl.xml", item.getName());
		assertEquals("<declaracao>1234567890</declaracao>", item.getString());
		// The item is written to the temporary folder rather than kept in memory.
		assertFalse(item.isInMemory());
		assertEquals(folder.getRoot(), item.getStoreLocation().getParentFile());
		item.delete();

		try {
			// The whole multipart body, boundaries included, is larger than 100 bytes, so parsing
			// fails.
			new HttpRequest(multipart("<declaracao/>")).getFileUpload(Logger.getDefault(), tempDir, 100, 8);
			fail("acima do tamanho máximo");
		} catch (FileUploadException e) {
			// esperado
		}
		// A request that is not multipart yields null instead of an exception.
		assertNull(new HttpRequest(new MockHttpServletRequest("POST", "/")).getFileUpload(Logger.getDefault(),
				tempDir, 100, 8));
	}

	private static MockHttpServletRequest multipart(String xml) throws Exception {
		String b = "----fronteira12";
		// One text field and one file part, with CRLF line ends and a final boundary ending in
		// "--", as multipart/form-data requires.
		String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"descricao\"\r\n\r\nDeclaração\r\n"
				+ "--" + b + "\r\nContent-Disposition: form-data; name=\"ficheiro\"; filename=\"decl.xml\"\r\n"
				+ "Content-Type: text/xml\r\n\r\n" + xml + "\r\n--" + b + "--\r\n";
		MockHttpServletRequest servlet = new MockHttpServletRequest("POST", "/upload");
		servlet.setContentType("multipart/form-data; boundary=" + b);
		servlet.setContent(body.getBytes("ISO-8859-1"));
		return servlet;
	}
}
