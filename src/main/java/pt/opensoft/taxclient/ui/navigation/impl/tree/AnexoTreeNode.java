package pt.opensoft.taxclient.ui.navigation.impl.tree;

import javax.swing.tree.DefaultMutableTreeNode;

import pt.opensoft.taxclient.model.AnexoModel;
import pt.opensoft.taxclient.model.QuadroModel;

/**
 * Um anexo na árvore de navegação, mostrado pelo nome ("Rosto"), com um filho por quadro, mostrado pelo nome do
 * quadro ("Quadro01").
 */
public class AnexoTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    public AnexoTreeNode(AnexoModel anexo) {
        super(anexo);
        for (QuadroModel quadro : anexo.getQuadros()) {
            // Quadro children are leaves that hold the class's simple name, which MainFrame and
            // the help use as the quadro name.
            add(new DefaultMutableTreeNode(quadro.getClass().getSimpleName(), false));
        }
    }

    public AnexoModel getAnexo() {
        return (AnexoModel) getUserObject();
    }

    @Override
    public String toString() {
        // The tree shows the anexo by its form key name, not by the model's own text.
        return getAnexo().getFormKey().getName();
    }
}
