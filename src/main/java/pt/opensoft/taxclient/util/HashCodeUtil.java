package pt.opensoft.taxclient.util;

/**
 * Combina os hashCode dos valores de um modelo (null conta como 0).
 */
public class HashCodeUtil {

    private static final int PRIME = 37;

    public static int hash(int seed, Object value) {
        // hash(hash(17, "a"), null) is (17*37 + 97)*37 = 26862. Overflow wraps silently.
        return seed * PRIME + (value == null ? 0 : value.hashCode());
    }
}
