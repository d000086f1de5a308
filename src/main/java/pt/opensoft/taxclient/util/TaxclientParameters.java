package pt.opensoft.taxclient.util;

/**
 * Parâmetros comuns das aplicações: se corre em produção (o applet recebe-o da página; por omissão não) e a versão
 * do formato dos ficheiros das declarações.
 */
public class TaxclientParameters {

    private static boolean production = false;

    /**
     * Stays "1" unless the application sets another version.
     */
    private static String fileVersion = "1";

    public static boolean isProduction() {
        return production;
    }

    public static void setProduction(boolean production) {
        TaxclientParameters.production = production;
    }

    public static String getFileVersion() {
        return fileVersion;
    }

    public static void setFileVersion(String fileVersion) {
        TaxclientParameters.fileVersion = fileVersion;
    }
}
