package pt.opensoft.xml;

/**
 * Recebe os elementos de um documento XML à medida que o XmlReader os lê.
 */
public interface XmlProcessor {

    /**
     * line and column locate the element in the source; any Exception may be thrown.
     */
    void startElement(XmlElement element, int line, int column) throws Exception;

    void endElement(XmlElement element, int line, int column) throws Exception;
}
