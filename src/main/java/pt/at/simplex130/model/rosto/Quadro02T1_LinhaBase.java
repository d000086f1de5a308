/*
 * Holds one row of the quadro 02 invoice table as a bindable bean with eight nullable properties:
 * numeroFatura, dataFatura, nifFatura, codigoBem, importado, valorIVA, valorTotalFatura and
 * ficheiro. Each setter stores the new value and then reports the old and new values to listeners
 * registered on the jgoodies Model. The Property enum and the string constants give each property
 * the bean name used in those events, and the _LINK constants give each one a dotted path.
 * hashCode is computed from all eight values.
 */
package pt.at.simplex130.model.rosto;

import com.jgoodies.binding.beans.Model;

import pt.opensoft.swing.handlers.FieldHandlerModel;
import pt.opensoft.taxclient.persistence.Catalog;
import pt.opensoft.taxclient.persistence.ComplexField;
import pt.opensoft.taxclient.persistence.FractionDigits;
import pt.opensoft.taxclient.persistence.Type;
import pt.opensoft.taxclient.util.HashCodeUtil;
import pt.opensoft.util.Date;

public class Quadro02T1_LinhaBase extends Model {

    /**
     * Pairs each property with its bean name and an index. Indexes run from 2 for NUMEROFATURA to
     * 9 for FICHEIRO in declaration order, so getIndex() always equals ordinal() + 2.
     */
    public static enum Property {

        NUMEROFATURA("numeroFatura", 2), //NUMERO
        DATAFATURA("dataFatura", 3), //DATA
        NIFFATURA("nifFatura", 4), //NIF EMITENTE
        CODIGOBEM("codigoBem", 5), //CODIGO
        IMPORTADO("importado", 6), //IMPORTADOS
        VALORIVA("valorIVA", 7), //VALOR IVA
        VALORTOTALFATURA("valorTotalFatura", 8), //VALOR TOTAL FATURA
        FICHEIRO("ficheiro", 9);
        private final String name;
        private final int index;

        Property(String name, int index) {
            this.name = name;
            this.index = index;
        }

        public String getName() {
            return name;
        }

        public int getIndex() {
            return index;
        }
    };
    /**
     * Each property has two constants. The _LINK path is the aRosto.qQuadro02.f prefix followed by
     * the property name. The plain constant holds the name passed to firePropertyChange, which
     * matches the Property enum name for the same field.
     */
    public static final String NUMEROFATURA_LINK = "aRosto.qQuadro02.fnumeroFatura";
    public static final String NUMEROFATURA = "numeroFatura";
    private String numeroFatura;
    public static final String DATAFATURA_LINK = "aRosto.qQuadro02.fdataFatura";
    public static final String DATAFATURA = "dataFatura";
    private Date dataFatura;
    public static final String NIFFATURA_LINK = "aRosto.qQuadro02.fnifFatura";
    public static final String NIFFATURA = "nifFatura";
    private Long nifFatura;
    public static final String CODIGOBEM_LINK = "aRosto.qQuadro02.fcodigoBem";
    public static final String CODIGOBEM = "codigoBem";
    private Long codigoBem;
    public static final String IMPORTADO_LINK = "aRosto.qQuadro02.fimportado";
    public static final String IMPORTADO = "importado";
    private Boolean importado;
    public static final String VALORIVA_LINK = "aRosto.qQuadro02.fvalorIVA";
    public static final String VALORIVA = "valorIVA";
    private Long valorIVA;
    public static final String VALORTOTALFATURA_LINK = "aRosto.qQuadro02.fvalorTotalFatura";
    public static final String VALORTOTALFATURA = "valorTotalFatura";
    private Long valorTotalFatura;
    public static final String FICHEIRO_LINK = "aRosto.qQuadro02.fficheiro";
    public static final String FICHEIRO = "ficheiro";
    /**
     * Unlike the other seven values, this property is declared on its accessors as a complex field
     * handled by EmbeddedFileHandler.
     */
    private FieldHandlerModel ficheiro;

    public Quadro02T1_LinhaBase(String numeroFatura, Date dataFatura, Long nifFatura, Long codigoBem, Boolean importado, Long valorIVA, Long valorTotalFatura, FieldHandlerModel ficheiro) {
        this.numeroFatura = numeroFatura;
        this.dataFatura = dataFatura;
        this.nifFatura = nifFatura;
        this.codigoBem = codigoBem;
        this.importado = importado;
        this.valorIVA = valorIVA;
        this.valorTotalFatura = valorTotalFatura;
        this.ficheiro = ficheiro;
    }

