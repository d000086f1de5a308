/*
 * Tests Uploader by building a multipart POST by hand, letting FileUpload parse it into a
 * temporary folder, and then handing that FileUpload to an Uploader with a repository folder. The
 * first upload is a zip, which is stored as the xml entry inside it. The second upload has an
 * extension that is not in the allowed list, so it throws ValidateException and adds nothing to
 * the repository.
 */
package pt.opensoft.trx;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.springframework.mock.web.MockHttpServletRequest;

import pt.opensoft.http.FileUpload;
import pt.opensoft.logging.Logger;
import pt.opensoft.msg.ValidateException;

public class UploaderTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/** An upload of one file, read by FileUpload from a multipart request. */
	private FileUpload upload(String fileName, byte[] content) throws Exception {
		// Boundary of the multipart body: each part opens with "--" plus this value, and the
		// closing delimiter adds a trailing "--".
		String b = "----fronteira15";
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		// ISO-8859-1 turns each header character into exactly one byte, so the headers reach the
		// parser byte for byte.
		body.write(("--" + b + "\r\nContent-Disposition: form-data; name=\"ficheiro\"; filename=\"" + fileName
				+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("ISO-8859-1"));
		body.write(content);
		body.write(("\r\n--" + b + "--\r\n").getBytes("ISO-8859-1"));
		MockHttpServletRequest servlet = new MockHttpServletRequest("POST", "/upload");
		servlet.setContentType("multipart/form-data; boundary=" + b);
		servlet.setContent(body.toByteArray());
		// folder.newFolder() makes a new, uniquely named folder, so each upload gets its own work
		// space.
		FileUpload fileUpload = new FileUpload(Logger.getDefault(), -1, 1024, folder.newFolder());
		fileUpload.uploadWithException(servlet);
		return fileUpload;
	}

	@Test
	public void zipIsStoredAsItsXmlAndOtherExtensionsAreRefused() throws Exception {
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		ZipOutputStream out = new ZipOutputStream(zip);
		out.putNextEntry(new ZipEntry("decl.xml"));
		out.write("<declaracao/>".getBytes("UTF-8"));
		out.close();
		File repo = folder.newFolder("repo");

		// The file name carries a Windows path, and getOriginalFileName is expected to keep only
		// "decl.zip".
		Uploader uploader = new Uploader(upload("C:\\dados\\decl.zip", zip.toByteArray()), repo.getPath());
		uploader.setPossibleExtensions("XML,zip");
		uploader.upload();
		assertEquals("decl.zip", uploader.getOriginalFileName());
		assertEquals(repo, uploader.getUploadedFile().getParentFile());
		// The stored name starts with the zip entry's name followed by a dot, so the stored file
		// is named after the extracted entry plus a suffix.
		assertTrue(uploader.getUploadedFile().getName().startsWith("decl.xml."));
		assertEquals("<declaracao/>", new String(Files.readAllBytes(uploader.getUploadedFile().toPath()), "UTF-8"));

		uploader = new Uploader(upload("decl.txt", "texto".getBytes()), repo.getPath());
		uploader.setPossibleExtensions("xml,zip");
		try {
			uploader.upload();
			fail("txt is not allowed");
		} catch (ValidateException e) {
			assertEquals("A extensão txt é inválida!", e.getMessage());
		}
		// The repository still holds only the xml from the first upload, so the refused upload
		// wrote nothing there.
		assertEquals(1, repo.list().length);
	}
}
