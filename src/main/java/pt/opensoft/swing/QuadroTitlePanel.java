/*
 * Builds the header strip of a quadro: a bold white number on a dark opaque label, then a bold
 * title, left-aligned on a light grey panel. setNumber and setTitle only replace the text of these
 * two labels.
 */
package pt.opensoft.swing;

import java.awt.Color;
import java.awt.FlowLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

/**
 * Cabeçalho de um quadro: o número numa caixa escura seguido do título.
 */
public class QuadroTitlePanel extends JPanel {

	private static final long serialVersionUID = 1L;

	private final JLabel number = new JLabel();
	private final JLabel title = new JLabel();

	public QuadroTitlePanel() {
		super(new FlowLayout(FlowLayout.LEFT, 4, 2));
		setBackground(new Color(200, 200, 200));
		// The number label must be opaque, or its dark background would not be painted over the
		// panel's grey.
		number.setOpaque(true);
		number.setBackground(new Color(90, 90, 90));
		number.setForeground(Color.WHITE);
		number.setHorizontalAlignment(SwingConstants.CENTER);
		number.setBorder(BorderFactory.createEmptyBorder(1, 6, 1, 6));
		number.setFont(number.getFont().deriveFont(Font.BOLD));
		title.setFont(title.getFont().deriveFont(Font.BOLD));
		add(number);
		add(title);
	}

	public void setNumber(String number) {
		this.number.setText(number);
	}

	public void setTitle(String title) {
		this.title.setText(title);
	}
}
