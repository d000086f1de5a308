package pt.opensoft.xml;

import pt.opensoft.text.Appender;

/**
 * Escreve XML (ou HTML) para um Appender.
 */
public class XmlRenderer {

    protected Appender appender;

    public XmlRenderer(final Appender appender) {
        this.appender = appender;
    }

    public XmlRenderer startTag(final String name) {
        return startTag(name, null);
    }

    public XmlRenderer startTag(final String name, final String attributes) {
        return startTag(name, attributes, true);
    }

    /**
     * @param newLine se muda de linha a seguir à tag
     */
    public XmlRenderer startTag(final String name, final String attributes, final boolean newLine) {
        // Attributes are written raw: the caller quotes and escapes them.
        appender.append("<" + name);
        if (attributes != null && attributes.length() > 0) {
            appender.append(" " + attributes);
        }
        appender.append(newLine ? ">\n" : ">");
        return this;
    }

    public XmlRenderer endTag(final String name) {
        // Every end tag ends a line.
        appender.append("</" + name + ">\n");
        return this;
    }

    /**
     * Escreve o texto tal como é dado (HTML já formatado, como "&amp;nbsp;").
     */
    public XmlRenderer tag(final String name, final String attributes, final String text) {
        return tag(name, attributes, text, false);
    }

    /**
     * @param escape se o texto é escrito com &amp;, &lt; e &gt; trocados pelas entidades
     */
    public XmlRenderer tag(final String name, final String attributes, final String text, final boolean escape) {
        // No newline after the start tag, so tag("b", null, "x") writes "<b>x</b>" and then a
        // newline.
        startTag(name, attributes, false);
        text(text, escape);
        return endTag(name);
    }

    /**
     * Escreve o texto tal como é dado (HtmlRenderer e RepostDataRenderer escrevem assim marcação).
     */
    public XmlRenderer text(final String text) {
        return text(text, false);
    }

    public XmlRenderer text(final String text, final boolean escape) {
        // null text writes nothing, leaving an empty element.
        if (text != null) {
            // Escaping leaves quotes alone, so it does not suit attribute values.
            appender.append(escape ? XmlUtil.escapeElementEntities(text) : text);
        }
        return this;
    }

    /**
     * @return o conteúdo, que é descartado
     */
    public String reset() {
        return appender.reset();
    }

    @Override
    public String toString() {
        // Unlike reset(), this leaves the content in place.
        return appender.toString();
    }
}
