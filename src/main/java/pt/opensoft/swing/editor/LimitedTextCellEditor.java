package pt.opensoft.swing.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;

import pt.opensoft.swing.components.JLimitedTextField;

/**
 * Editor de uma célula de texto com um número máximo de caracteres (um JLimitedTextField). O valor é a String escrita,
 * sem os espaços nas pontas, ou null se ficar vazia. Começa a editar com dois cliques ou ao escrever.
 */
public class LimitedTextCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JLimitedTextField field;

	/**
	 * @param columns a largura preferida do campo, em caracteres (como em JTextField)
	 * @param maxLength o número máximo de caracteres
	 * @param onlyDigits se só aceita algarismos (0 a 9); com false aceita qualquer texto
	 */
	public LimitedTextCellEditor(int columns, int maxLength, boolean onlyDigits) {
		field = new JLimitedTextField(columns, maxLength, onlyDigits);
		// Set once here, since this editor never refuses a value and has no other border.
		field.setBorder(new LineBorder(Color.black));
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Any cell object is shown via toString. The length filter also applies to setText, so a
		// longer value is cut to maxLength.
		field.setText(value == null ? "" : value.toString()); //$NON-NLS-1$
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		String text = field.getText().trim();
		// Blank text becomes null, so clearing a cell stores null rather than an empty string.
		return text.length() == 0 ? null : text;
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}
}
