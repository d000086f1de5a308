package pt.opensoft.xml;

import org.xml.sax.XMLReader;

import pt.opensoft.util.ClassUtil;

/**
 * Métodos utilitários de XML.
 */
public class XmlUtil {

    /**
     * @param className a classe do parser SAX (por exemplo org.apache.xerces.parsers.SAXParser)
     */
    public static XMLReader getSaxParser(final String className) {
        // A class that is not an XMLReader fails here with ClassCastException.
        return (XMLReader) ClassUtil.newInstance(className);
    }

    /**
     * @return o texto com &amp;, &lt; e &gt; trocados pelas entidades
     */
    public static String escapeElementEntities(final String text) {
        if (text == null) {
            return null;
        }
        // The length is only a starting capacity; escapes can only grow the text.
        final StringBuffer buffer = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++) {
            final char c = text.charAt(i);
            // Quotes are kept, so the result fits element text but not attribute values: "a<b & c"
            // becomes "a&lt;b &amp; c".
            if (c == '&') {
                buffer.append("&amp;");
            } else if (c == '<') {
                buffer.append("&lt;");
            } else if (c == '>') {
                // '>' is escaped too, so "]]>" cannot appear in the output.
                buffer.append("&gt;");
            } else {
                buffer.append(c);
            }
        }
        return buffer.toString();
    }
}
