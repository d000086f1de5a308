package pt.opensoft.html;

import java.io.IOException;
import java.util.List;

import pt.opensoft.text.Appender;
import pt.opensoft.text.LazyRenderer;
import pt.opensoft.util.StringUtil;
import pt.opensoft.util.SystemParameters;
import pt.opensoft.xml.XmlRenderer;

/**
 * Utility for rendering HTML tags and contents.
 *
 */
public class HtmlRenderer extends XmlRenderer {
    /**
     * Constructor.
     */
    public HtmlRenderer() {
        // Contents build up in a LazyRenderer sized by SystemParameters.FILE_BLOCK_SIZE; the next
        // constructor backs the same renderer with a named file instead.
        super(new LazyRenderer(SystemParameters.FILE_BLOCK_SIZE));
    }

    /**
     * Constructor.
     *
     * @param filename
     *            File used by the underlying renderer for its contents.
     * @throws IOException
     *             If the underlying renderer cannot be created for the file.
     */
    public HtmlRenderer(final String filename) throws IOException {
        super(new LazyRenderer(filename));
    }

    /**
     * Constructor.
     *
     * @param renderer
     *            {@link Appender} to which the new renderer delegates.
     */
    protected HtmlRenderer(final Appender renderer) {
        super(renderer);
    }

    /**
     * Renders an HTML anchor tag.
     *
     * @param href
     *            The link's href contents.
     * @param text
     *            The link's text contents.
     *
     * @return A self reference.
     */
    public HtmlRenderer a(final String href, final String text) {
        return a(null, href, text);
    }

    /**
     * Renders an HTML anchor tag.
     *
     * @param attributes
     *            Attributes for the link.
     * @param href
     *            The link's href contents.
     * @param text
     *            The link's text contents.
     *
     * @return A self reference.
     */
    public HtmlRenderer a(String attributes, final String href, final String text) {
        // With no attributes, the href becomes the only attribute.
        if (attributes == null) {
            attributes = "href='" + href + "'";
        } else if (attributes.toLowerCase().indexOf("href") == -1) {
            attributes += " href='" + href + "'";
        }
        // The anchor uses the same false third argument as TD, INPUT and OPTION. Keep the calls
        // consistent if that flag changes.
        startTag("a", attributes, false);
        text(text, false);
        // endTag is inherited, hence the cast back to this type so calls can keep chaining.
        return (HtmlRenderer) endTag("a");
    }

    /**
     * Renders an HTML IMG tag.
     *
     * @param src
     *            The image's URI.
     *
     * @return A self reference.
     */
    public HtmlRenderer img(final String src) {
        return img(src, null);
    }

    /**
     * Renders an HTML IMG tag.
     *
     * @param src
     *            The image's URI.
     * @param attributes
     *            Attributes for the image.
     *
     * @return A self reference.
     */
    public HtmlRenderer img(final String src, String attributes) {
        // border=0 is the default unless the caller mentions "border" in any case. src is always
        // appended last, even after a caller-supplied src.
        if (attributes == null) {
            attributes = " border=0 ";
        } else if (attributes.toLowerCase().indexOf("border") == -1) {
            attributes += " border=0 ";
        }
        // Example: img("a.gif", "width=10") gives "width=10 border=0  src='a.gif'".
        attributes += " src='" + src + "'";
        // IMG gets a start tag only and is never closed. The result of startTag is dropped and
        // this is returned directly.
        startTag("img", attributes);

        return this;
    }

