/*
 * A fixed catalogue of goods and service codes. Each entry has a numeric code, a description and
 * an optional type. toString joins code and description, for example "301 - Objectos exclusivos de
 * culto religioso". Constants are not declared in code order; BemServicoEnumComparator sorts them
 * by code.
 */
package pt.at.simplex130.util;

public enum BemServicoEnum
{
    BS301(301, "Objectos exclusivos de culto religioso", BemServicoTipoEnum.TIPO_1),
    /**
     * BS302 and BS351 share the same description but have different codes and types, so look
     * entries up by code, not by text.
     */
    BS302(302, "Bens e serviços relacionados com a construção, manutenção ou conservação de imóveis", BemServicoTipoEnum.TIPO_2),
    BS351(351, "Bens e serviços relacionados com a construção, manutenção ou conservação de imóveis", BemServicoTipoEnum.TIPO_1),
    BS352(352, "Bens do activo imobilizado corpóreo", BemServicoTipoEnum.TIPO_2),
    BS353(353, "Reparação de bens do activo imobilizado corpóreo", BemServicoTipoEnum.TIPO_2),
    BS358(358, "Alimentação e bebidas", BemServicoTipoEnum.TIPO_6),
    /**
     * Entries from here on have a null type, so any lookup that filters by type skips them.
     */
    BS101(101, "Vestuário e calçado", null),
    BS102(102, "Electrodomésticos", null),
    BS103(103, "Móveis", null),
    BS104(104, "Jóias, bijutarias", null),
    BS105(105, "Bens alimentares e bebidas", null),
    BS106(106, "Artigos de escritório", null),
    BS107(107, "Outros bens não especificados", null),
    BS151(151, "Trabalhos imobiliários e materiais", null),
    BS152(152, "Água, gás e electricidade", null),
    BS153(153, "Serviços de alimentação e bebidas", null),
    BS154(154, "Serviços de alojamento", null),
    BS155(155, "Serviços de telefone", null),
    BS156(156, "Reparação ou manutenção de veículos automóveis", null),
    BS157(157, "Outros serviços não especificados", null);

    private final long codigo;
    private final String descricao;
    private final BemServicoTipoEnum tipo;

    private BemServicoEnum(final long codigo, final String descricao, final BemServicoTipoEnum tipo)
    {
        this.codigo = codigo;
        this.descricao = descricao;
        this.tipo = tipo;
    }

    public long getCodigo()
    {
        return this.codigo;
    }

    public String getDescricao()
    {
        return this.descricao;
    }

    public BemServicoTipoEnum getTipo()
    {
        return this.tipo;
    }

    /**
     * Joins code and description with " - ", for example BS358 gives "358 - Alimentação e
     * bebidas".
     */
    public String toString()
    {
        return this.codigo + " - " + this.descricao;
    }

}
