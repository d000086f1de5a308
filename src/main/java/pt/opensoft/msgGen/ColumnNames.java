package pt.opensoft.msgGen;

import org.jdom.Element;

/**
 * Classe usada para modelar a tag columnNames em xml: um cabeçalho de colunas do impresso.
 */
public class ColumnNames {

    /**
     * Nome do cabeçalho.
     */
    protected String _name;

    /**
     * @param root Tag xml.
     */
    public ColumnNames(Element root) {
        // Only the name attribute is read; if it is missing the name is null.
        _name = root.getAttributeValue("name");
    }

    /**
     * @return O nome do cabeçalho.
     */
    public String getName() {
        return _name;
    }
}
