package pt.opensoft.pdf;

import com.lowagie.text.Cell;
import com.lowagie.text.Chunk;
import com.lowagie.text.Document;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.PageSize;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Phrase;
import com.lowagie.text.Rectangle;
import com.lowagie.text.Table;
import com.lowagie.text.pdf.PdfWriter;

import java.awt.Color;
import java.io.FileNotFoundException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Builds an A4 PDF document with tables written cell by cell
 * (startTable, startCell, field, endCell, endTable).
 * Tables are iText <code>Table</code>s, so cells may have colspan and rowspan;
 * they take iText's default width (80% of the width between the margins, centred),
 * the same as a new <code>PdfPTable</code>.
 */
public abstract class DynamicPDFRenderer {

	private static final float DEFAULT_MARGIN = 10f;
	/**
	 * The leading of a cell line is 1.5 times the first font size: 12pt for this font.
	 */
	private static final Font DEFAULT_FONT = new Font(Font.HELVETICA, 8f);
	private static final float CELL_PADDING = 2f;
	private static final float NEW_LINE_HEIGHT = 10f;
	private static final float EMPTY_SPACE_HEIGHT = 4f;

	private Document _document;

	private float[] _tableWidths;
	private boolean _tableCellsFitPage;
	private List<Cell> _tableCells;

	private Cell _cell;
	private Phrase _cellText;
	private float _cellLeading;

	/**
	 * Constructor. The document is only opened by openDocument().
	 * 
	 * @param stream The stream where the PDF is written
	 * @throws FileNotFoundException
	 * @throws DocumentException
	 */
	protected DynamicPDFRenderer(OutputStream stream) throws FileNotFoundException, DocumentException {
		// The margins are 10pt on every side of an A4 page. setMargins adds to these values.
		this._document = new Document(PageSize.A4, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN, DEFAULT_MARGIN);
		// The writer has to be attached before open so that it receives the document's content.
		PdfWriter.getInstance(this._document, stream);
	}

	/**
	 * Build the PDF document.
	 */
	abstract protected void buildDocument() throws Exception;

	/**
	 * Sets the margins as values, in points, added to the default ones (10pt, as in PDFRenderer).
	 * The sum may be negative: the content is made of tables 80% as wide as the space between the margins,
	 * so with left and right of -50 they still lie 27.5pt inside the edges of the A4 page.
	 * Call it before openDocument().
	 */
	protected void setMargins(float left, float right, float top, float bottom) {
		this._document.setMargins(DEFAULT_MARGIN + left, DEFAULT_MARGIN + right, DEFAULT_MARGIN + top, DEFAULT_MARGIN + bottom);
	}

	/**
	 * Open the document for generation
	 */
	protected void openDocument() {
		this._document.open();
	}

	/**
	 * Closes the document
	 */
	protected void closeDocument() {
		this._document.close();
	}

	/**
	 * New page on PDF document
	 * @throws DocumentException
	 */
	public void newPage() throws DocumentException {
		this._document.newPage();
	}

	/**
	 * Add an element to the document
	 * @param element The element to add
	 */
	public void add(Element element) throws DocumentException {
		this._document.add(element);
	}

	/**
	 * Inside a cell, starts a new line of its text; outside, adds an empty line (10pt) to the document.
	 * @throws DocumentException
	 */
	public void newLine() throws DocumentException {
		// _cell is non-null only between startCell and endCell.
		if (this._cell != null) {
			field("\n", DEFAULT_FONT);
		} else {
			// A single space with a 10pt leading produces a line of that height.
			this._document.add(new Paragraph(NEW_LINE_HEIGHT, " "));
		}
	}

	/**
	 * Adds a small vertical space (4pt) to the document.
	 * @throws DocumentException
	 */
	protected void emptySpace() throws DocumentException {
		// The leading is what sets the 4pt gap; the space is only there to give the paragraph
		// content.
		this._document.add(new Paragraph(EMPTY_SPACE_HEIGHT, " "));
	}

	/**
	 * Starts a table of a single row, whose cells share the width equally (one column for each column they span).
	 */
	public void startTable() {
		startTable(null, false);
	}

	/**
	 * Starts a table
	 * @param widths The relative widths of the columns
	 */
	public void startTable(float[] widths) {
		startTable(widths, false);
	}

	/**
	 * Starts a table
	 * @param widths The relative widths of the columns
	 * @param cellsFitPage If true, a row (but the first) that does not fit in the page goes whole to the next one instead of being split
	 */
	public void startTable(float[] widths, boolean cellsFitPage) {
		// These values stay in effect until the next startTable; endTable reads them.
		this._tableWidths = widths;
		this._tableCellsFitPage = cellsFitPage;
		this._tableCells = new ArrayList<Cell>();
	}

