package pt.opensoft.swing.table;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Tabela com as linhas às riscas: as linhas ímpares (a 2.ª, a 4.ª, ...) com um fundo mais escuro. O modelo é posto
 * pelas subclasses, a partir do TableFormat.
 */
public class AlternateRowTable extends JTable {

	private static final long serialVersionUID = 1L;

	private static final Color ALTERNATE_COLOR = new Color(232, 238, 247);

	protected TableFormat<?> tableFormat;

	public AlternateRowTable(TableFormat<?> tableFormat) {
		super();
		this.tableFormat = tableFormat;
	}

	/**
	 * @return o fundo da linha quando não está seleccionada
	 */
	protected Color colorForRow(int row) {
		// Rows count from 0, so the first row keeps the table background.
		return row % 2 == 0 ? getBackground() : ALTERNATE_COLOR;
	}

	@Override
	public Component prepareRenderer(TableCellRenderer renderer, int row, int column) {
		Component component = super.prepareRenderer(renderer, row, column);
		// This is set on every unselected cell because renderer components are reused and would
		// keep another row's colour. Selected cells keep the selection colour.
		if (!isCellSelected(row, column)) {
			component.setBackground(colorForRow(row));
		}
		return component;
	}
}
