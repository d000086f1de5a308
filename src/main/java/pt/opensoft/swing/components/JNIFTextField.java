/*
 * A field for a NIF that keeps at most 9 digits and publishes a Long "value" property. Its filter
 * strips non-digits before the inherited size limit cuts the rest. A document listener recomputes
 * the value after each insert or removal and fires "value" against lastValue.
 */
package pt.opensoft.swing.components;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.base.filters.LimitedSizeDocumentFilter;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;
import pt.opensoft.util.StringUtil;

/**
 * Campo de um NIF: só aceita até 9 algarismos. A propriedade "value" (Long) muda com o texto.
 */
public class JNIFTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	public static final int NIF_SIZE = 9;

	private Long lastValue;

	public JNIFTextField() {
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new LimitedSizeDocumentFilter(NIF_SIZE) {
			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				// Non-digits go first, so a pasted "123 456 789" keeps its nine digits instead of
				// being cut to "123 456 7".
				super.replace(fb, offset, length, text == null ? null : text.replaceAll("[^0-9]", ""), attrs);
			}
		});
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				fireValueChange();
			}

			public void removeUpdate(DocumentEvent e) {
				fireValueChange();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		if (GUIParameters.selectTextOnFocusGained()) {
			addFocusListener(SelectTextOnFocusField.getListener());
		}
	}

	/**
	 * @return o NIF escrito, ou null se o campo estiver vazio
	 */
	public Long getValue() {
		String text = getText().trim();
		// Text reaches the document only through the filter, so at most nine digits are parsed;
		// "012345678" gives 12345678.
		return StringUtil.isEmpty(text) ? null : Long.valueOf(text);
	}

	public void setValue(Long value) {
		if (value == null ? getValue() != null : !value.equals(getValue())) {
			setText(value == null ? "" : value.toString());
		}
	}

	private void fireValueChange() {
		Long value = getValue();
		// Equal old and new values fire nothing, so typing "00" after "0" sends no event.
		firePropertyChange("value", lastValue, value);
		lastValue = value;
	}
}
