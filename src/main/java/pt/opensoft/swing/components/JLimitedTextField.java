package pt.opensoft.swing.components;

import javax.swing.JTextField;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.base.filters.LimitedSizeDocumentFilter;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;

/**
 * Campo de texto com um número máximo de caracteres; o que excede é cortado.
 */
public class JLimitedTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * @param columns a largura preferida, em caracteres (como em JTextField)
	 * @param maxLength o número máximo de caracteres
	 * @param onlyDigits se só aceita algarismos (0 a 9); os outros caracteres escritos ou colados são ignorados
	 */
	public JLimitedTextField(int columns, int maxLength, final boolean onlyDigits) {
		super(columns);
		((AbstractDocument) getDocument()).setDocumentFilter(new LimitedSizeDocumentFilter(maxLength) {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				// Non-digits are stripped before the length limit, so pasting "12-34" with
				// onlyDigits counts as four characters. A null text is passed on untouched.
				super.replace(fb, offset, length, text == null || !onlyDigits ? text : text.replaceAll("[^0-9]", ""), //$NON-NLS-1$ //$NON-NLS-2$
						attrs);
			}
		});
		// Added only when select.text.on.focus is not turned off in GUIParameters.
		if (GUIParameters.selectTextOnFocusGained()) {
			addFocusListener(SelectTextOnFocusField.getListener());
		}
	}
}
