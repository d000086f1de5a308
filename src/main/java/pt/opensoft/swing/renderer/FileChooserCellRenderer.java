package pt.opensoft.swing.renderer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import pt.opensoft.swing.handlers.FieldHandlerModel;
import pt.opensoft.swing.handlers.FileHandlerModel;

/**
 * Renderer de uma célula com um ficheiro anexado (FieldHandlerModel): o nome do ficheiro, encurtado aos caracteres
 * visíveis como no JExtendedFileChooser, e o caminho completo no tooltip.
 */
public class FileChooserCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	private int showableCharacters = 30;

	/**
	 * @param showableCharacters quantos caracteres do nome do ficheiro se mostram; um nome maior é cortado e termina
	 *            em "..."
	 */
	public void setShowableCharacters(int showableCharacters) {
		this.showableCharacters = showableCharacters;
	}

	@Override
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
			int row, int column) {
		// The superclass still sets the selection and focus colours; its text is replaced below.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A value that is not a FieldHandlerModel throws ClassCastException.
		FieldHandlerModel file = (FieldHandlerModel) value;
		String name = file == null ? "" : file.getName(); //$NON-NLS-1$
		// With 30, a 40-character name shows its first 27 characters plus "...", 30 in all. With a
		// limit below 3, only "..." is shown.
		if (name.length() > showableCharacters) {
			name = name.substring(0, Math.max(0, showableCharacters - 3)) + "..."; //$NON-NLS-1$
		}
		setText(name);
		// The full path appears only for files on disk; another model shows its name, and null
		// clears the tooltip.
		setToolTipText(file instanceof FileHandlerModel ? ((FileHandlerModel) file).getPathname()
				: file == null ? null : file.getName());
		return this;
	}
}
