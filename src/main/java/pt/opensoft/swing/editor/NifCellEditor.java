package pt.opensoft.swing.editor;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.util.EventObject;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.border.LineBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.TableCellEditor;

import pt.opensoft.field.NifValidator;
import pt.opensoft.swing.components.JNIFTextField;

/**
 * Editor de uma célula com um NIF (um JNIFTextField: até 9 algarismos). O valor é um Long, ou null se ficar vazia.
 * Um NIF incompleto ou com o dígito de controlo errado aparece a vermelho, mas é aceite: a validação da declaração
 * é que o assinala. Começa a editar com dois cliques ou ao escrever.
 */
public class NifCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JNIFTextField field = new JNIFTextField();

	/**
	 * The border marks the cell being edited. The colour is recomputed on every insert and remove,
	 * so it follows each keystroke.
	 */
	public NifCellEditor() {
		field.setBorder(new LineBorder(Color.black));
		field.getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				showValidity();
			}

			public void removeUpdate(DocumentEvent e) {
				showValidity();
			}

			// Only attribute changes arrive here, never text changes, so there is nothing to
			// recheck.
			public void changedUpdate(DocumentEvent e) {
			}
		});
	}

	private void showValidity() {
		// An empty field gives null and stays black. Any value NifValidator rejects turns red, but
		// it is still accepted.
		Long nif = field.getValue();
		field.setForeground(nif == null || NifValidator.validate(nif.longValue()) ? Color.black : Color.red);
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// A non-Long cell value throws ClassCastException here. Recolouring at once shows a loaded
		// invalid NIF in red before any typing.
		field.setValue((Long) value);
		showValidity();
		return field;
	}

	@Override
	public Object getCellEditorValue() {
		return field.getValue();
	}

	@Override
	public boolean isCellEditable(EventObject e) {
		// Mouse events need a double click; key presses and other non-mouse events start editing
		// at once.
		return !(e instanceof MouseEvent) || ((MouseEvent) e).getClickCount() >= 2;
	}
}
