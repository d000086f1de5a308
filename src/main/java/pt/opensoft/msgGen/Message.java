package pt.opensoft.msgGen;

import org.jdom.Element;

/**
 * Dados gerais do descritor de uma mensagem (o elemento raiz): nome, package e descrição.
 */
public class Message {

    /**
     * Nome da mensagem.
     */
    protected String _name;

    /**
     * Package das classes geradas.
     */
    protected String _package;

    /**
     * Descrição da mensagem.
     */
    protected String _description;

    /**
     * @param root Elemento raiz do descritor.
     */
    public Message(Element root) {
        // Attributes that are missing are left null.
        _name = root.getAttributeValue("name");
        _package = root.getAttributeValue("package");
        _description = root.getAttributeValue("description");
    }

    /**
     * @return O nome da classe: o nome da mensagem com a primeira letra em maiúscula.
     */
    public String getClassName() {
        // A missing or empty name makes firstToUp throw, so a message needs a non-empty name.
        return new Util().firstToUp(_name);
    }

    /**
     * @return O package das classes geradas.
     */
    public String getPackage() {
        return _package;
    }

    /**
     * @return A descrição da mensagem, ou o nome se não tiver descrição.
     */
    public String getDescription() {
        // When there is no description, the name is returned; for example, "pedido" gives
        // "pedido".
        return _description != null ? _description : _name;
    }
}
