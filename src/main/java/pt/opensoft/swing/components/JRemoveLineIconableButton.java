package pt.opensoft.swing.components;

import javax.swing.JButton;

import pt.opensoft.swing.IconFactory;

/**
 * Botão "Remover linha" das tabelas, com o ícone remove.png.
 */
public class JRemoveLineIconableButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JRemoveLineIconableButton() {
		// If remove.png is not on the classpath, the button has neither icon nor text.
		super(IconFactory.getIcon("remove.png"));
	}
}
