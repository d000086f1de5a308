package pt.opensoft.pdf;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.pdf.BaseFont;
import com.lowagie.text.pdf.PdfContentByte;
import com.lowagie.text.pdf.PdfReader;

import java.awt.Color;
import java.io.IOException;
import java.util.Iterator;

import pt.opensoft.util.ListMap;

/**
 * Writes values on a page at the positions given by a specification:
 * <pre>
 * &lt;pdf&gt;
 *   &lt;field name="nif" page="1" x="120" y="700" size="10" align="left"/&gt;
 * &lt;/pdf&gt;
 * </pre>
 * x and y are in points from the bottom left corner of the page; page (1), size (10) and align (left, center,
 * right) may be left out. Helvetica is used unless the field has its own Font; black unless it has its own Color.
 */
public class PDFFiller {

	protected org.jdom.Document _spec = null;

	public PDFFiller(org.jdom.Document spec) {
		this._spec = spec;
	}

	/**
	 * Writes the values of the fields of the given template page.
	 * 
	 * @param directContent Where to write
	 * @param reader The template
	 * @param page The template page
	 * @param values The values, by field name
	 * @param fieldsWithSpecialFont The com.lowagie.text.Font of some fields, by field name (may be null)
	 * @param fieldsWithColor The java.awt.Color of some fields, by field name (may be null)
	 */
	public void replaceAll(PdfContentByte directContent, PdfReader reader, int page, ListMap values, ListMap fieldsWithSpecialFont, ListMap fieldsWithColor)
			throws DocumentException, IOException {
		// A new Helvetica BaseFont is created on every call. Characters are encoded with CP1252.
		BaseFont defaultFont = BaseFont.createFont(BaseFont.HELVETICA, BaseFont.CP1252, BaseFont.NOT_EMBEDDED);
		Iterator fields = _spec.getRootElement().getChildren("field").iterator();
		while (fields.hasNext()) {
			org.jdom.Element field = (org.jdom.Element) fields.next();
			String name = field.getAttributeValue("name");
			Object value = values.get(name);
			// value == null is checked first, so fields without a value never have their page
			// parsed. A non-numeric page throws NumberFormatException.
			if (value == null || Integer.parseInt(field.getAttributeValue("page", "1")) != page) continue;

			BaseFont baseFont = defaultFont;
			// The spec size is used only with the default font.
			float size = Float.parseFloat(field.getAttributeValue("size", "10"));
			Font font = fieldsWithSpecialFont != null ? (Font) fieldsWithSpecialFont.get(name) : null;
			if (font != null) {
				// A special Font replaces both the face and the size; the spec's size attribute is
				// then ignored.
				baseFont = font.getCalculatedBaseFont(false);
				size = font.getCalculatedSize();
			}
			Color color = fieldsWithColor != null ? (Color) fieldsWithColor.get(name) : null;

			directContent.beginText();
			directContent.setFontAndSize(baseFont, size);
			// The fill colour persists across text blocks, so black is set explicitly every time;
			// otherwise a previous field's colour would carry over.
			directContent.setColorFill(color != null ? color : Color.BLACK);
			directContent.showTextAligned(getAlignment(field.getAttributeValue("align")), value.toString(),
					Float.parseFloat(field.getAttributeValue("x")), Float.parseFloat(field.getAttributeValue("y")), 0);
			directContent.endText();
		}
	}

	private int getAlignment(String align) {
		// An absent or unknown align value gives left alignment.
		if ("center".equals(align)) return Element.ALIGN_CENTER;
		if ("right".equals(align)) return Element.ALIGN_RIGHT;
		return Element.ALIGN_LEFT;
	}
}
