package pt.opensoft.swing.renderer;

import javax.swing.table.DefaultTableCellRenderer;

import pt.opensoft.util.Date;

/**
 * Renderer de uma célula com uma data (um java.util.Date, normalmente pt.opensoft.util.Date), mostrada "yyyy-MM-dd" e
 * centrada.
 */
public class DateCellRenderer extends DefaultTableCellRenderer {

	private static final long serialVersionUID = 1L;

	public DateCellRenderer() {
		setHorizontalAlignment(CENTER);
	}

	@Override
	protected void setValue(Object value) {
		// A non-null value that is not a java.util.Date throws ClassCastException; null shows an
		// empty cell.
		setText(value == null ? "" : new Date((java.util.Date) value).formatDate()); //$NON-NLS-1$
	}
}