	/**
	 * Adds the table to the document
	 * @throws DocumentException
	 */
	public void endTable() throws DocumentException {
		List<Cell> cells = this._tableCells;
		// The list is cleared before the table is built. Calling endCell before the next
		// startTable then throws NullPointerException.
		this._tableCells = null;
		// A table with no cells adds nothing to the document.
		if (cells.isEmpty()) {
			return;
		}
		int columns = 0;
		// With widths, the number of columns is widths.length and the cells wrap into more rows.
		// Without widths, the colspans are summed so that every cell fits in one row; for example,
		// colspans 2, 1 and 1 give 4 columns.
		if (this._tableWidths != null) {
			columns = this._tableWidths.length;
		} else {
			for (Cell cell : cells) {
				columns += cell.colspan();
			}
		}
		Table table = new Table(columns);
		if (this._tableWidths != null) {
			table.setWidths(this._tableWidths);
		}
		// Only the table border is removed. Cell borders come from startCell.
		table.setBorder(Rectangle.NO_BORDER);
		table.setPadding(CELL_PADDING);
		// An offset of 0 adds no space above the table.
		table.setOffset(0f);
		table.setCellsFitPage(this._tableCellsFitPage);
		for (Cell cell : cells) {
			table.addCell(cell);
		}
		this._document.add(table);
	}

	/**
	 * Starts a cell in the current table
	 * @param colspan The number of columns of the cell
	 * @param rowspan The number of rows of the cell
	 * @param hAlign The horizontal alignment (Element.ALIGN_*)
	 * @param vAlign The vertical alignment (Element.ALIGN_*)
	 * @param border The borders (Rectangle.BOX, Rectangle.NO_BORDER, ...)
	 * @param fitText If true the cell's height fits its text (first line's ascender to last line's descender), otherwise every line takes its leading
	 */
	public void startCell(int colspan, int rowspan, int hAlign, int vAlign, int border, boolean fitText) {
		this._cell = new Cell();
		this._cell.setColspan(colspan);
		this._cell.setRowspan(rowspan);
		this._cell.setHorizontalAlignment(hAlign);
		this._cell.setVerticalAlignment(vAlign);
		this._cell.setBorder(border);
		// The ascender and descender are used together so that the cell fits tightly around its
		// text at both ends.
		this._cell.setUseAscender(fitText);
		this._cell.setUseDescender(fitText);
		this._cellText = null;
		// NaN marks that no leading has been set, so the 1.5 × font size default applies.
		this._cellLeading = Float.NaN;
	}

	/**
	 * Starts a cell in the current table
	 * @param leading The leading of the lines of the cell, as in setLineLeading(float)
	 * @see #startCell(int, int, int, int, int, boolean)
	 */
	public void startCell(int colspan, int rowspan, int hAlign, int vAlign, int border, boolean fitText, float leading) {
		startCell(colspan, rowspan, hAlign, vAlign, border, fitText);
		// This must come after startCell, because startCell resets the leading to NaN.
		setLineLeading(leading);
	}

	/**
	 * Adds the current cell to the current table
	 */
	public void endCell() throws DocumentException {
		// Text that has not been flushed yet is moved into the cell before the cell is stored.
		addCellText();
		this._tableCells.add(this._cell);
		this._cell = null;
	}

	/**
	 * Adds an empty cell, without borders, to the current table
	 */
	public void emptyCell() throws DocumentException {
		startCell(1, 1, Element.ALIGN_LEFT, Element.ALIGN_TOP, Rectangle.NO_BORDER, true);
		endCell();
	}

	/**
	 * Adds a text to the current cell, with the default font (Helvetica 8)
	 */
	public void field(String text) {
		field(text, DEFAULT_FONT);
	}

	/**
	 * Adds a text to the current cell, on the same line as the previous text of the cell
	 */
	public void field(String text, Font font) {
		if (this._cellText == null) {
			// The leading is taken from the first font only; later fonts in the same Phrase do not
			// change it.
			this._cellText = new Phrase(font.leading(1.5f));
		}
		this._cellText.add(new Chunk(text, font));
	}

	/**
	 * Adds an image to the current cell
	 * @throws DocumentException
	 */
	public void field(Image image) throws DocumentException {
		// The pending text is flushed before the image so that the order is kept. Text added after
		// the image starts a new Phrase.
		addCellText();
		this._cell.addElement(image);
	}

	private void addCellText() throws DocumentException {
		if (this._cellText != null) {
			// An explicit leading overrides the default. Because it is applied at flush time, it
			// also reaches text added before setLineLeading was called.
			if (!Float.isNaN(this._cellLeading)) {
				this._cellText.setLeading(this._cellLeading);
			}
			this._cell.addElement(this._cellText);
			this._cellText = null;
		}
	}

	/**
	 * Sets the background color of the current cell
	 */
	public void setCellBGColor(Color color) {
		this._cell.setBackgroundColor(color);
	}

	/**
	 * Sets the leading of the lines of the current cell (by default 1.5 times the size of its first font)
	 */
	public void setLineLeading(float leading) {
		this._cellLeading = leading;
		// This is set on the Phrase at flush time and also on the cell itself.
		this._cell.setLeading(leading);
	}
}
