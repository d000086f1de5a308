/*
 * Checks PDF output with independent readers. Listagem, a PDFRenderer subclass, writes three
 * pages, which are inspected with PDFBox text extraction and iText's PdfReader for page numbers,
 * the watermark and the user password. The last test builds a one-page template PDF in memory and
 * lets PDFTemplateRenderer place values on it at positions given by an XML spec, with a per-field
 * font and color.
 */
package pt.opensoft.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.StringReader;

import org.jdom.input.SAXBuilder;
import org.junit.Test;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

import com.lowagie.text.Document;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Paragraph;
import com.lowagie.text.Watermark;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfWriter;

import pt.opensoft.util.ListHashMap;
import pt.opensoft.util.ListMap;

public class PDFTest {

    /** Uma listagem de três páginas, numeradas e com marca de água. */
    static class Listagem extends PDFRenderer {
        Listagem(OutputStream out, Watermark watermark) throws Exception {
            super(out, true, watermark);
        }

        Listagem(OutputStream out, String userPassword, int permissions) throws Exception {
            super(out, userPassword, permissions);
        }

        protected Document buildDocument() throws Exception {
            for (int i = 1; i <= 3; i++) {
                add(new Paragraph("Linha da pagina " + i));
                newPage();
            }
            return _document;
        }
    }

    /**
     * The document is closed in finally so that PDFBox releases it even when extraction fails.
     */
    private static String text(byte[] pdf) throws Exception {
        PDDocument doc = PDDocument.load(new ByteArrayInputStream(pdf));
        try {
            return new PDFTextStripper().getText(doc);
        } finally {
            doc.close();
        }
    }

    @Test
    public void rendererNumbersItsPagesAndDrawsTheWatermarkOnEach() throws Exception {
        // The 40×40 image is placed as the watermark at position 200, 400.
        Image image = Image.getInstance(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), null);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Listagem listagem = new Listagem(out, new Watermark(image, 200, 400));
        listagem.finalizeDocument();
        listagem.close();

        String text = text(out.toByteArray());
        for (int i = 1; i <= 3; i++) {
            // Each page must carry its paragraph and a "page/total" number, for example "2/3".
            assertTrue(text, text.contains("Linha da pagina " + i) && text.contains(i + "/3"));
        }
        PdfReader reader = new PdfReader(out.toByteArray());
        assertEquals(3, reader.getNumberOfPages());
        for (int i = 1; i <= 3; i++) {
            // ISO8859_1 maps each byte to one char, and " 200 400 cm" is the PDF transform that
            // places the watermark at its coordinates on every page.
            assertTrue(new String(reader.getPageContent(i), "ISO8859_1").contains(" 200 400 cm"));
        }
    }

    @Test
    public void theUserPasswordIsWantedToOpenTheFile() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Listagem listagem = new Listagem(out, "segredo", PdfWriter.AllowPrinting);
        listagem.finalizeDocument();
        listagem.close();

        try {
            new PdfReader(out.toByteArray());
            // PdfReader must throw IOException here. If it opens the file anyway, the test fails.
            fail("opened without the password");
        } catch (IOException e) {
        }
        // With the user password, the same bytes open and show all three pages.
        assertEquals(3, new PdfReader(out.toByteArray(), "segredo".getBytes()).getNumberOfPages());
    }

    @Test
    public void templateRendererWritesTheValuesOfTheSpecOnTheTemplatePage() throws Exception {
        ByteArrayOutputStream model = new ByteArrayOutputStream();
        Document doc = new Document();
        PdfWriter.getInstance(doc, model);
        doc.open();
        doc.add(new Paragraph("Nome:"));
        doc.close();

        PDFTemplate template = new PDFTemplate();
        template.pdfFileCb = model.toByteArray();
        // "nome" and "nif" are on page 1, with nif right-aligned at x 500. "outra" asks for page
        // 2, which the one-page template lacks, and its text must not appear.
        template.pdfSpec = new SAXBuilder().build(new StringReader("<pdf>"
                + "<field name='nome' x='100' y='700'/><field name='nif' x='500' y='700' align='right'/>"
                + "<field name='outra' page='2' x='100' y='600'/></pdf>"));
        ListMap values = new ListHashMap();
        values.put("nome", "Maria Silva");
        // A Long value must come out as its plain digits.
        values.put("nif", Long.valueOf(123456789L));
        values.put("outra", "pagina dois");
        ListMap fonts = new ListHashMap();
        fonts.put("nif", new Font(Font.COURIER, 12, Font.BOLD));
        ListMap colors = new ListHashMap();
        colors.put("nif", Color.RED);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PDFTemplateRenderer renderer = new PDFTemplateRenderer(out);
        renderer.addAndReplacePage(template, values, fonts, colors);
        renderer.render();

        String text = text(out.toByteArray());
        assertTrue(text, text.contains("Nome:") && text.contains("Maria Silva") && text.contains("123456789"));
        assertTrue(text, !text.contains("pagina dois"));
        String content = new String(new PdfReader(out.toByteArray()).getPageContent(1), "ISO8859_1");
        // "1 0 0 rg" is the RGB fill for Color.RED, and "12 Tf" is the 12-point font given for
        // nif.
        assertTrue(content, content.contains("1 0 0 rg") && content.contains("12 Tf"));
    }
}
