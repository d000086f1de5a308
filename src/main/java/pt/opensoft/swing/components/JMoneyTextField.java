package pt.opensoft.swing.components;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

import pt.opensoft.field.ExactNumericField;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;
import pt.opensoft.util.StringUtil;

/**
 * Campo de um valor em euros. A propriedade "value" é o valor em unidades da precisão (cêntimos, com precisão 2),
 * como Long; o texto escreve-se "1.234,56" (o ponto dos milhares é opcional) e é reformatado ao perder o foco.
 */
public class JMoneyTextField extends JTextField {

	private static final long serialVersionUID = 1L;

	/**
	 * Number of decimal places; with 2, "1.234,56" is held as 123456.
	 */
	private int precision = 2;

	private Long lastValue;

	public JMoneyTextField() {
		super();
		setHorizontalAlignment(RIGHT);
		((AbstractDocument) getDocument()).setDocumentFilter(new DocumentFilter() {
			@Override
			public void insertString(FilterBypass fb, int offset, String text, AttributeSet attrs)
					throws BadLocationException {
				replace(fb, offset, 0, text, attrs);
			}

			@Override
			public void replace(FilterBypass fb, int offset, int length, String text, AttributeSet attrs)
					throws BadLocationException {
				// Only digits, '.', ',' and '-' get through, and any other typed or pasted
				// character is dropped. The text can still fail to be a number, e.g. "1-2".
				super.replace(fb, offset, length, text == null ? null : text.replaceAll("[^0-9.,-]", ""), attrs);
			}
		});
		getDocument().addDocumentListener(new DocumentListener() {
			public void insertUpdate(DocumentEvent e) {
				// Each insert and remove recomputes the value, so "value" listeners follow typing
				// character by character.
				fireValueChange();
			}

			public void removeUpdate(DocumentEvent e) {
				fireValueChange();
			}

			public void changedUpdate(DocumentEvent e) {
			}
		});
		addFocusListener(new FocusAdapter() {
			@Override
			public void focusLost(FocusEvent e) {
				// Text that does not parse becomes empty here, because getValue gives null and
				// format(null) gives "".
				setText(format(getValue(), precision));
			}
		});
		if (GUIParameters.selectTextOnFocusGained()) {
			addFocusListener(SelectTextOnFocusField.getListener());
		}
	}

	public void setPrecision(int precision) {
		this.precision = precision;
	}

	public int getPrecision() {
		return precision;
	}

	/**
	 * @return o valor escrito em unidades da precisão, ou null se o campo estiver vazio ou o texto não for um número
	 */
	public Long getValue() {
		return parse(getText(), precision);
	}

	public void setValue(Long value) {
		// The text changes only when the value differs. Binding therefore does not rewrite text
		// that already means the same value.
		if (value == null ? getValue() != null : !value.equals(getValue())) {
			setText(format(value, precision));
		}
	}

	/**
	 * @return o texto "1.234,56" do valor em unidades da precisão, ou "" para null
	 */
	public static String format(Long value, int precision) {
		return value == null ? "" : new ExactNumericField(null, value.toString(), precision).format();
	}

	/**
	 * @return o valor em unidades da precisão do texto "1.234,56" ou "1234,5", ou null se não for um número
	 */
	public static Long parse(String text, int precision) {
		if (StringUtil.isEmpty(text)) {
			return null;
		}
		try {
			// Every dot is dropped as a thousands separator and the comma becomes the decimal
			// point. "1.234,5" gives 1234.5, then 123450 with precision 2. Extra decimals round
			// half up, so "0,005" gives 1.
			BigDecimal value = new BigDecimal(StringUtil.remove(text.trim(), ".").replace(',', '.'));
			return Long.valueOf(value.movePointRight(precision).setScale(0, BigDecimal.ROUND_HALF_UP).longValue());
		} catch (NumberFormatException e) {
			return null;
		}
	}

	private void fireValueChange() {
		Long value = getValue();
		firePropertyChange("value", lastValue, value);
		lastValue = value;
	}
}