    /**
     * Leaves every property null, so each getter returns null until its setter is called.
     */
    public Quadro02T1_LinhaBase() {
        this.numeroFatura = null;
        this.dataFatura = null;
        this.nifFatura = null;
        this.codigoBem = null;
        this.importado = null;
        this.valorIVA = null;
        this.valorTotalFatura = null;
        this.ficheiro = null;
    }
    @Type(Type.TYPE.CAMPO)
    public String getNumeroFatura() {
        return numeroFatura;
    }
    @Type(Type.TYPE.CAMPO)
    public void setNumeroFatura(String numeroFatura) {
        String oldValue = this.numeroFatura;
        this.numeroFatura = numeroFatura;
        firePropertyChange(NUMEROFATURA, oldValue, this.numeroFatura);
    }
    @Type(Type.TYPE.CAMPO)
    public Date getDataFatura() {
        return dataFatura;
    }
    @Type(Type.TYPE.CAMPO)
    public void setDataFatura(Date dataFatura) {
        Date oldValue = this.dataFatura;
        this.dataFatura = dataFatura;
        firePropertyChange(DATAFATURA, oldValue, this.dataFatura);
    }
    @Type(Type.TYPE.CAMPO)
    public Long getNifFatura() {
        return nifFatura;
    }
    @Type(Type.TYPE.CAMPO)
    public void setNifFatura(Long nifFatura) {
        Long oldValue = this.nifFatura;
        this.nifFatura = nifFatura;
        firePropertyChange(NIFFATURA, oldValue, this.nifFatura);
    }
    @Type(Type.TYPE.CAMPO)
    @Catalog("Cat_Tipo_Bem")
    public Long getCodigoBem() {
        return codigoBem;
    }
    @Type(Type.TYPE.CAMPO)
    public void setCodigoBem(Long codigoBem) {
        Long oldValue = this.codigoBem;
        this.codigoBem = codigoBem;
        firePropertyChange(CODIGOBEM, oldValue, this.codigoBem);
    }
    @Type(Type.TYPE.CAMPO)
    public Boolean getImportado() {
        return importado;
    }
    @Type(Type.TYPE.CAMPO)
    public void setImportado(Boolean importado) {
        Boolean oldValue = this.importado;
        this.importado = importado;
        firePropertyChange(IMPORTADO, oldValue, this.importado);
    }
    /**
     * valorIVA and valorTotalFatura are Long values marked with two fraction digits on both getter
     * and setter. The quadro 02 printer turns such amounts into text through EuroField.
     */
    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public Long getValorIVA() {
        return valorIVA;
    }
    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public void setValorIVA(Long valorIVA) {
        Long oldValue = this.valorIVA;
        this.valorIVA = valorIVA;
        firePropertyChange(VALORIVA, oldValue, this.valorIVA);
    }
    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public Long getValorTotalFatura() {
        return valorTotalFatura;
    }
    @Type(Type.TYPE.CAMPO)
    @FractionDigits(2)
    public void setValorTotalFatura(Long valorTotalFatura) {
        Long oldValue = this.valorTotalFatura;
        this.valorTotalFatura = valorTotalFatura;
        firePropertyChange(VALORTOTALFATURA, oldValue, this.valorTotalFatura);
    }
    @Type(Type.TYPE.CAMPO)
    @ComplexField("pt.opensoft.swing.handlers.EmbeddedFileHandler")
    public FieldHandlerModel getFicheiro() {
        return ficheiro;
    }
    @Type(Type.TYPE.CAMPO)
    @ComplexField("pt.opensoft.swing.handlers.EmbeddedFileHandler")
    public void setFicheiro(FieldHandlerModel ficheiro) {
        FieldHandlerModel oldValue = this.ficheiro;
        this.ficheiro = ficheiro;
        firePropertyChange(FICHEIRO, oldValue, this.ficheiro);
    }

    /**
     * Folds all eight fields into a running value seeded with 23, in declaration order. Reordering
     * these calls changes every hash. Because each setter changes a folded field, the hash code
     * changes whenever any property does.
     */
    @Override
    public int hashCode() {
        int result = 23;
        result = HashCodeUtil.hash(result, this.numeroFatura);
        result = HashCodeUtil.hash(result, this.dataFatura);
        result = HashCodeUtil.hash(result, this.nifFatura);
        result = HashCodeUtil.hash(result, this.codigoBem);
        result = HashCodeUtil.hash(result, this.importado);
        result = HashCodeUtil.hash(result, this.valorIVA);
        result = HashCodeUtil.hash(result, this.valorTotalFatura);
        result = HashCodeUtil.hash(result, this.ficheiro);

        return result;
    }
}
