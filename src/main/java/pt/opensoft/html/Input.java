package pt.opensoft.html;

/**
 * Represents an INPUT object.
 */
public class Input extends HtmlObject {
    protected String value;
    protected int size;
    protected int max;

    /**
     * Constructor.
     *
     * @param id
     *            The object's id.
     * @param value
     *            The default value for the object.
     * @param size
     *            The input display size.
     * @param max
     *            The input value maximum length.
     */
    public Input(final String id, final String value, final int size, final int max) {
        super(id);
        this.value = value;
        this.size = size;
        this.max = max;
    }

    /**
     * Constructor.
     *
     * @param id
     *            The object's id.
     * @param attributes
     *            Attributes for the object.
     * @param value
     *            The default value for the object.
     * @param size
     *            The input display size.
     * @param max
     *            The input value maximum length.
     */
    public Input(final String id, final String attributes, final String value, final int size, final int max) {
        super(id, attributes);
        this.value = value;
        this.size = size;
        this.max = max;
    }

    public String renderHtml() {
        // Each call builds a fresh renderer, so the returned string holds only this field's
        // markup.
        HtmlRenderer html = new HtmlRenderer();

        // Browsers do not submit disabled fields. So a disabled input is shown under "m_" plus the
        // id, and a hidden input carries the real id and value.
        if (isEnabled()) {
            html.input(getId(), value, size, max, false, getAttributes());
        } else {
            html.input("m_" + getId(), value, size, max, true, getAttributes());
            html.inputHidden(getId(), value);
        }
        return html.toString();
    }
}