    /**
     * Renders an HTML TABLE start tag.
     * <P>
     * Uses 'border=0' attribute.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTable() {
        // The no-argument form always adds border=0. Pass attributes explicitly to avoid it.
        return startTable("border=0");
    }

    /**
     * Renders an HTML TABLE start tag.
     *
     * @param attributes
     *            Attributes for the table.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTable(final String attributes) {
        // Table tags are written in upper case, while the anchor and image tags use lower case.
        return (HtmlRenderer) startTag("TABLE", attributes);
    }

    /**
     * Renders an HTML TABLE end tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer endTable() {
        return (HtmlRenderer) endTag("TABLE");
    }

    /**
     * Renders an HTML TH start tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTH() {
        return startTH(null);
    }

    /**
     * Renders an HTML TH start tag.
     *
     * @param attributes
     *            Attributes for the table header cell.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTH(final String attributes) {
        return (HtmlRenderer) startTag("TH", attributes);
    }

    /**
     * Renders an HTML TH end tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer endTH() {
        return (HtmlRenderer) endTag("TH");
    }

    /**
     * Renders an HTML TH tag.
     *
     * @param text
     *            The table header cell's text.
     *
     * @return A self reference.
     */
    public HtmlRenderer th(final String text) {
        return th(null, text);
    }

    /**
     * Renders an HTML TH tag.
     *
     * @param attributes
     *            Attributes for the table header cell.
     * @param text
     *            The table header cell's text.
     *
     * @return A self reference.
     */
    public HtmlRenderer th(final String attributes, final String text) {
        return (HtmlRenderer) tag("TH", attributes, text);
    }

    /**
     * Renders an HTML TR start tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTR() {
        return (HtmlRenderer) startTag("TR");
    }

    /**
     * Renders an HTML TR start tag.
     *
     * @param attributes
     *            Attributes for the table row.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTR(final String attributes) {
        return (HtmlRenderer) startTag("TR", attributes);
    }

    /**
     * Renders an HTML TR end tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer endTR() {
        return (HtmlRenderer) endTag("TR");
    }

    /**
     * Renders an HTML TD start tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTD() {
        return startTD(null);
    }

    /**
     * Renders an HTML TD start tag.
     *
     * @param attributes
     *            Attributes for the table data cell.
     *
     * @return A self reference.
     */
    public HtmlRenderer startTD(final String attributes) {
        // Unlike TH, TD start and whole-cell calls pass false as the third argument. endTD must
        // still be called to close the cell.
        return (HtmlRenderer) startTag("TD", attributes, false);
    }

    /**
     * Renders an HTML TD end tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer endTD() {
        return (HtmlRenderer) endTag("TD");
    }

    /**
     * Renders an HTML TD tag.
     *
     * @param text
     *            The table data cell's text.
     *
     * @return A self reference.
     */
    public HtmlRenderer td(final String text) {
        return td(null, text);
    }

    /**
     * Renders an HTML TD tag.
     *
     * @param attributes
     *            Attributes for the table data cell.
     * @param text
     *            The table data cell's text.
     *
     * @return A self reference.
     */
    public HtmlRenderer td(final String attributes, final String text) {
        return (HtmlRenderer) tag("TD", attributes, text, false);
    }

    /**
     * Renders an HTML HR start tag.
     *
     * @param attributes
     *            Attributes for the horizontal ruler.
     *
     * @return A self reference.
     */
    public HtmlRenderer hr(final String attributes) {
        // HR is written as a start tag only, with no matching end tag.
        return (HtmlRenderer) startTag("HR", attributes, false);
    }

    /**
     * Renders an HTML INPUT tag.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial value.
     * @param size
     *            The input's length (display size).
     * @param max
     *            The input's value maximum length.
     * @param disabled
     *            If <I>true</I>, the input will be disabled at start up.
     * @param attributes
     *            Attributes for the input.
     *
     * @return A self reference.
     */
    public HtmlRenderer input(final String name, final String value, final int size, final int max,
            final boolean disabled, final String attributes) {
        // Attribute order is fixed: name, value, size, maxLength, caller attributes, then
        // DISABLED. No type attribute is written.
        StringBuffer attribs = new StringBuffer();

        attribs.append("name='").append(name).append("'");
        // A null value omits the attribute entirely rather than writing an empty one.
        if (value != null) {
            attribs.append(" value='").append(value).append("'");
        }
        // Zero or negative size and max leave the attribute out. Example: input("n", null, 10, 0,
        // true, null) gives "name='n' size=10 DISABLED".
        if (size > 0) {
            attribs.append(" size=").append(size);
        }
        if (max > 0) {
            attribs.append(" maxLength=").append(max);
        }
        if (attributes != null) {
            attribs.append(" ").append(attributes);
        }
        if (disabled) {
            attribs.append(" DISABLED");
        }
        return (HtmlRenderer) startTag("INPUT", attribs.toString(), false);
    }

