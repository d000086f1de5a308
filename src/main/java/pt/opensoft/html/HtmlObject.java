package pt.opensoft.html;

/**
 * Represents an HTML object (an element of a form) with an id and attributes.
 */
public abstract class HtmlObject {
    protected String id;
    protected String attributes;
    /**
     * Objects start enabled; a disabled object is rendered read only.
     */
    protected boolean enabled = true;

    /**
     * Constructor.
     *
     * @param id
     *            The object's id.
     */
    public HtmlObject(final String id) {
        // attributes stays null when it is not given.
        this(id, null);
    }

    /**
     * Constructor.
     *
     * @param id
     *            The object's id.
     * @param attributes
     *            Attributes for the object.
     */
    public HtmlObject(final String id, final String attributes) {
        // attributes is stored exactly as given and no attribute syntax is checked.
        this.id = id;
        this.attributes = attributes;
    }

    public String getId() {
        return id;
    }

    public String getAttributes() {
        return attributes;
    }

    /**
     * @return If the object accepts input (a disabled object is rendered read only).
     */
    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    /**
     * @return The object's HTML.
     */
    public abstract String renderHtml();
}
