package pt.opensoft.swing.editor;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractCellEditor;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

import pt.opensoft.swing.components.JExtendedFileChooser;
import pt.opensoft.swing.handlers.FieldHandlerModel;

/**
 * Editor de uma célula com um ficheiro anexado, num JExtendedFileChooser. O valor é o FieldHandlerModel do ficheiro,
 * ou null. Começa a editar com um clique (que chega ao botão clicado) e termina assim que se anexa ou remove o
 * ficheiro.
 */
public class FileChooserCellEditor extends AbstractCellEditor implements TableCellEditor {

	private static final long serialVersionUID = 1L;

	private final JExtendedFileChooser chooser;

	/** Verdadeiro enquanto o valor da célula é posto no componente, para não terminar a edição por isso. */
	private boolean loading;

	public FileChooserCellEditor(JExtendedFileChooser chooser) {
		this.chooser = chooser;
		// A change made by the user ends editing at once, so attaching or removing a file commits
		// the cell.
		chooser.addPropertyChangeListener("value", new PropertyChangeListener() { //$NON-NLS-1$
			public void propertyChange(PropertyChangeEvent evt) {
				if (!loading) {
					stopCellEditing();
				}
			}
		});
	}

	@Override
	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {
		// Setting the cell value fires "value", and the flag stops that from ending the edit that
		// is just starting. The finally clears the flag even if the cast fails.
		loading = true;
		try {
			chooser.setValue((FieldHandlerModel) value);
		} finally {
			loading = false;
		}
		chooser.setBackground(table.getBackground());
		return chooser;
	}

	@Override
	public Object getCellEditorValue() {
		return chooser.getValue();
	}
}