    /**
     * Renders an HTML INPUT tag.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial value.
     * @param size
     *            The input's length (display size).
     * @param max
     *            The input's value maximum length.
     * @param attributes
     *            Attributes for the input.
     *
     * @return A self reference.
     */
    public HtmlRenderer input(final String name, final String value, final int size, final int max,
            final String attributes) {
        return input(name, value, size, max, false, attributes);
    }

    /**
     * Renders an HTML INPUT tag.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial value.
     * @param size
     *            The input's length (display size).
     * @param max
     *            The input's value maximum length.
     * @param disabled
     *            If <I>true</I>, the input will be disabled at start up.
     *
     * @return A self reference.
     */
    public HtmlRenderer input(final String name, final String value, final int size, final int max,
            final boolean disabled) {
        return input(name, value, size, max, disabled, null);
    }

    /**
     * Renders an HTML INPUT tag.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial value.
     * @param size
     *            The input's length (display size).
     * @param max
     *            The input's value maximum length.
     *
     * @return A self reference.
     */
    public HtmlRenderer input(final String name, final String value, final int size, final int max) {
        return input(name, value, size, max, false, null);
    }

    /**
     * Renders an HTML INPUT tag with 'hidden' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial (and only) value.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputHidden(final String name, final String value) {
        return inputHidden(name, value, null);
    }

    /**
     * Renders an HTML INPUT tag with 'hidden' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param value
     *            The input's initial (and only) value.
     * @param attributes
     *            Attributes for the input.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputHidden(final String name, final String value, final String attributes) {
        // Caller attributes come first here, unlike input(). With null attributes the string
        // starts with a space, e.g. " type='hidden' name='x' value='1'".
        StringBuffer attributesBuffer = new StringBuffer(attributes != null ? attributes : "");
        attributesBuffer.append(" type='hidden'");
        attributesBuffer.append(" name='").append(name).append("'");
        if (value != null) {
            attributesBuffer.append(" value='").append(value).append("'");
        }
        return (HtmlRenderer) startTag("INPUT", attributesBuffer.toString());
    }

    /**
     * Renders an HTML INPUT tag with 'button' type.
     *
     * @param label
     *            The input button's label.
     * @param onclick
     *            The input button's click handler.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputButton(String label, String onclick) {
        return inputButton(label, onclick, null);
    }

    /**
     * Renders an HTML INPUT tag with 'button' type.
     *
     * @param label
     *            The input button's label.
     * @param onclick
     *            The input button's click handler.
     * @param attributes
     *            Attributes for the input button.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputButton(String label, String onclick, String attributes) {
        StringBuffer buffer = new StringBuffer();

        // Label and onclick are always written. StringBuffer.append writes a null String as the
        // text "null".
        buffer.append(" type='button'");
        buffer.append(" value='").append(label).append("'");
        buffer.append(" onclick='").append(onclick).append("'");
        if (attributes != null) {
            buffer.append(" ").append(attributes);
        }

        return (HtmlRenderer) startTag("INPUT", buffer.toString());
    }

    /**
     * Renders an HTML INPUT tag with 'checkbox' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param checked
     *            If <I>true</I>, the input will initially be checked.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputCheckBox(final String name, final boolean checked) {
        return inputCheckBox(name, checked, false, null);
    }

    /**
     * Renders an HTML INPUT tag with 'checkbox' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param checked
     *            If <I>true</I>, the input will initially be checked.
     * @param checkedValue
     *            If the input is checked, the value that will be post to the server.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputCheckBox(final String name, final boolean checked, final String checkedValue) {
        return inputCheckBox(name, checked, false, checkedValue);
    }

    /**
     * Renders an HTML INPUT tag with 'checkbox' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param checked
     *            If <I>true</I>, the input will initially be checked.
     * @param disabled
     *            If <I>true</I>, the input will be disabled at start up.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputCheckBox(final String name, final boolean checked, final boolean disabled) {
        return inputCheckBox(name, checked, disabled, null);
    }

    /**
     * Renders an HTML INPUT tag with 'checkbox' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param checked
     *            If <I>true</I>, the input will initially be checked.
     * @param disabled
     *            If <I>true</I>, the input will be disabled at start up.
     * @param checkedValue
     *            If the input is checked, the value that will be posted to the server.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputCheckBox(final String name, final boolean checked, final boolean disabled,
            final String checkedValue) {
        return inputCheckBox(name, checked, disabled, checkedValue, null);
    }

    /**
     * Renders an HTML INPUT tag with 'checkbox' type.
     *
     * @param name
     *            The input's name/identifier.
     * @param checked
     *            If <I>true</I>, the input will initially be checked.
     * @param disabled
     *            If <I>true</I>, the input will be disabled at start up.
     * @param checkedValue
     *            If the input is checked, the value that will be posted to the server.
     * @param attributes
     *            Attributes for the input.
     *
     * @return A self reference.
     */
    public HtmlRenderer inputCheckBox(final String name, final boolean checked, final boolean disabled,
            final String checkedValue, final String attributes) {
        // Caller attributes come first, then type, name, CHECKED, DISABLED and value.
        StringBuffer attributesBuffer = new StringBuffer(attributes != null ? attributes : "");

        attributesBuffer.append(" type='checkbox'");
        attributesBuffer.append(" name='").append(name).append("'");
        if (checked) {
            attributesBuffer.append(" CHECKED");
        }
        if (disabled) {
            attributesBuffer.append(" DISABLED");
        }
        // Without a value attribute, browsers submit "on" for a checked box.
        if (checkedValue != null) {
            attributesBuffer.append(" value='").append(checkedValue).append("'");
        }

        return (HtmlRenderer) startTag("INPUT", attributesBuffer.toString());
    }

