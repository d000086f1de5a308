package pt.opensoft.swing.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer por omissão das células de texto e números (String, Long) das tabelas: o texto do valor, encostado à
 * esquerda, também no tooltip (para se ler um texto maior que a coluna).
 */
public class DefaultPFCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// This is set on every call because one renderer component is reused for all cells.
		setHorizontalAlignment(LEFT);
		// A null value removes the tooltip rather than leaving another cell's text.
		setToolTipText(value == null ? null : value.toString());
		return this;
	}
}
