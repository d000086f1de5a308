package pt.at.simplex130.print;

import com.lowagie.text.BadElementException;
import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Image;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;
import java.io.IOException;

import pt.opensoft.pdf.DynamicPDFRenderer;
import pt.opensoft.util.Date;
import pt.opensoft.util.StringUtil;

public class Simplex130PrinterUtilities {
    /**
     * Fonts are static and shared by every instance, so a change here affects all printouts.
     */
    static private final Font fontTitle = new Font(Font.HELVETICA, 12f, Font.BOLD);
    static private final Font fontSubtitle= new Font(Font.HELVETICA, 10f, Font.BOLD);
    private static final Font fontLabel = new Font(Font.HELVETICA, 9f, Font.BOLD);
    private static final Font fontSmall = new Font(Font.HELVETICA, 8f, Font.BOLD);

    static private final Color quadroColor = new Color(180,180,180);

    /**
     * Relative column widths for printDeclarationInfo: the four-entry set is used when a
     * declaration number is given and its cell is printed, the three-entry set when it is not.
     */
    private static final float[] DECLARATION_INFO_SIZES_WITH_NPART = new float[] { 4, 8, 2, 2 };
    private static final float[] DECLARATION_INFO_SIZES_NO_NPART = new float[] { 4, 8, 3 };
  
    /**
     * When false, printHeader writes a notice that the listing does not count as proof.
     */
    private boolean servesAsProof;

    public Simplex130PrinterUtilities(boolean servesAsProof) {
        this.servesAsProof = servesAsProof;
    }

    public void printHeader(DynamicPDFRenderer render) throws DocumentException {
        render.startTable();

        // The cell is opened and closed even when servesAsProof is true, so the header table still
        // gets its one cell and is printed with it empty.
        render.startCell(1, 1, 1, 5, 0, true);
        if (!servesAsProof) {
            render.field("Esta listagem não serve como comprovativo", fontSmall);
        }
        render.endCell();

        render.endTable();
    }

    public void printDeclarationInfo(DynamicPDFRenderer render, String anexo, String numDeclaracao) throws DocumentException, IOException {
        // An empty numDeclaracao selects the three-column widths, and the guard further down then
        // skips the number cell, so the cell count matches the chosen layout.
        render.startTable(StringUtil.isEmpty(numDeclaracao) ? DECLARATION_INFO_SIZES_NO_NPART : DECLARATION_INFO_SIZES_WITH_NPART, true);
        render.startCell(1, 1, 1, 5, 15, true);
        // The logo is read from the classpath on every call and scaled to 70% before it is placed
        // in the first cell.
        Image logo = Image.getInstance(getClass().getResource("/icons/logo_at.png"));
        logo.scalePercent(70);
        render.field(logo);
        render.endCell();

        render.startCell(2, 1, 1, 5, 15, true, 10f);
        render.field("DECLARAÇÃO DE RESTITUIÇÃO DE OUTROS REGIMES IVA", fontTitle);
        // With no anexo, two line breaks take the place of the anexo line, so the title cell keeps
        // the same number of lines either way.
        render.field(StringUtil.isEmpty(anexo) ? "\n\n" : "\n" + anexo + "\n", fontSubtitle);
        render.endCell();
        if (!StringUtil.isEmpty(numDeclaracao)) {
            render.startCell(1, 1, 1, 5, 15, true);
            render.field("N.º Declaração\n", fontSmall);
            render.field(StringUtil.isEmpty(numDeclaracao) ? "____" : numDeclaracao);
            render.endCell();
        }
        render.endTable();
    }

    public void printDeclaranteInfo(DynamicPDFRenderer render, Long nif, Date date) throws DocumentException, BadElementException {
        render.startTable(new float[] { 1, 1, 1, 1 }, true);

        render.startCell(2, 1, 0, 5, 15, true);
        render.setCellBGColor(quadroColor);
        render.field("IDENTIFICAÇÃO DO DECLARANTE");
        render.endCell();

        render.emptyCell();
        render.emptyCell();

        render.startCell(2, 1, 0, 4, 15, true);
        render.field("Declarante ou Gestor de Negócios\n", fontLabel);
        render.endCell();

        render.startCell(1, 2, 1, 5, 15, true);
        render.field("Data de Receção\n", fontLabel);
        // A null date prints a blank day/month/year template to be filled in by hand.
        render.field(date == null ? "\n__ / __ / ____" : date.toString(), fontLabel);
        render.endCell();

        render.startCell(1, 2, 1, 5, 15, true);
        render.field("Funcionário\n\n", fontLabel);
        render.endCell();

        render.startCell(1, 1, 0, 4, 15, true);
        render.field("NIF\n", fontLabel);
        // The NIF goes through StringUtil.padZeros to 9 characters, so a shorter number such as
        // 12345678 is filled out to nine digits; a null NIF leaves the cell blank under its label.
        render.field(nif == null ? "" : StringUtil.padZeros(String.valueOf(nif), 9), fontLabel);
        render.endCell();

        render.startCell(1, 1, 0, 4, 15, true);
        render.field("Assinatura\n", fontLabel);
        render.endCell();

        render.endTable();
    }

    public void printQuadroHeader(DynamicPDFRenderer render, String quadroNumber, String quadroName) throws DocumentException {
        // A 1:30 width ratio gives a narrow cell for the quadro number and a wide cell for its
        // name, both with the grey quadro background.
        render.startTable(new float[] { 1, 30 }, true);

        render.startCell(1, 1, 0, 5, 15, true);
        render.setCellBGColor(quadroColor);
        render.field(quadroNumber, fontSmall);
        render.endCell();

        render.startCell(1, 1, 0, 5, 15, true);
        render.setCellBGColor(quadroColor);
        render.field(quadroName, fontSmall);
        render.endCell();

        render.endTable();
    }

    /**
     * One PdfPCell is re-phrased and added repeatedly, so its centring, no-wrap and border
     * settings apply to every header cell and only the colspan changes. Border 15 is the sum of
     * iText's four side flags, so every side is drawn. The first row is two cells of colspan 3 and
     * the second is six single cells, so the table passed in needs six columns for both rows to
     * line up.
     */
    public PdfPTable printAnexoIQuadroHeader(DynamicPDFRenderer render, PdfPTable table) {
        PdfPCell cell = new PdfPCell();
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(15);
        cell.setNoWrap(true);
        cell.setColspan(3);
        cell.setPhrase(new Phrase("IDENTIFICAÇÃO MATRICIAL DOS PRÉDIOS", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("CONTITULAR", fontSmall));
        table.addCell(cell);

        cell.setColspan(1);

        cell.setPhrase(new Phrase("Freguesia", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Artigo", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Fração ou Parte de Prédio", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("NIF/NIPC", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Quota-Parte", fontSmall));
        table.addCell(cell);
        cell.setPhrase(new Phrase("Tipo", fontSmall));
        table.addCell(cell);

        return table;
    }
}
