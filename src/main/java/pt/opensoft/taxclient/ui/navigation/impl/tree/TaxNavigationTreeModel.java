package pt.opensoft.taxclient.ui.navigation.impl.tree;

import javax.swing.tree.DefaultTreeModel;

import pt.opensoft.taxclient.model.NavigationModel;

/**
 * A árvore de navegação pela declaração e os seus anexos.
 */
public class TaxNavigationTreeModel extends DefaultTreeModel implements NavigationModel {

    private static final long serialVersionUID = 1L;

    /**
     * MainFrame only finds anexos that are AnexoTreeNode children of this root.
     */
    public TaxNavigationTreeModel(DeclaracaoTreeNode root) {
        super(root);
    }
}
