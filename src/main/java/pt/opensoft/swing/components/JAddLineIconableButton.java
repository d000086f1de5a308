package pt.opensoft.swing.components;

import javax.swing.JButton;

import pt.opensoft.swing.IconFactory;

/**
 * Botão "Adicionar linha" das tabelas, com o ícone add.png.
 */
public class JAddLineIconableButton extends JButton {

	private static final long serialVersionUID = 1L;

	public JAddLineIconableButton() {
		// If add.png is not on the classpath, the button is created with no icon and no text.
		super(IconFactory.getIcon("add.png"));
	}
}
