/*
 * Holder of a String code and a String description for the entity type catalog. The empty
 * constructor leaves both null, so setters annotated as CAMPO fields for persistence fill them
 * later; the two-argument constructor sets both at once.
 */
package pt.at.simplex130.catalogs;

import pt.opensoft.taxclient.persistence.Type;

/**
 *
 * Class representa a entidade Cat_Tipo_Entidade
 */
public class Cat_Tipo_EntidadeBase
{

    private String codigo;
    private String descricao;

    public Cat_Tipo_EntidadeBase()
    {

    }

    public Cat_Tipo_EntidadeBase(String codigo, String descricao)
    {
        this.codigo = codigo;
        this.descricao = descricao;
    }

    public String getCodigo()
    {
        return codigo;
    }

    @Type(Type.TYPE.CAMPO)
    public void setCodigo(String codigo)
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
