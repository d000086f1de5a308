/*
 * Catalog item for goods or service types. It wraps a numeric code and a description held by the
 * base class and exposes them through ICatalogItem: the code is the value, and the list text is
 * "code - description".
 */
package pt.at.simplex130.catalogs;

import pt.opensoft.swing.model.catalogs.ICatalogItem;

/**
 *
 * Class que representa o catalogo Cat_Tipo_Bem
 */
public class Cat_Tipo_Bem extends Cat_Tipo_BemBase implements ICatalogItem
{

    /**
     * Constructs a Cat_Tipo_Bem.
     */
    public Cat_Tipo_Bem(Long codigo, String descricao)
    {
        super(codigo, descricao);
    }

    public String getDescription()
    {
        // For code 3 and description "Bens" this gives "3 - Bens"; a null code prints as "null".
        return super.getCodigo() + " - " + super.getDescricao();
    }

    /**
     * Constructs a Cat_Tipo_Bem.
     */
    public Cat_Tipo_Bem()
    {
        super();
    }

    public Long getValue()
    {
        return super.getCodigo();
    }

    public String toString()
    {
        return getDescription();
    }

}
