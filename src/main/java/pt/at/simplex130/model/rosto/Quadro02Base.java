/*
 * Model for quadro 02 of the rosto annex: a table of invoice lines plus two totals, the summed VAT
 * and the summed invoice value. The Formula setters rebuild a total from every table line unless
 * OverwriteBehaviorManager reports that the formula for that field should not run. They then go
 * through the ordinary setter so that a property change fires. Amounts are Longs annotated with
 * two fraction digits.
 */
package pt.at.simplex130.model.rosto;

import ca.odell.glazedlists.BasicEventList;
import ca.odell.glazedlists.EventList;

import pt.opensoft.taxclient.model.QuadroModel;
import pt.opensoft.taxclient.overwriteBehaviour.OverwriteBehaviorManager;
import pt.opensoft.taxclient.persistence.FractionDigits;
import pt.opensoft.taxclient.persistence.Type;
import pt.opensoft.taxclient.util.HashCodeUtil;

public class Quadro02Base extends QuadroModel
{
    // Links

    public final static String QUADRO02_LINK = "aRosto.qQuadro02";
    /**
     * Base link of the table; Quadro02T1_Linha.generateLink builds row and cell links from it.
     */
    public final static String QUADRO02T1_LINK = QUADRO02_LINK + ".tquadro02T1";

    public final static String SOMAIVA_LINK = QUADRO02_LINK + ".fsomaIVA";
    public final static String SOMAVALORFATURA_LINK = QUADRO02_LINK + ".fsomaValorFatura";

    // Get/Set Properties

    private EventList<Quadro02T1_Linha> quadro02T1 = new BasicEventList<Quadro02T1_Linha>();

    public final static String SOMAIVA = "somaIVA";
    private Long somaIVA;

    public final static String SOMAVALORFATURA = "somaValorFatura";
    private Long somaValorFatura;


    @Type(Type.TYPE.TABELA)
    public EventList<Quadro02T1_Linha> getQuadro02T1()
    {
        return quadro02T1;
    }

    @Type(Type.TYPE.TABELA)
    public void setQuadro02T1(EventList<Quadro02T1_Linha> quadro02T1)
    {
        // Replaces the list reference without firing a property change, unlike the field setters.
        this.quadro02T1 = quadro02T1;
    }

    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public Long getSomaIVA()
    {
        return somaIVA;
    }

    /**
     * The value argument is not used; the total is always rebuilt from the table lines.
     */
    public void setSomaIVAFormula(Long value)
    {
        // When the manager reports that the "somaIVA" formula should not run, the stored total is
        // left unchanged.
        if(!OverwriteBehaviorManager.getInstance().isToDoFormula("somaIVA")) {
            return;
        }

        long newValue = 0;
        long temporaryValue0 = 0;
        for(int i = 0; i < this.getQuadro02T1().size(); i++) {
            // Null VAT values count as zero: lines with 1000, null and 250 give 1250, shown as
            // 12.50 with two fraction digits.
            temporaryValue0 += this.getQuadro02T1().get(i).getValorIVA() == null ? 0 : this.getQuadro02T1().get(i).getValorIVA();
        }
        newValue += temporaryValue0;
        // Going through setSomaIVA fires the change event; the sum is a primitive long, so it
        // wraps around on overflow.
        setSomaIVA(newValue);
    }

    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public void setSomaIVA(Long somaIVA)
    {
        Long oldValue = this.somaIVA;
        this.somaIVA = somaIVA;
        firePropertyChange(SOMAIVA, oldValue, this.somaIVA);
    }

    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public Long getSomaValorFatura()
    {
        return somaValorFatura;
    }

    public void setSomaValorFaturaFormula(Long value)
    {
        // Gated the same way as the VAT total, under the key "somaValorFatura".
        if(!OverwriteBehaviorManager.getInstance().isToDoFormula("somaValorFatura")) {
            return;
        }

        long newValue = 0;
        long temporaryValue0 = 0;
        for(int i = 0; i < this.getQuadro02T1().size(); i++) {
            // Null invoice totals also count as zero when summed.
            temporaryValue0 += this.getQuadro02T1().get(i).getValorTotalFatura() == null ? 0 : this.getQuadro02T1().get(i).getValorTotalFatura();
        }
        newValue += temporaryValue0;
        setSomaValorFatura(newValue);
    }

    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public void setSomaValorFatura(Long somaValorFatura)
    {
        Long oldValue = this.somaValorFatura;
        this.somaValorFatura = somaValorFatura;
        firePropertyChange(SOMAVALORFATURA, oldValue, this.somaValorFatura);
    }

    @Override
    public int hashCode()
    {
        // Starts from 23 and folds in the table, then both totals, in that order.
        int result = 23;
        result = HashCodeUtil.hash(result, quadro02T1);
        result = HashCodeUtil.hash(result, somaIVA);
        result = HashCodeUtil.hash(result, somaValorFatura);
        return result;
    }

}
