package pt.opensoft.swing.handlers;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.file.Files;

import org.jdom.Element;

import pt.opensoft.text.Base64Encoder;
import pt.opensoft.taxclient.persistence.ComplexFieldHandler;

/**
 * Grava um ficheiro anexado dentro da declaração: o nome num atributo e o conteúdo em Base64. Ao ler, o ficheiro é
 * escrito numa pasta temporária, com o mesmo nome.
 */
public class EmbeddedFileHandler implements ComplexFieldHandler {

	public static final String NAME_ATTRIBUTE = "nome";

	@Override
	public void write(Object value, Element element) throws IOException {
		FileHandlerModel file = (FileHandlerModel) value;
		element.setAttribute(NAME_ATTRIBUTE, file.getName());
		// The whole file is read into memory and written as one Base64 text.
		element.setText(new Base64Encoder().encode(Files.readAllBytes(new File(file.getPathname()).toPath())));
	}

	@Override
	public Object read(Element element) throws IOException {
		// Each read gets its own temporary directory, so attachments with the same name don't
		// overwrite each other.
		File dir = Files.createTempDirectory("anexos").toFile();
		// This is registered before the file, so on exit the file is deleted first and the emptied
		// directory after it.
		dir.deleteOnExit();
		// Only the last part of the stored name is kept, so the file always lands inside the
		// temporary directory.
		File file = new File(dir, new File(element.getAttributeValue(NAME_ATTRIBUTE)).getName());
		file.deleteOnExit();
		OutputStream out = new FileOutputStream(file);
		try {
			// The MIME decoder ignores line breaks inside the Base64 text.
			out.write(java.util.Base64.getMimeDecoder().decode(element.getTextTrim()));
		} finally {
			out.close();
		}
		return new FileHandlerModel(file.getPath());
	}
}
