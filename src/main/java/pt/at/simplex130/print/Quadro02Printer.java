/*
 * Renders quadro 02 as an eight-column PDF table. The output is a section header, a two-row column
 * header, one numbered row per invoice line, blank numbered rows when there are few lines, and a
 * closing TOTAL row with the two sums. Rows are iText PdfPCell objects added to a PdfPTable.
 * Whenever a page is full, the table goes to the renderer, a new page starts with the page header,
 * declaration info and column header, and a fresh table takes the next rows. Line numbers keep
 * counting across pages.
 */
package pt.at.simplex130.print;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Element;
import com.lowagie.text.Font;
import com.lowagie.text.Phrase;
import com.lowagie.text.pdf.PdfPCell;
import com.lowagie.text.pdf.PdfPTable;

import java.awt.Color;

import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.opensoft.field.EuroField;
import pt.opensoft.pdf.DynamicPDFRenderer;
import pt.opensoft.util.StringUtil;

public class Quadro02Printer {

    private Quadro02 quadro02;
    private Simplex130PDFRenderer render;
    private Simplex130PrinterUtilities printUtils;
    /**
     * Relative widths of the eight columns. In the order cells are added per row, they are: line
     * number, number, date, issuer NIF, type, imported, VAT value and invoice total.
     */
    private static final float[] ROSTO_TABLE_SIZES = new float[]{0.2f, 0.7f, 0.5f, 0.7f, 1.25f, 0.9f, 0.9f, 1.2f};
    /**
     * The first page holds 42 lines and each later page holds 48; the break test in
     * printTableContent applies both limits.
     */
    private static final int PAGE_1_MAX_LINES = 42;
    private static final int MULTIPAGE_MAX_LINES = 48;
    private static final float LINE_HEIGHT = 15.0f;
    private static final Font font4 = new Font(Font.BOLD, 8.0f, Font.BOLD);
    private static final Font font5 = new Font(Font.BOLD, 6.5f, Font.BOLD);
    private static final Font font6 = new Font(Font.BOLD, 6.5f, Font.NORMAL);
    private static final Color quadroColor = new Color(180, 180, 180);

    public Quadro02Printer(Quadro02 quadro02, Simplex130PDFRenderer render, Simplex130PrinterUtilities printUtils) {
        this.quadro02 = quadro02;
        this.render = render;
        this.printUtils = printUtils;
    }

    public void render() throws Exception {
        printUtils.printQuadroHeader(render, "2", "Relação das Faturas e Documentos Equivalentes Anexos ao Pedido");
        printRostoQuadroHeader(render);
        printTableContent(render, quadro02, printUtils);
    }

    private static void printTableContent(Simplex130PDFRenderer renderer, Quadro02 quadro02, Simplex130PrinterUtilities printUtils) throws Exception {
        PdfPTable table = new PdfPTable(ROSTO_TABLE_SIZES);
        int lineNumber = 1;

        for (Quadro02T1_Linha fatura : quadro02.getQuadro02T1()) {
            table.addCell(printLineNumber(lineNumber));
            printLinhaFatura(fatura, table);
            if (lineNumber == PAGE_1_MAX_LINES || (lineNumber > MULTIPAGE_MAX_LINES && (lineNumber - PAGE_1_MAX_LINES) % MULTIPAGE_MAX_LINES == 0)) {
                // The full table has to be added before the page break so that its rows stay on
                // the current page.
                renderer.add(table);
                renderer.addNewPage();
                printUtils.printHeader(renderer);
                // Later pages pass empty strings where the first page passed the participation
                // number.
                printUtils.printDeclarationInfo(renderer, "", "");
                renderer.addNewLine();
                printRostoQuadroHeader(renderer);
                table = new PdfPTable(ROSTO_TABLE_SIZES);
            }
            lineNumber++;
        }
        
        if(lineNumber < PAGE_1_MAX_LINES) {
            Quadro02T1_Linha emptyLine = new Quadro02T1_Linha();
            while(lineNumber <= PAGE_1_MAX_LINES) {
                PdfPCell cell = printLineNumber(lineNumber);
                table.addCell(cell);
                printLinhaFatura(emptyLine, table);
                lineNumber++;
            }
        }

        // The total row goes into whichever table is current, directly after the last invoice or
        // padding row.
        printTotalFaturas(quadro02, table);

        renderer.add(table);
    }

