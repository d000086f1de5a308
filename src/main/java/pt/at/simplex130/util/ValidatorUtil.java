package pt.at.simplex130.util;

import java.util.ArrayList;
import java.util.List;

/**
 * Static lookups over BemServicoEnum and EntidadeEnum, done as linear scans of values().
 */
public class ValidatorUtil
{
    
    private static final String TEXT_SEPARATOR = ", ";
    
    /**
     * Verifica se o codigo passado por parametro é do tipo de entidade igual ao codigo da entidade.
     * 
     * @param entidade Codigo da entidade
     * @param entidadeEnum ENUM da entidade
     * 
     * @return Retorna se o codigo passado é do tipo de entidade igual ao codigo da entidade do ENUM
     */
    public static boolean isTipo(final String entidade, final EntidadeEnum entidadeEnum)
    {
        // entidadeEnum must not be null. A null entidade gives false.
        return entidadeEnum.getCodigo().equals(entidade);
    }

    /**
     * Verifica se o codigo passado por parametro é um bem igual ao codigo do tipo de bem da entidade.
     * 
     * @param codigo Codigo da bem
     * @param entidadeEnum ENUM da entidade
     * 
     * @return Retorna se o codigo passado é um bem igual ao codigo do tipo de bem da entidade.
     */
    public static boolean isBemServTipo(final long codigo, final EntidadeEnum entidadeEnum)
    {
        boolean result = false;
        
        // True only if the code is in the entity's list, e.g. 105 is true for C and false for D.
        for (final BemServicoEnum bemServ : entidadeEnum.getBensServicos())
        {
            if (codigo == bemServ.getCodigo())
            {
                result = true;
                break;
            }
        }
        return result;
    }
    
    
    /**
     * Verifica se o codigo passado por parametro é um código de bem existente.
     * 
     * @param codigo Codigo da bem
     * 
     * @return Retorna se o codigo passado é um codigo de bem existente.
     */
    public static boolean codBemServExistente(final long codigo)
    {
        boolean result = false;
        
        // True for any declared code, whatever the entity.
        for (final BemServicoEnum bemServ : BemServicoEnum.values())
        {
            if (codigo == bemServ.getCodigo())
            {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Verifica se o código do bem ou serviço corresponde ao tipo passado por parametro.
     * 
     * @param codigo Código do bem ou serviço
     * @param tipo ENUM do tipo do bem ou serviço
     * 
     * @return Retorna se o código do bem ou serviço corresponde ao tipo passado por parametro.
     */
    public static boolean isCodigoTipoBem(final long codigo, final BemServicoTipoEnum tipo)
    {
        boolean result = false;
        
        // Stops at the first matching code. False for unknown codes and for codes with a null
        // type, e.g. 101. tipo must not be null.
        for (final BemServicoEnum bemServico : BemServicoEnum.values())
        {
            if (bemServico.getCodigo() == codigo)
            {
                if (tipo.equals(bemServico.getTipo()))
                {
                    result = true;
                }
                break;
            }
        }
        return result;
    }
    
    /**
     * Gera o texto dos serviços a receber numa lista separados por virgula.
     * 
     * @param bemServList Lista de códigos dos bens ou serviços
     * 
     * @return Texto com a designação dos bens ou serviços separados por virgula.
     */
    public static String generateBemServicosText(final List<Long> bemServList)
    {
        // An empty list gives "". A null element throws on unboxing, and an unknown code appends
        // "null".
        final StringBuilder builder = new StringBuilder();
        int i = 0;
        
        for (final Long bemServ : bemServList)
        {
            // The separator goes before every item except the first.
            if (i != 0)
            {
                builder.append(TEXT_SEPARATOR);
            }
            i++;
            builder.append(getBemServicoDescricao(bemServ));
        }
        return builder.toString();
    }
    
    /**
     * Gera o texto dos serviços a receber separados por virgula todos
     * os bens serviços ENUM cujo tipo corresponda ao passado por parametro.
     * 
     * @param tipo ENUM do tipo dos bens ou serviços
     * @return Texto com a designação dos bens ou serviços separados por virgula.
     */
    public static String generateBemServicosText(final BemServicoTipoEnum tipo)
    {
        // Keeps declaration order. For example, TIPO_1 gives "Objectos exclusivos de culto
        // religioso, Bens e serviços relacionados com a construção, manutenção ou conservação de
        // imóveis".
        final List<Long> list = new ArrayList<Long>();
        
        for (final BemServicoEnum bemServ : BemServicoEnum.values())
        {
            if (bemServ.getTipo() != null)
            {
                if (tipo.equals(bemServ.getTipo()))
                {
                    list.add(bemServ.getCodigo());
                }
            }
        }
        return generateBemServicosText(list);
    }
    
    /**
     * Retorna a designação do bem ou serviço do código do bem ou serviço passado por parametro.
     * 
     * @param codigo Código do bem ou serviço
     * 
     * @return Designação do bem ou serviço
     */
    private static String getBemServicoDescricao(final long codigo)
    {
        // Null when no constant has this code.
        String result = null;
        
        for (final BemServicoEnum bemServ : BemServicoEnum.values())
        {
            if (codigo == bemServ.getCodigo())
            {
                result = bemServ.getDescricao();
                break;
            }
        }
        return result;
    }
    
    /**
     * Retorna o ENUM da entidade correspondente ao codigo passado como parametro.
     * 
     * @param entidade Codigo da entidade
     * @return EntidadeEnum correspondente
     */
    public static EntidadeEnum getEntidade(final String entidade)
    {
        // Null when no entity matches, including for null or uppercase input.
        EntidadeEnum result = null;
        
        for (final EntidadeEnum entidadeEnum : EntidadeEnum.values())
        {
            if (entidadeEnum.getCodigo().equals(entidade))
            {
                result = entidadeEnum;
                break;
            }
        }
        return result;
    }
    
    /**
     * Retorna ENUM do Tipo do Bem ou Serviço do Bem ou Serviço passado por parametro.
     * 
     * @param codBemServ Código do Bem ou Serviço
     * @return ENUM do Tipo do Bem ou Serviço
     */
    public static BemServicoTipoEnum getTipoBemServico(final long codBemServ)
    {
        // Null both for unknown codes and for known codes without a type, so null cannot tell them
        // apart.
        BemServicoTipoEnum result = null;
        
        final BemServicoEnum bemServ = getBemServico(codBemServ);
        if (bemServ != null)
        {
            result = bemServ.getTipo();
        }
        
        return result;
    }
    
    /**
     * Retorna o ENUM do Bem ou Serviço corresponde ao código passado por parametro.
     * 
     * @param codBemServ Código do Bem ou Serviço
     * @return ENUM do Bem ou Serviço
     */
    private static BemServicoEnum getBemServico(final long codBemServ)
    {
        BemServicoEnum result = null;
        
        for (final BemServicoEnum bemServEnum : BemServicoEnum.values())
        {
            if (bemServEnum.getCodigo() == codBemServ)
            {
                result = bemServEnum;
                break;
            }
        }
        return result;
    }
    
    /**
     * Retorna a lista de códigos do Bem ou Serviço do tipo passado por parametro.
     * 
     * @param tipo Tipo do Bem ou Serviço
     * @return Lista de códigos de Bens ou Serviços do tipo passado por parametro.
     */
    public static List<String> getBemServicos(final BemServicoTipoEnum tipo)
    {
        // Codes as strings in declaration order, e.g. TIPO_2 gives ["302", "352", "353"]. tipo
        // must not be null.
        List<String> result = new ArrayList<String>();
        
        for (final BemServicoEnum bemServ : BemServicoEnum.values())
        {
            if (bemServ.getTipo() != null)
            {
                if (tipo.equals(bemServ.getTipo()))
                {
                    result.add(String.valueOf(bemServ.getCodigo()));
                }
            }
        }
        return result;
    }
}