    /**
     * Renders an HTML SELECT start tag.
     *
     * @param name
     *            The name/identifier of the select object.
     *
     * @return A self reference.
     */
    public HtmlRenderer startSelect(final String name) {
        return startSelect(name, null);
    }

    /**
     * Renders an HTML SELECT start tag.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     *
     * @return A self reference.
     */
    public HtmlRenderer startSelect(final String name, final String attributes) {
        StringBuffer buffer = new StringBuffer();

        // The name attribute always precedes any caller attributes.
        buffer.append("name='").append(name).append("'");
        if (attributes != null) {
            buffer.append(" ").append(attributes);
        }
        return (HtmlRenderer) startTag("SELECT", buffer.toString());
    }

    /**
     * Renders an HTML OPTION for being used with an HTML SELECT object.
     *
     * @param name
     *            The name/identifier of the option.
     * @param value
     *            The value of the option.
     *
     * @return A self reference.
     */
    public HtmlRenderer option(final String name, final String value) {
        return option(name, value, false);
    }

    /**
     * Renders an HTML OPTION for being used with an HTML SELECT object.
     *
     * @param name
     *            The name/identifier of the option.
     * @param value
     *            The value of the option.
     * @param selected
     *            If <I>true</I>, the option is initially selected.
     *
     * @return A self reference.
     */
    public HtmlRenderer option(final String name, final String value, final boolean selected) {
        StringBuffer attributes = new StringBuffer();

        // The value goes in the attribute, while name becomes the visible option text.
        attributes.append("value='").append(value).append("'");
        if (selected) {
            attributes.append(" selected");
        }
        // The tag() result is dropped and this is returned, so the return type stays HtmlRenderer.
        tag("OPTION", attributes.toString(), name, false);

        return this;
    }

