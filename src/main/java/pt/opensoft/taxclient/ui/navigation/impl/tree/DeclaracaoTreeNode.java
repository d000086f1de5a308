package pt.opensoft.taxclient.ui.navigation.impl.tree;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A raiz da árvore de navegação: a declaração, com os anexos como filhos.
 */
public class DeclaracaoTreeNode extends DefaultMutableTreeNode {

    private static final long serialVersionUID = 1L;

    /**
     * name is the label shown for the tree's root.
     */
    public DeclaracaoTreeNode(String name) {
        super(name);
    }
}
