package pt.at.simplex130.util;

import pt.at.simplex130.Simplex130Parameters;
import pt.opensoft.taxclient.util.TaxclientParameters;

/**
 * Classe responsavel por carregar os parametros da aplicacao
 * 
 */
public class Simplex130CommonParametersLoader
{
    /**
     * Carrega so ficheiros de parametros genericos
     */
    public static void loadParameters()
    {
        // ficheiros de configuracao
        Simplex130Parameters.load("Simplex130.properties");

        // Quando nao estamos em producao, lemos tambem os parametros de developer
        try
        {
            // Developer parameters load only outside production. Any exception here, including a
            // missing file, is ignored.
            if (!TaxclientParameters.isProduction())
                Simplex130Parameters.instance().add("Simplex130.developer.properties");
        }
        catch (Exception e)
        {
            // os parametros de developer sao opcionais
        }

        // Ficheiros de mensagens de erro
        Simplex130ErrorsParameters.load("error.properties");
    }

}
