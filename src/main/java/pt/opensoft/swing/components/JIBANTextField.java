/*
 * A text field for an account number of up to 25 characters: the constructor installs a
 * LimitedSizeDocumentFilter built with IBAN_SIZE, an InputVerifier that recolours the text from
 * IBANValidator's verdict, and the field itself as a focus listener. On each focus loss it fires a
 * "value" property change whose old value is the text seen at the previous focus loss, so
 * listeners hear of edits then, not per keystroke.
 */
package pt.opensoft.swing.components;

import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.InputVerifier;
import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.text.AbstractDocument;

import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.base.filters.LimitedSizeDocumentFilter;
import pt.opensoft.swing.fieldvalidator.IBANValidator;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;
import pt.opensoft.util.StringUtil;

public class JIBANTextField extends JTextField implements FocusListener {

	private static final long serialVersionUID = 684027266677512183L;

	/**
	 * Same as IBANValidator.IBAN_LENGTH, which is an upper bound, not an exact length.
	 */
	private static final int IBAN_SIZE = 25;

	/**
	 * Reported as the old value by the next focus-loss event; null until the first one.
	 */
	private String _lastValue;

	public JIBANTextField() {
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new LimitedSizeDocumentFilter(IBAN_SIZE));
		setHorizontalAlignment(LEFT);
		setMinimumSize(getPreferredSize());
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {

            	String iban = getValue();
            	if(!StringUtil.isEmpty(iban))
            	setForeground(UIManager.getColor("TextField.color"));
            	
                // Both branches return true, so focus is never held; only text over 25 characters
                // or with a non-alphanumeric such as "AB-12" turns red. Empty text passes, as the
                // pattern allows zero characters.
                if (!IBANValidator.validate(iban)) {
                    String text = getText();
                    // Clearing and re-setting the same text fires a remove and an insert document
                    // event.
                    setText("");
                    setText(text);
                    setForeground(Color.RED);
                    repaint();
                    return true; // Bad
                } else
                    return true; // Good
            }
        });

        addFocusListener(this);
        if (GUIParameters.selectTextOnFocusGained()) {
        	addFocusListener(SelectTextOnFocusField
        			.getListener());
        }      
	}

	/**
	 * 
	 * @return the iban
	 */

	public String getValue() {
		return getText();

	}

	/**
	 * 
	 * @param value
	 *            the iban TODO: add regex for validation
	 */
	public void setValue(String value) {
		// Null leaves the current text untouched; no "value" event fires here, only on the next
		// focus loss.
		if (value == null) // TODO, Some kind of validation should be done here
			return;

		setText(value);

	}
	
	@Override
	public void copy() {
		// Copies the whole text, not just the selection, through a throwaway field.
		JTextField aux = new JTextField(getText());
		aux.selectAll();
		aux.copy();
	}


	public void focusGained(FocusEvent e) {
	}

	public void focusLost(FocusEvent e) {
		// Component.firePropertyChange drops the event when old and new are equal and non-null;
		// the first loss always fires because _lastValue starts null.
		firePropertyChange("value", this._lastValue, getValue()); //$NON-NLS-1$
		this._lastValue = getValue();

	}


}
