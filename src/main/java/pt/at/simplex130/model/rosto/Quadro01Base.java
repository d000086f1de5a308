/*
 * Model for quadro 01 of the rosto annex. It holds the entity NIF, the entity type code, the
 * employee NIF and a consignment benefit option. Each setter stores the new value and then fires a
 * property change under the matching field-name constant, carrying the old and new values. The
 * _LINK constants are dotted paths of annex, quadro and field that address each field.
 */
package pt.at.simplex130.model.rosto;

import pt.opensoft.taxclient.model.QuadroModel;
import pt.opensoft.taxclient.persistence.Catalog;
import pt.opensoft.taxclient.persistence.Type;
import pt.opensoft.taxclient.util.HashCodeUtil;

public class Quadro01Base extends QuadroModel
{
    // Links

    public final static String QUADRO01_LINK = "aRosto.qQuadro01";
    /**
     * Each field link adds "f" before the field name, so NIFENTIDADE_LINK is
     * "aRosto.qQuadro01.fnifEntidade".
     */
    public final static String NIFENTIDADE_LINK = QUADRO01_LINK + ".fnifEntidade";
    public final static String TIPOENTIDADE_LINK = QUADRO01_LINK + ".ftipoEntidade";
    public final static String NIFFUNCIONARIO_LINK = QUADRO01_LINK + ".fnifFuncionario";
    public final static String BENEFICIOCONSIGNACAOOP1_LINK = QUADRO01_LINK + ".fbeneficioConsignacaoOP1";
    /**
     * There is only one beneficioConsignacao field; the OP1 and OP2 links are paired with the
     * string values "1" and "2".
     */
    public final static String BENEFICIOCONSIGNACAOOP1_VALUE = "1";
    public final static String BENEFICIOCONSIGNACAOOP2_LINK = QUADRO01_LINK + ".fbeneficioConsignacaoOP2";
    public final static String BENEFICIOCONSIGNACAOOP2_VALUE = "2";

    // Get/Set Properties

    public final static String NIFENTIDADE = "nifEntidade";
    private Long nifEntidade;

    public final static String TIPOENTIDADE = "tipoEntidade";
    private String tipoEntidade;

    public final static String NIFFUNCIONARIO = "nifFuncionario";
    private Long nifFuncionario;

    public final static String BENEFICIOCONSIGNACAO = "beneficioConsignacao";
    private String beneficioConsignacao;


    @Type(Type.TYPE.CAMPO)
    public Long getNifEntidade()
    {
        return nifEntidade;
    }

    @Type(Type.TYPE.CAMPO)
    public void setNifEntidade(Long nifEntidade)
    {
        Long oldValue = this.nifEntidade;
        this.nifEntidade = nifEntidade;
        // The event fires after the assignment, so a listener that reads the getter already sees
        // the new value.
        firePropertyChange(NIFENTIDADE, oldValue, this.nifEntidade);
    }

    @Type(Type.TYPE.CAMPO)
    @Catalog("Cat_Tipo_Entidade")
    public String getTipoEntidade()
    {
        return tipoEntidade;
    }

    @Type(Type.TYPE.CAMPO)
    public void setTipoEntidade(String tipoEntidade)
    {
        String oldValue = this.tipoEntidade;
        this.tipoEntidade = tipoEntidade;
        firePropertyChange(TIPOENTIDADE, oldValue, this.tipoEntidade);
    }

    @Type(Type.TYPE.CAMPO)
    public Long getNifFuncionario()
    {
        return nifFuncionario;
    }

    @Type(Type.TYPE.CAMPO)
    public void setNifFuncionario(Long nifFuncionario)
    {
        Long oldValue = this.nifFuncionario;
        this.nifFuncionario = nifFuncionario;
        firePropertyChange(NIFFUNCIONARIO, oldValue, this.nifFuncionario);
    }

    @Type(Type.TYPE.CAMPO)
    public String getBeneficioConsignacao()
    {
        return beneficioConsignacao;
    }

    @Type(Type.TYPE.CAMPO)
    public void setBeneficioConsignacao(String beneficioConsignacao)
    {
        String oldValue = this.beneficioConsignacao;
        this.beneficioConsignacao = beneficioConsignacao;
        firePropertyChange(BENEFICIOCONSIGNACAO, oldValue, this.beneficioConsignacao);
    }

    @Override
    public int hashCode()
    {
        // Starts from 23 and folds each field in, in this fixed order, through HashCodeUtil;
        // changing the order changes the resulting hash.
        int result = 23;
        result = HashCodeUtil.hash(result, nifEntidade);
        result = HashCodeUtil.hash(result, tipoEntidade);
        result = HashCodeUtil.hash(result, nifFuncionario);
        result = HashCodeUtil.hash(result, beneficioConsignacao);
        return result;
    }

}
