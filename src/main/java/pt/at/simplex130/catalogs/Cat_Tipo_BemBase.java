/*
 * Holder of a Long code and a String description for the goods type catalog. It can be filled
 * through the two-argument constructor, or built empty and filled field by field through setters
 * that are marked as CAMPO fields for persistence.
 */
package pt.at.simplex130.catalogs;

import pt.opensoft.taxclient.persistence.Type;

/**
 *
 * Class que representa o catalogo Cat_Tipo_Bem
 */
public class Cat_Tipo_BemBase
{

    private Long codigo;
    private String descricao;

    /**
     * Constructs a Cat_Tipo_BemBase.
     */
    public Cat_Tipo_BemBase()
    {

    }

    public Cat_Tipo_BemBase(Long codigo, String descricao)
    {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public Long getCodigo()
    {
        return codigo;
    }

    @Type(Type.TYPE.CAMPO)
    public void setCodigo(Long codigo)
    {
        this.codigo = codigo;
    }


    public String getDescricao()
    {
        return descricao;
    }

    @Type(Type.TYPE.CAMPO)
    public void setDescricao(String descricao)
    {
        this.descricao = descricao;
    }


}
