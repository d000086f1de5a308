package pt.opensoft.msgGen;

/**
 * Funções de texto usadas pelos templates e pelas classes do gerador.
 */
public class Util {

    /**
     * @return o texto com a primeira letra em minúscula ("NomeCampo" -> "nomeCampo").
     */
    public String firstToLow(String source) {
        // An empty source throws StringIndexOutOfBoundsException, and a null one throws
        // NullPointerException.
        return source.substring(0, 1).toLowerCase() + source.substring(1);
    }

    /**
     * @return o texto com a primeira letra em maiúscula ("nomeCampo" -> "NomeCampo").
     */
    public String firstToUp(String source) {
        // Same edge cases as firstToLow: empty or null input throws.
        return source.substring(0, 1).toUpperCase() + source.substring(1);
    }
}
