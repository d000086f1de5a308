/*
 * Catalog item for entity types. Unlike the goods catalog, the display text is the description
 * alone, while the String code is returned as the value; toString reuses that text so lists render
 * it.
 */
package pt.at.simplex130.catalogs;

import pt.opensoft.swing.model.catalogs.ICatalogItem;

/**
 *
 * Class que representa o catalogo Cat_Tipo_Entidade
 */
public class Cat_Tipo_Entidade extends Cat_Tipo_EntidadeBase implements ICatalogItem
{

    /**
     * Constructs a Cat_Tipo_Entidade.
     */
    public Cat_Tipo_Entidade(String codigo, String descricao)
    {
        super(codigo, descricao);
    }

    public String getDescription()
    {
        return super.getDescricao();
    }

    /**
     * Constructs a Cat_Tipo_Entidade.
     */
    public Cat_Tipo_Entidade()
    {
        super();
    }

    public String getValue()
    {
        return super.getCodigo();
    }

    public String toString()
    {
        return getDescription();
    }

}
