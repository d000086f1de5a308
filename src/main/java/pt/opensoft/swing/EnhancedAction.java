package pt.opensoft.swing;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.KeyStroke;

/**
 * Acção com nome, ícone pequeno, ícone grande e tecla de atalho. As subclasses implementam actionPerformed.
 */
public abstract class EnhancedAction extends AbstractAction {

	private static final long serialVersionUID = 1L;

	/**
	 * @param name o nome (texto dos botões e menus)
	 * @param smallIcon o ícone dos menus e botões, ou null
	 * @param largeIcon o ícone das barras de ferramentas, ou null
	 * @param accelerator a tecla de atalho, ou null
	 */
	public EnhancedAction(String name, Icon smallIcon, Icon largeIcon, KeyStroke accelerator) {
		// The superclass stores SMALL_ICON, which is what menu items use.
		super(name, smallIcon);
		// Buttons prefer LARGE_ICON_KEY over SMALL_ICON when it is set.
		putValue(LARGE_ICON_KEY, largeIcon);
		putValue(ACCELERATOR_KEY, accelerator);
	}
}
