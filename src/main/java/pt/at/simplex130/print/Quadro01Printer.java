/*
 * Prints quadro 01 into the shared renderer. It writes the declaration info with the participation
 * number, then a section header, then one table cell holding the NIF, the entity type, an optional
 * employee NIF and the answer about the consignment benefit.
 */
package pt.at.simplex130.print;

import com.lowagie.text.DocumentException;
import com.lowagie.text.Font;

import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.util.ValidatorUtil;
import pt.opensoft.pdf.DynamicPDFRenderer;
import pt.opensoft.util.StringUtil;

public class Quadro01Printer {

    private Quadro01 quadro01;
    private String numParticipacao;
    private Simplex130PDFRenderer render;
    private Simplex130PrinterUtilities printUtils;
    private final static Font font5 = new Font(Font.BOLD, 6.5f, Font.BOLD);
    private final static Font font6 = new Font(Font.BOLD, 6.5f, Font.NORMAL);

    public Quadro01Printer(Quadro01 quadro01, String numParticipacao, Simplex130PDFRenderer render, Simplex130PrinterUtilities printUtils) {
        this.quadro01 = quadro01;
        this.numParticipacao = numParticipacao;
        this.render = render;
        this.printUtils = printUtils;
    }

    /**
     * The declaration info and the quadro header must be written before the table that
     * printRequerenteInfo opens, or they would appear below it.
     */
    public void render() throws Exception {
        printUtils.printDeclarationInfo(render, "", numParticipacao);
        render.addNewLine();

        printUtils.printQuadroHeader(render, "1", "Identificação do Sujeito Passivo ou Representante Legal");
        this.printRequerenteInfo(render, quadro01.getNifEntidade(), quadro01.getTipoEntidade());
    }

    public void printRequerenteInfo(DynamicPDFRenderer render, Long nif, String tipoEntidade) throws DocumentException {
        render.startTable(new float[]{1.0f, 30.0f}, true);
        render.startCell(2, 1, 0, 4, 15, true);
        render.field("NIF do Sujeito Passivo ou Representante Legal: ", font5);
        // A null NIF prints as nine spaces, giving the same width as a NIF padded with zeros to
        // nine digits.
        render.field(nif == null ? "         " : StringUtil.padZeros(String.valueOf(nif), 9), font6);
        render.field("          ", font5);
        render.field("Tipo de Entidade: ", font5);
        // A non-null type is shown by the description that ValidatorUtil.getEntidade returns for
        // it, not by its raw code.
        render.field(tipoEntidade == null ? "         " : ValidatorUtil.getEntidade(tipoEntidade).getDescricao(), font6);
        render.field("          ", font5);
        // The employee NIF is printed only when it is set, and it is printed without padding.
        if (quadro01.getNifFuncionario() != null) {
            render.field("NIF do Funcionário: ", font5);
            render.field(quadro01.getNifFuncionario().toString(), font6);
        }
        render.newLine();
        // Only the exact value "1" prints Sim, and any other non-empty value prints Não. When the
        // answer is empty, two blank lines take the place of the question.
        if (!StringUtil.isEmpty(quadro01.getBeneficioConsignacao())) {
            render.field("Indique se solicitou o benefício da consignação da quota equivalente a 0,5% do IRS liquidado aos sujeitos passivos deste imposto, conforme o n.º 4 do artigo 32 da Lei n.º 16/2001 de 22 de Junho: ", font5);
            if (quadro01.getBeneficioConsignacao().equals("1")) {
                render.field("Sim", font6);
            } else {
                render.field("Não", font6);
            }
        } else {
            render.newLine();
            render.newLine();
        }
        render.endCell();
        render.endTable();
    }
}
