package pt.opensoft.msgGen;

import org.jdom.DataConversionException;
import org.jdom.Element;

/**
 * Classe usada para modelar a tag groupBlock em xml: um block com os seus campos seguidos de uma lista
 * (a tag group-field) de ocorrências repetidas.
 */
public class GroupBlock extends Block {

    /**
     * Lista de ocorrências.
     */
    protected GroupField _groupField;

    /**
     * @param root Tag xml.
     * @param className Nome da classe.
     * @throws DataConversionException Caso ocorra algum problema ao converter os dados.
     */
    public GroupBlock(Element root, String className) throws DataConversionException {
        super(root, className);
        _groupField = new GroupField(root.getChild("group-field"));
    }

    /**
     * This is the field itself, so changes made through it affect this block.
     */
    public GroupField getGroupField() {
        return _groupField;
    }
}
