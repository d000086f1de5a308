package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.HeaderFooter;
import com.lowagie.text.PageSize;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfImportedPage;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.OutputStream;

/**
 * This class is responsable for generate all PDF content
 * 
 */
public abstract class PDFRenderer {
	
	public static final String EURO_SYMBOL = "\u20ac";
	
	public static final int ALLOW_ALL = 1234567;
	public static final int ALLOW_READ = 16;
	public static final int ALLOW_PRINT = 2052;
	public static final int ALLOW_WRITE = 1320;

	protected static final float[] DEFAULT_MARGINS_SIZE = {10f, 10f, 10f, 10f};

	protected Document _document = null;
	protected OutputStream _stream = null;
	protected PdfWriter _writer = null;
	protected PDFPageNumberEvent _event = null;
	protected boolean _landscape = false;

	protected float[] _margins = DEFAULT_MARGINS_SIZE;

	protected HeaderFooter _header = null;
	protected HeaderFooter _footer = null;
	protected Watermark _watermark = null;

	protected PDFRenderer() {
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream) throws FileNotFoundException, DocumentException {
		this(stream, null, ALLOW_ALL);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber,  null, ALLOW_ALL);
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
	protected PDFRenderer(OutputStream stream, String userPassword, int permissions)
			throws FileNotFoundException, DocumentException {
		this(stream, true, userPassword, permissions);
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
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, false);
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
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, DEFAULT_MARGINS_SIZE);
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
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, margins, null, null);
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
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, HeaderFooter header, HeaderFooter footer)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, DEFAULT_MARGINS_SIZE, header, footer);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, null, ALLOW_ALL, watermark);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber,  null, ALLOW_ALL, watermark);
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, String userPassword, int permissions, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, true, userPassword, permissions, watermark);
	}

	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, false, watermark);
	}
	
	/**
	 * Constructor
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @param landscape The PDF page orientation
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, DEFAULT_MARGINS_SIZE, watermark);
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
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, margins, null, null, watermark);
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
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, HeaderFooter header, HeaderFooter footer, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, DEFAULT_MARGINS_SIZE, header, footer, watermark);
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
	 * @param header The header of the document
	 * @param footer The footer of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins, HeaderFooter header, HeaderFooter footer)
			throws FileNotFoundException, DocumentException {
		this(stream, hasPageNumber, userPassword, permissions, landscape, margins, header, footer, null);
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
	 * @param watermark The watermark of the document
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected PDFRenderer(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions, boolean landscape, float[] margins, HeaderFooter header, HeaderFooter footer, Watermark watermark)
			throws FileNotFoundException, DocumentException {
		this._landscape = landscape;
		this._margins = margins;
		this._header = header;
		this._footer = footer;
		this._watermark = watermark;
		this.init(stream, hasPageNumber, userPassword, permissions);
	}

	/**
	 * Init the document
	 * 
	 * @param stream A stream that contains file information
	 * @param hasPageNumber Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permissions The permissions for the file
	 * @throws FileNotFoundException 
	 * @throws DocumentException 
	 */
	protected void init(OutputStream stream, boolean hasPageNumber, String userPassword, int permissions)
			throws FileNotFoundException, DocumentException {
		setStream(stream);
		createDocument();
		initDocument(hasPageNumber, userPassword, permissions);
		setHeaderFooter(_header, _footer);
		addWatermark(_watermark);
		openDocument();
	}

	/**
	 * Constructor
	 * 
	 * @param render The PDF file
	 */
	protected PDFRenderer(PDFRenderer render) {
		this._document = render._document;
		this._writer = render._writer;
		this._stream = render._stream;
	}

	/**
	 * Build the PDF document.
	 * 
	 * @return the built document
	 */
	abstract protected Document buildDocument() throws Exception;

	/**
	 * Set the stream that the document will be generated in
	 * 
	 * @param outputStream
	 */
	protected void setStream(OutputStream outputStream) {
		this._stream = outputStream;
	}

	/**
	 * Create a new document
	 */
	protected void createDocument() {
		float[] margins = getMargins();
		this._document = new Document(getPageSize(), margins[0], margins[1], margins[2], margins[3]);
	}

	/**
	 * Get the page size and orientation
	 * @return the page size and orientation
	 */
	protected Rectangle getPageSize() {
		return this._landscape ? PageSize.A4.rotate() : PageSize.A4;
	}

	/**
	 * Init the document to be generated with a specific userPassword and permissions
	 * 
	 * @param withPageNumbers Set if the file has page numbers
	 * @param userPassword The password for the file
	 * @param permission The permissions for the file
	 * @throws DocumentException
	 */
	protected void initDocument(boolean withPageNumbers, String userPassword, int permission)
			throws DocumentException {

		this._writer = PdfWriter.getInstance(_document, _stream);
		if (permission != ALLOW_ALL)
			this._writer.setEncryption(false, userPassword, null, permission);
		this._writer.setViewerPreferences(2048);

		if (withPageNumbers) {
			this._event = new PDFPageNumberEvent();
			this._writer.setPageEvent(_event);
		}
	}

	/**
	 * Set the header and footer of all pages if it is defined.
	 * 
	 * @param header The header of the document
	 * @param footer The footer of the document
	 */
	protected void setHeaderFooter(HeaderFooter header, HeaderFooter footer) {
		if (header != null) {
			this._document.setHeader(header);
		}
		if (footer != null) {
			this._document.setFooter(footer);
		}
	}

	/**
	 * Set the watermark of all pages if it is defined.
	 * 
	 * @param watermark The watermark for the document
	 */
	protected void addWatermark(Watermark watermark) {
		if (watermark != null) {
			this._document.add(watermark);
		}
	}

	/**
	 * Open the document for generation
	 */
	protected void openDocument() {
		_document.open();
	}
	
	/**
	 * Closes the document
	 */
	protected void closeDocument() throws IOException {
		if (this._document != null) {
			Document.compress = false;
			this._document.close();
		}
	}

	/**
	 * Builds and closes the document
	 * 
	 * @throws Exception If the generation has some error
	 */
	protected void finalizeDocument() throws Exception {
		buildDocument();
		closeDocument();
	}

	/**
	 * When invoking this method, the file will be closed and the stream cannot be used
	 * 
	 * @throws IOException 
	 */
	public void close() throws IOException  {
		this._stream.close();
	}

	/**
	 * Get the margins of the document
	 * 
	 * @return The margins sizes
	 */
	protected float[] getMargins() {
		return this._margins;
	}

	/**
	 * Renders an existing page to the current location in the document, the page and its resources are copied from a reader associated with this writer.
	 * 
	 * @param reader The Pdf reader
	 * @param currentPage The current page of an existing document
	 * @throws DocumentException
	 */
	public void addPage(PdfReader reader, final int currentPage) throws DocumentException {
		addPage(this._writer.getDirectContent(), reader, currentPage);
	}
	
	/**
	 * Renders an existing page to the current location in the document, the page and its resources are copied from a reader associated with this writer.
	 * 
	 * @param directContent The direct content of the page
	 * @param reader The Pdf reader
	 * @param currentPage The current page of an existing document
	 * @throws DocumentException
	 */
	public void addPage(PdfContentByte directContent, PdfReader reader, final int currentPage) throws DocumentException {
		this._document.setPageSize(reader.getPageSizeWithRotation(currentPage));
		this._document.newPage();
		PdfImportedPage _page = this._writer.getImportedPage(reader, currentPage);

		int rotation = reader.getPageRotation(currentPage);
		if (rotation == 90 || rotation == 270) {
			directContent.addTemplate(_page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(currentPage).height());
		} else {
			directContent.addTemplate(_page, 1f, 0, 0, 1f, 0, 0);
		}
	}
	
	/**
	 * Renders an existing pages to the current location in the document, the page and its resources are copied from a reader associated with this writer.
	 * 
	 * @param reader The Pdf reader
	 * @throws DocumentException
	 */
	public void addPages(PdfReader reader) throws DocumentException {
		addPages(this._writer.getDirectContent(), reader);
	}
	
	/**
	 * Renders an existing pages to the current location in the document, the pages and its resources are copied from a reader associated with this writer.
	 * 
	 * @param directContent The direct content of the page
	 * @param reader The Pdf reader
	 * @throws DocumentException
	 */
	public void addPages(PdfContentByte directContent, final PdfReader reader) throws DocumentException {
		final int numPages = reader.getNumberOfPages();
		int currentPage = 0;
        while(currentPage < numPages) {
	        currentPage ++;
	        this._document.setPageSize(reader.getPageSizeWithRotation(currentPage));
	        this._document.newPage();
	        PdfImportedPage _page = this._writer.getImportedPage(reader, currentPage);
	        
	        int rotation = reader.getPageRotation(currentPage);
	        if (rotation == 90 || rotation == 270) {
	        	directContent.addTemplate(_page, 0, -1f, 1f, 0, 0, reader.getPageSizeWithRotation(currentPage).height());
	        } else {
	        	directContent.addTemplate(_page, 1f, 0, 0, 1f, 0, 0);
	        }
        }
	}
	
	/**
	 * New page on PDF document
	 * @throws DocumentException 
	 */
	public void newPage() throws DocumentException {
		this._document.newPage();
	}

	/**
	 * Sets the page event for this document
	 * @param pageEvent
	 */
	public void setPageEvent(PdfPageEventHelper pageEvent) {
		this._writer.setPageEvent(pageEvent);
	}

	/**
	 * Add an element to the document
	 * @param element The element to add
	 */
	public void add(Element element) throws DocumentException {
		this._document.add(element);
	}
	
	/**
	 * Gets the page number on document
	 */
	public int getNumPages() {
		return this._writer.getPageNumber();
	}
	
	/**
	 * Rotate the page size
	 */
	public void rotatePage() {
		this._document.setPageSize(this._document.getPageSize().rotate());
	}
}
