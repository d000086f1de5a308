package pt.opensoft.swing.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import pt.opensoft.swing.components.JMoneyTextField;

/**
 * Editor de uma célula com um valor em euros, num JMoneyTextField (que pode ser partilhado por vários editores). O
 * valor é um Long em unidades da precisão do campo (cêntimos: "23,00" dá 2300), ou null se ficar vazia. Um texto que
 * não é um número não é aceite: o editor fica aberto, com a borda vermelha. Começa a editar com dois cliques ou ao
 * escrever.
 */
public class JMoneyCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JMoneyTextField field;

	public JMoneyCellEditor(JMoneyTextField field) {
		this.field = field;
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		field.setBorder(new LineBorder(Color.black));
		// Fills the field from the cell: 2300 with precision 2 shows as "23,00", and null shows
		// empty.
		field.setText(JMoneyTextField.format((Long) value, field.getPrecision()));
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		return field.getValue();
	}

	@Override
	public boolean stopCellEditing() {
		// Empty text is accepted as null. Only non-empty text that does not parse is refused, and
		// the red border stays until the next edit resets it.
		if (field.getText().trim().length() > 0 && field.getValue() == null) {
			field.setBorder(new LineBorder(Color.red));
			return false;
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// A mouse needs a double click; typing starts editing immediately.
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}
}
