package pt.opensoft.html;

/**
 * An OPTION of an HTML SELECT.
 */
public class Option {
    /**
     * There are no setters; only subclasses can change these protected fields.
     */
    protected String value;
    protected String descr;

    /**
     * Constructor.
     *
     * @param value
     *            The value posted when the option is selected.
     * @param descr
     *            The text shown for the option.
     */
    public Option(final String value, final String descr) {
        this.value = value;
        this.descr = descr;
    }

    public String getValue() {
        return value;
    }

    public String getDescr() {
        return descr;
    }
}
