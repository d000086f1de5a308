package pt.opensoft.swing.components;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Campo de uma data com a forma do JDateChooser do JCalendar (que não está no classpath), reduzido ao que se usa: o
 * editor do texto da data, em getDateEditor().getUiComponent().
 */
public class JDate extends JPanel {

	private static final long serialVersionUID = 1L;

	private final DateEditor dateEditor = new DateEditor();

	public JDate() {
		super(new BorderLayout());
		add(dateEditor.getUiComponent(), BorderLayout.CENTER);
	}

	public DateEditor getDateEditor() {
		return dateEditor;
	}

	/**
	 * O editor do texto da data, como o IDateEditor do JCalendar.
	 */
	public static class DateEditor {

		/**
		 * Ten columns give the preferred width of a ten-character date such as "2024-01-31".
		 * Nothing here restricts what is typed.
		 */
		private final JTextField textField = new JTextField(10);

		/**
		 * @return o componente onde se escreve a data
		 */
		public JComponent getUiComponent() {
			return textField;
		}
	}
}