    /**
     * Builds the final row. Five borderless empty cells sit under the first five columns, then a
     * bordered gray TOTAL cell under the imported column, then the VAT sum and the invoice-total
     * sum. A null sum leaves its cell blank.
     */
    private static void printTotalFaturas(Quadro02 quadro02, PdfPTable table) {
        PdfPCell cell = new PdfPCell();
        cell.setMinimumHeight(LINE_HEIGHT);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.NO_BORDER);
        cell.setNoWrap(true);
        cell.setColspan(1);
        table.addCell(cell);
        table.addCell(cell);
        table.addCell(cell);
        table.addCell(cell);
        table.addCell(cell);
        cell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT | PdfPCell.BOTTOM | PdfPCell.LEFT);
        cell.setPhrase(new Phrase("TOTAL", font4));
        cell.setBackgroundColor(quadroColor);
        table.addCell(cell);
        cell.setBackgroundColor(Color.WHITE);
        // Each sum is formatted by passing its long value to EuroField, the same way the line
        // amounts are.
        if (quadro02.getSomaIVA() != null) {
            cell.setPhrase(new Phrase(new EuroField(null, quadro02.getSomaIVA().longValue()).toString(), font5));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } else {
            cell.setPhrase(new Phrase("", font5));
        }
        table.addCell(cell);

        if (quadro02.getSomaValorFatura() != null) {
            cell.setPhrase(new Phrase(new EuroField(null, quadro02.getSomaValorFatura().longValue()).toString(), font5));
            cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        } else {
            cell.setPhrase(new Phrase("", font5));
        }
        table.addCell(cell);
    }

    /**
     * Draws the column header as its own table through the renderer, separate from the PdfPTable
     * of lines. The first row groups Fatura over three columns and Bens/Serviços over two, and the
     * second row names those five columns. It is called once on the first page and again after
     * every page break.
     */
    public static void printRostoQuadroHeader(DynamicPDFRenderer render) throws DocumentException {
        render.startTable(ROSTO_TABLE_SIZES);
        render.startCell(1, 2, 1, 5, 15, true);
        render.field(" ", font4);
        render.endCell();
        render.startCell(3, 1, 1, 5, 15, true);
        render.field("Fatura", font4);
        render.endCell();
        render.startCell(2, 1, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Bens/Serviços", font4);
        render.endCell();
        render.startCell(1, 2, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Valor do IVA", font4);
        render.endCell();
        render.startCell(1, 2, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Valor Total da Fatura", font4);
        render.endCell();
        render.startCell(1, 1, 1, 5, 15, true);
        render.field("Número", font4);
        render.endCell();
        render.startCell(1, 1, 1, 5, 15, true);
        render.field("Data", font4);
        render.endCell();
        render.startCell(1, 1, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Emitente (NIF)", font4);
        render.endCell();
        render.startCell(1, 1, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Tipo", font4);
        render.endCell();
        render.startCell(1, 1, 1, 5, 15, true);
        render.setLineLeading(8.0f);
        render.field("Importados", font4);
        render.endCell();
        render.endTable();
    }

    /**
     * Adds the seven cells that follow the line number, in the column order of ROSTO_TABLE_SIZES.
     * A null value prints as an empty cell. The date is printed as yyyy-MM-dd, the imported flag
     * as Sim or Não, and the two amounts as right-aligned cells from printEuroField.
     */
    private static void printLinhaFatura(Quadro02T1_Linha fatura, PdfPTable table) throws Exception {
        PdfPCell cell = new PdfPCell();
        cell.setMinimumHeight(LINE_HEIGHT);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT | PdfPCell.BOTTOM | PdfPCell.LEFT);
        cell.setNoWrap(true);
        cell.setColspan(1);

        cell.setPhrase(new Phrase(printNullableField(fatura.getNumeroFatura()), font6));
        table.addCell(cell);

        cell.setPhrase(new Phrase(fatura.getDataFatura() != null ? fatura.getDataFatura().format("yyyy-MM-dd") : "", font6));
        table.addCell(cell);

        cell.setPhrase(new Phrase(printNullableField(fatura.getNifFatura()), font6));
        table.addCell(cell);

        cell.setPhrase(new Phrase(printNullableField(fatura.getCodigoBem()), font6));
        table.addCell(cell);

        cell.setPhrase(new Phrase(fatura.getImportado() == null ? "" : fatura.getImportado() ? "Sim" : "Não", font6));
        table.addCell(cell);

        table.addCell(printEuroField(fatura.getValorIVA()));
        table.addCell(printEuroField(fatura.getValorTotalFatura()));
    }

    /**
     * Returns an empty string for null or for a value whose text is empty, and otherwise returns
     * the value's text. For example, 0L prints as 0, not as a blank.
     */
    private static String printNullableField(Object field) {
        if (field == null) {
            return "";
        } else if (StringUtil.isEmpty(String.valueOf(field))) {
            return "";
        } else {
            return String.valueOf(field);
        }
    }

    /**
     * Builds the gray, bold, centered cell that holds the running line number, for both invoice
     * rows and padding rows.
     */
    private static PdfPCell printLineNumber(int numLine) {
        PdfPCell cell = new PdfPCell();
        cell.setMinimumHeight(LINE_HEIGHT);
        cell.setHorizontalAlignment(Element.ALIGN_CENTER);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT | PdfPCell.BOTTOM | PdfPCell.LEFT);
        cell.setNoWrap(true);
        cell.setColspan(1);
        cell.setBackgroundColor(quadroColor);
        cell.setPhrase(new Phrase(String.valueOf(numLine), font5));
        return cell;
    }

    /**
     * Builds a right-aligned amount cell. A null amount gives an empty cell; any other value is
     * passed as a long to EuroField, and its text fills the cell.
     */
    private static PdfPCell printEuroField(Long centims) {
        PdfPCell cell = new PdfPCell();
        cell.setMinimumHeight(LINE_HEIGHT);
        cell.setHorizontalAlignment(Element.ALIGN_RIGHT);
        cell.setVerticalAlignment(Element.ALIGN_MIDDLE);
        cell.setBorder(PdfPCell.TOP | PdfPCell.RIGHT | PdfPCell.BOTTOM | PdfPCell.LEFT);
        cell.setNoWrap(true);
        cell.setColspan(1);

        if (centims == null) {
            cell.setPhrase(new Phrase("", font6));
        } else {
            String rendaAno = new EuroField(null, centims.longValue()).toString();
            cell.setPhrase(new Phrase(rendaAno, font6));
        }
        return cell;
    }
}
