package pt.opensoft.swing.table;

import javax.swing.JTable;
import javax.swing.table.TableColumn;

/**
 * Utilitários das tabelas.
 */
public class TableUtil {

	/**
	 * The class has only static methods and is never instantiated.
	 */
	private TableUtil() {
	}

	/**
	 * Põe a largura mínima e preferida das primeiras colunas; as colunas a mais da tabela ficam como estão.
	 * 
	 * @param widths a largura de cada coluna, em pixels, pela ordem das colunas (pode ser null)
	 */
	public static void adjustColumnWidths(JTable table, int[] widths) {
		if (widths == null) {
			return;
		}
		// The loop stops at whichever is shorter, the array or the columns; extra widths are
		// ignored.
		for (int i = 0; i < widths.length && i < table.getColumnModel().getColumnCount(); i++) {
			TableColumn column = table.getColumnModel().getColumn(i);
			// Setting both makes the column start at this width and never shrink below it.
			column.setMinWidth(widths[i]);
			column.setPreferredWidth(widths[i]);
		}
	}
}
