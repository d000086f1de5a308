package pt.opensoft.swing.components;

import java.awt.Insets;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * Botão de uma acção, com margens pequenas e sem o rectângulo do foco, para caber nas células das tabelas.
 */
public class SimpleButton extends JButton {

	private static final long serialVersionUID = 1L;

	public SimpleButton(Action action) {
		super(action);
		// Narrow margins and no focus rectangle let the button fit inside a table cell.
		setMargin(new Insets(0, 4, 0, 4));
		setFocusPainted(false);
	}
}
