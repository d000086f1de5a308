package pt.opensoft.pdf;

/**
 * A PDF page used as a template: the PDF file's bytes and the JDOM specification of the fields that
 * {@link PDFFiller} writes on it (see there for its form).
 */
public class PDFTemplate {

	/**
	 * Plain public fields: whoever holds the object can replace or change them.
	 */
	public org.jdom.Document pdfSpec;

	public byte[] pdfFileCb;
}
