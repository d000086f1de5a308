package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

import pt.opensoft.util.ListMap;

/**
 * This class is responsable for generate all PDF content
 * <br><br>
 * Concrete class of PDFRenderer that customize the file.
 * 
 */
public class PDFTemplateRenderer extends PDFRenderer {
	/**
	 * Constructor
	 * 
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream outputStream) throws FileNotFoundException, DocumentException {
		// Goes through the single-stream base constructor, so page numbers are on and no
		// encryption is set.
		super(outputStream);
	}

	/**
	 * Constructor
	 * 
	 * @param hasPageNumber Set if the file has page numbers
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream outputStream, boolean hasPageNumber) throws FileNotFoundException, DocumentException {
		// Null password with ALLOW_ALL means no encryption.
		super(outputStream, hasPageNumber, null, ALLOW_ALL);
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, String userPassword, int permissions)
			throws FileNotFoundException, DocumentException {
		super(stream, userPassword, permissions);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions)
			throws FileNotFoundException, DocumentException {
		super(stream, hasPageNumber, userPassword, permissions);
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param landscape The PDF page orientation
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape)
			throws FileNotFoundException, DocumentException {
		super(stream, hasPageNumber, userPassword, permissions, landscape);
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param landscape The PDF page orientation
	 * @param margins The margins of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins)
			throws FileNotFoundException, DocumentException {
		super(stream, hasPageNumber, userPassword, permissions, landscape, margins);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param landscape The PDF page orientation
	 * @param header The header of the document
	 * @param footer The footer of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, HeaderFooter header, HeaderFooter footer)
			throws FileNotFoundException, DocumentException {
		super(stream, hasPageNumber, userPassword, permissions, landscape, header, footer);
	}

	/**
	 * Constructor with all parameters
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param landscape The PDF page orientation
	 * @param margins The margins of the document
	 * @param header The header of the document
	 * @param footer The footer of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	public PDFTemplateRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins, HeaderFooter header, HeaderFooter footer)
			throws FileNotFoundException, DocumentException {
		super(stream, hasPageNumber, userPassword, permissions, landscape, margins, header, footer);
	}

	/**
	 * Constructor
	 * 
	 * @param render The PDF file
	 */
	public PDFTemplateRenderer(PDFRenderer render) {
		// This shares the other renderer's document, writer and stream, so pages added here go
		// into that same output.
		super(render);
	}

	/**
	 * This returns null and adds nothing, so finalizeDocument only closes the document. Pages come
	 * from addAndReplacePage and the add methods.
	 */
	@Override
	protected Document buildDocument() throws Exception {
		return null;
	}
	
	public void addAndReplacePage(PDFTemplate pdfTemplate, ListMap values) throws Exception {
		// Passes null for both the special-font map and the colour map.
		addAndReplacePage(pdfTemplate, values, null, null);
	}

	public void addAndReplacePage(PDFTemplate pdfTemplate, ListMap values, ListMap fieldsWithSpecialFont, ListMap fieldsWithColor) throws Exception {
		PdfContentByte directContent = this._writer.getDirectContent();
		org.jdom.Document specTemplate = pdfTemplate.pdfSpec;
		
		// A new reader is created on each call, and only page 1 of the template is used.
		PdfReader _reader = new PdfReader(pdfTemplate.pdfFileCb);

		// The page must be added before filling, so the values are drawn on the new page over the
		// imported template.
		addPage(directContent, _reader, 1);
		PDFFiller _filler = new PDFFiller(specTemplate);
		_filler.replaceAll(directContent, _reader, 1, values, fieldsWithSpecialFont, fieldsWithColor);
	}

	
	/**
	 * This closes the document first, so nothing more can be added afterwards. The stream returned
	 * is the one given at construction.
	 */
	public OutputStream render() throws IOException {
		closeDocument();
		return this._stream;
	}
	
	/**
	 * This override decides the margins of every document from this class. Margins passed to the
	 * constructors are stored in _margins but not used for the page layout, since createDocument
	 * reads this method. A new array is built on each call, so callers cannot change it.
	 */
	@Override
	protected float[] getMargins() {
		return new float[] {3f, 3f, 3f, 3f};
	}
}
