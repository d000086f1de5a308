package pt.opensoft.swing.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.border.LineBorder;
import javax.swing.table.TableCellEditor;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.base.filters.LimitedSizeDocumentFilter;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;
import pt.opensoft.util.Date;
import pt.opensoft.util.DateTime;
import pt.opensoft.util.InvalidDate;

/**
 * Editor de uma célula com uma data, escrita "yyyy-MM-dd" (só aceita algarismos e '-'). O valor é um
 * pt.opensoft.util.Date, ou null se ficar vazia. Uma data inválida (p.ex. "2024-02-30" ou "2024-2-3") não é aceite:
 * o editor fica aberto, com a borda vermelha. Começa a editar com dois cliques ou ao escrever.
 */
public class DateCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JTextField field = new JTextField();

	private Date value;

	public DateCellEditor() {
		((AbstractDocument) field.getDocument()).setDocumentFilter(new LimitedSizeDocumentFilter(DateTime.DATE_FORMAT.length()) {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				// Only digits and '-' pass, up to the length of the DateTime.DATE_FORMAT pattern.
				super.replace(fb, offset, length, text == null ? null : text.replaceAll("[^0-9-]", ""), attrs); //$NON-NLS-1$ //$NON-NLS-2$
			}
		});
		if (GUIParameters.selectTextOnFocusGained()) {
			field.addFocusListener(SelectTextOnFocusField.getListener());
		}
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Reset to black on every start, which clears a red border left by a refused date.
		field.setBorder(new LineBorder(Color.black));
		// The cell value must be a java.util.Date or null; any other type throws
		// ClassCastException.
		field.setText(value == null ? "" : new Date((java.util.Date) value).formatDate()); //$NON-NLS-1$
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		return value;
	}

	@Override
	public boolean stopCellEditing() {
		String text = field.getText().trim();
		if (text.length() == 0) {
			value = null;
		} else {
			try {
				// The pattern requires two-digit month and day, so "2024-2-3" is refused before
				// DateTime parses it. Impossible dates such as "2024-02-30" surface as InvalidDate
				// from DateTime.
				if (!text.matches("\\d{4}-\\d{2}-\\d{2}")) { //$NON-NLS-1$
					throw new InvalidDate(text);
				}
				value = new Date(new DateTime(text, DateTime.DATE_FORMAT, false));
			} catch (InvalidDate e) {
				field.setBorder(new LineBorder(Color.red));
				// Returning false keeps the editor open, and the value from the last accepted stop
				// is left as it was.
				return false;
			}
		}
		return super.stopCellEditing();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// A mouse click needs a double click, while key presses and other events start editing at
		// once.
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}
}
