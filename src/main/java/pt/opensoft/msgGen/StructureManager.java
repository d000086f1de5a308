package pt.opensoft.msgGen;

import org.jdom.Element;

/**
 * Estrutura (objecto interno) de um campo com os atributos <code>hasStructure="true"</code> e <code>class</code>.
 */
public class StructureManager {

    /**
     * Instances come only from getStructureManager, or from subclasses and this package.
     */
    protected StructureManager() {
    }

    /**
     * @param root Tag xml do campo.
     * @param field O campo.
     * @return A estrutura do campo, ou null se o campo não tiver estrutura.
     */
    public static StructureManager getStructureManager(Element root, ComplexField field) {
        // Both conditions are needed. The comparison is case-sensitive, so "TRUE" gives null. The
        // field argument is not read here.
        if (!"true".equals(root.getAttributeValue("hasStructure")) || root.getAttributeValue("class") == null) {
            return null;
        }
        return new StructureManager();
    }
}
