package pt.opensoft.taxclient.model;

import javax.swing.tree.TreeModel;

/**
 * A árvore de navegação pela declaração e os seus anexos.
 */
public interface NavigationModel extends TreeModel {
}
