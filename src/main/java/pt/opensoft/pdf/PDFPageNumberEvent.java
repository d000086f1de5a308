/*
 * Writes "page/" at the bottom centre of each page and places one shared template right after it;
 * the template stays empty until the document closes, when the total page count is written into
 * it, so every page shows the final total. onOpenDocument must run first, because it creates the
 * font and the template that the other two callbacks use.
 */
package pt.opensoft.pdf;

import com.lowagie.text.Document;
import com.lowagie.text.ExceptionConverter;
import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfPageEventHelper;
import com.lowagie.text.pdf.PdfTemplate;
import com.lowagie.text.pdf.PdfWriter;

/**
 * Writes "page/total" at the bottom centre of every page; the total is filled in when the document closes.
 */
public class PDFPageNumberEvent extends PdfPageEventHelper {

	protected static final float FONT_SIZE = 8f;

	protected BaseFont _font = null;
	protected PdfTemplate _total = null;

	public void onOpenDocument(PdfWriter writer, Document document) {
		try {
			_font = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		} catch (Exception e) {
			throw new ExceptionConverter(e);
		}
		// The template is 50pt wide and 16pt high (2 × 8pt), room enough for the digits of the
		// total.
		_total = writer.getDirectContent().createTemplate(50, 2 * FONT_SIZE);
	}

	public void onEndPage(PdfWriter writer, Document document) {
		Rectangle page = document.getPageSize();
		String text = writer.getPageNumber() + "/";
		float x = (page.left() + page.right()) / 2;
		float y = page.bottom() + 2 * FONT_SIZE;

		PdfContentByte cb = writer.getDirectContent();
		cb.beginText();
		cb.setFontAndSize(_font, FONT_SIZE);
		cb.setTextMatrix(x, y);
		cb.showText(text);
		cb.endText();
		// The template's x is shifted by the width of "page/" in this font, so the total follows
		// the slash directly.
		cb.addTemplate(_total, x + _font.getWidthPoint(text, FONT_SIZE), y);
	}

	public void onCloseDocument(PdfWriter writer, Document document) {
		_total.beginText();
		_total.setFontAndSize(_font, FONT_SIZE);
		_total.setTextMatrix(0, 0);
		// At close the writer's page number is already one past the last page, hence the minus
		// one.
		_total.showText(String.valueOf(writer.getPageNumber() - 1));
		_total.endText();
	}
}
