package pt.opensoft.swing.renderer;

import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.table.DefaultTableCellRenderer;

import pt.opensoft.swing.components.JMoneyTextField;

/**
 * Renderer de uma célula com um valor em euros: um Long em unidades da precisão (cêntimos, com precisão 2), mostrado
 * "1.234,56" e encostado à direita, como no JMoneyTextField.
 */
public class JMoneyCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private int precision = 2;

	private int columns;

	public JMoneyCellRenderer() {
		setHorizontalAlignment(RIGHT);
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	/**
	 * @param columns a largura preferida, em caracteres, como em JTextField.setColumns; 0 usa a largura do texto
	 */
	public void setColumns(int columns) {
		this.columns = columns;
	}

	@Override
	protected void setValue(Object value) {
		// A non-Long value throws ClassCastException here.
		setText(JMoneyTextField.format((Long) value, precision));
	}

	@Override
	public Dimension getPreferredSize() {
		Dimension size = super.getPreferredSize();
		if (columns > 0) {
			Insets insets = getInsets();
			// The width is columns times the width of 'm', plus the insets: 10 × 8 px + 1 + 1 = 82
			// px. The height stays as computed.
			size.width = columns * getFontMetrics(getFont()).charWidth('m') + insets.left + insets.right;
		}
		return size;
	}
}
