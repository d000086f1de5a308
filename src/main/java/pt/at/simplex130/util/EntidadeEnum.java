/*
 * Entity kinds, each with a one-letter code, a description and the array of goods and services
 * allowed for it. Checks such as ValidatorUtil.isBemServTipo scan this array to decide whether a
 * code fits an entity.
 */
package pt.at.simplex130.util;

public enum EntidadeEnum
{
    /**
     * D's list is a subset of C's. D leaves out 105 and 151 to 155, and keeps 156 and 157.
     */
    A("a", "Comunidades Religiosas", new BemServicoEnum[]{BemServicoEnum.BS301, BemServicoEnum.BS302}), B("b", "IPSS",
        new BemServicoEnum[]{BemServicoEnum.BS351, BemServicoEnum.BS352, BemServicoEnum.BS353, BemServicoEnum.BS358}), C("c", "Embaixadas e Organismos Internacionais",
        new BemServicoEnum[]{BemServicoEnum.BS101, BemServicoEnum.BS102, BemServicoEnum.BS103, BemServicoEnum.BS104, BemServicoEnum.BS105, BemServicoEnum.BS106, BemServicoEnum.BS107, BemServicoEnum.BS151, BemServicoEnum.BS152, BemServicoEnum.BS153, BemServicoEnum.BS154, BemServicoEnum.BS155, BemServicoEnum.BS156, BemServicoEnum.BS157}), D("d",
        "Funcionários de Embaixadas e Organismos Internacionais", new BemServicoEnum[]{BemServicoEnum.BS101, BemServicoEnum.BS102, BemServicoEnum.BS103, BemServicoEnum.BS104, BemServicoEnum.BS106, BemServicoEnum.BS107, BemServicoEnum.BS156, BemServicoEnum.BS157});

    private final String codigo;
    private final String descricao;
    private final BemServicoEnum[] bensServicos;

    private EntidadeEnum(final String codigo, final String descricao, final BemServicoEnum[] bensServicos)
    {
        this.codigo = codigo;
        this.descricao = descricao;
        this.bensServicos = bensServicos;
    }

    public String getCodigo()
    {
        return this.codigo;
    }

    public String getDescricao()
    {
        return this.descricao;
    }

    /**
     * Returns the array held by the constant itself, not a copy.
     */
    public BemServicoEnum[] getBensServicos()
    {
        return this.bensServicos;
    }
}
