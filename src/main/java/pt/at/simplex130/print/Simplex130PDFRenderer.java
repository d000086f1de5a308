/*
 * Produces the declaration PDF from the model. render sets the margins, opens the document, builds
 * the content and closes the document, in that order, because buildDocument writes into the open
 * document. buildDocument prints the page header and then quadro 01 and quadro 02 from the model's
 * rosto, with a blank line between them. Both quadro printers share one utilities object built
 * from servesAsProof.
 */
package pt.at.simplex130.print;

import com.lowagie.text.DocumentException;

import java.io.FileNotFoundException;
import java.io.OutputStream;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.Quadro02;
import pt.opensoft.pdf.DynamicPDFRenderer;

public class Simplex130PDFRenderer extends DynamicPDFRenderer {

    private static final float LEFT_MARGIN = -50f;
    private static final float RIGHT_MARGIN = -50f;
    private static final float TOP_MARGIN = 0f;
    private static final float BOTTOM_MARGIN = 0f;
    private Simplex130Model model;
    private boolean servesAsProof;
    private String numParticipacao;

    public Simplex130PDFRenderer(OutputStream stream, Simplex130Model model, boolean servesAsProof, String numParticipacao) throws FileNotFoundException, DocumentException {
        super(stream);
        this.model = model;
        this.servesAsProof = servesAsProof;
        this.numParticipacao = numParticipacao;
    }

    protected void buildDocument() throws Exception {
        Simplex130PrinterUtilities printUtils = new Simplex130PrinterUtilities(this.servesAsProof);
        printUtils.printHeader(this);
        this.newLine();

        Quadro01 quadro01 = model.getRosto().getQuadro01();
        Quadro01Printer quadro01Printer = new Quadro01Printer(quadro01, numParticipacao, this, printUtils);
        quadro01Printer.render();

        this.addNewLine();

        Quadro02 quadro02 = model.getRosto().getQuadro02();
        Quadro02Printer quadro02Printer = new Quadro02Printer(quadro02, this, printUtils);
        quadro02Printer.render();


        this.newPage();
    }

    public void render() throws Exception {
        this.setMargins(LEFT_MARGIN, RIGHT_MARGIN, TOP_MARGIN, BOTTOM_MARGIN);
        this.openDocument();
        buildDocument();
        this.closeDocument();
    }

    /**
     * Writes a line break followed by empty space; it is used after the declaration info and
     * between the two quadros.
     */
    public void addNewLine() throws DocumentException {
        this.newLine();
        this.emptySpace();
    }

    /**
     * Public page break that Quadro02Printer calls when its table fills a page.
     */
    public void addNewPage() throws DocumentException {
        this.newPage();
    }
}