    /**
     * Renders an HTML SELECT end tag.
     *
     * @return A self reference.
     */
    public HtmlRenderer endSelect() {
        return (HtmlRenderer) endTag("SELECT");
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options) {
        return select(name, null, options);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options, final boolean empty) {
        return select(name, null, options, empty);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options, final String selected) {
        // Overloads without an empty flag default to true, so a blank first option is added.
        return select(name, null, options, selected, true);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected (zero based).
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options, final int selected) {
        return select(name, null, options, selected, true);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected.
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options, final String selected, final boolean empty) {
        return select(name, null, options, selected, empty);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected (zero based).
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final List options, final int selected, final boolean empty) {
        return select(name, null, options, selected, empty);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options) {
        // -1 means no list entry is selected. With the blank option present, the blank one is then
        // marked selected.
        return select(name, attributes, options, -1, true);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options, final boolean empty) {
        return select(name, attributes, options, -1, empty);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options, final String selected) {
        return select(name, attributes, options, selected, true);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected (zero based).
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options, final int selected) {
        return select(name, attributes, options, selected, true);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected.
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options, final String selected,
            final boolean empty) {
        // Selection by value resolves to a list index. -1 remains when nothing matches or selected
        // is null.
        int sel = -1;

        // Every element must be an Option, or the cast throws ClassCastException.
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option) options.get(i);
            // There is no break, so when several options share the value, the last one is
            // selected. An Option whose getValue() is null throws here.
            if (option.getValue().equals(selected)) {
                sel = i;
            }
        }
        return select(name, attributes, options, sel, empty);
    }

    /**
     * Renders an HTML SELECT with OPTIONS.
     *
     * @param name
     *            The name/identifier of the select object.
     * @param attributes
     *            Attributes for the select object.
     * @param options
     *            The options available for the select object.
     * @param selected
     *            Which option should be selected (zero based).
     * @param empty
     *            A flag that tells whether an empty option should be used in the beginning of the list or not.
     *
     * @return A self reference.
     */
    public HtmlRenderer select(final String name, final String attributes, final List options, final int selected,
            final boolean empty) {
        // The SELECT start tag, all options and the end tag are emitted in that order, so the
        // element is always closed.
        startSelect(name, attributes);
        if (empty) {
            // The blank option has empty text and value. It is selected only for exactly -1.
            option("", "", selected == -1);
        }
        for (int i = 0; i < options.size(); i++) {
            Option option = (Option) options.get(i);
            // selected indexes the options list and does not count the blank entry. Values below
            // -1 or at or past size() select nothing, not even the blank option.
            option(option.getDescr(), option.getValue(), selected >= 0 && selected == i);
        }
        endSelect();

        return this;
    }

    /**
     * Utility method for converting ASCII text that may contain special HTML characters in HTML text.
     *
     * @param ascii
     *            The ASCII string to be converted.
     *
     * @return The HTML converted string.
     */
    public static String toHtml(final String ascii) {
        // By default special HTML characters are not replaced.
        return toHtml(ascii, false);
    }

    /**
     * Utility method for converting ASCII text that may contain special HTML characters in HTML text.
     *
     * @param ascii
     *            The ASCII string to be converted.
     * @param replaceHtmlSpecialChars
     *            If <I>true</I> special HTML characters are also replaced.
     *
     * @return The HTML converted string.
     */
    public static String toHtml(final String ascii, final boolean replaceHtmlSpecialChars) {
        return StringUtil.toHtml(ascii, replaceHtmlSpecialChars);
    }
}
