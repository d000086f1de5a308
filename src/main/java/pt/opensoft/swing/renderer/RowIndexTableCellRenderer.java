package pt.opensoft.swing.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Renderer da coluna com o número da linha (1, 2, ...), com o aspecto do cabeçalho da tabela. O valor da célula é
 * ignorado.
 */
public class RowIndexTableCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public RowIndexTableCellRenderer() {
		setHorizontalAlignment(CENTER);
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// This is the view row index, so the numbers follow the order on screen. Selection and
		// focus are passed as false, so this column never looks selected.
		super.getTableCellRendererComponent(table, Integer.valueOf(row + 1), false, false, row, column);
		setBackground(UIManager.getColor("TableHeader.background")); //$NON-NLS-1$
		setForeground(UIManager.getColor("TableHeader.foreground")); //$NON-NLS-1$
		setBorder(UIManager.getBorder("TableHeader.cellBorder")); //$NON-NLS-1$
		// A table can have no header; the font is then left as it was.
		if (table.getTableHeader() != null) {
			setFont(table.getTableHeader().getFont());
		}
		return this;
	}
}
