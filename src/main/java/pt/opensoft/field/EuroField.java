package pt.opensoft.field;

/**
 * An amount in euros, given in cents and formatted as "1.234,56".
 */
public class EuroField extends ExactNumericField {

    public final static int PRECISION = 2;

    /**
     * @param name the name of this field instance
     * @param cents the amount in cents
     */
    public EuroField(String name, long cents) {

        // The cents become the unscaled digits: 123456 gives 1.234,56.
        super(name, String.valueOf(cents), PRECISION);
    }
}
