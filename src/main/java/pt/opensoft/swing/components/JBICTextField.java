/*
 * A text field for an eight-character bank code: the constructor installs a
 * LimitedSizeDocumentFilter built with BIC_SIZE, an InputVerifier that recolours the text from
 * BICValidator's verdict, and the field itself as a focus listener. On each focus loss it fires a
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
import pt.opensoft.swing.fieldvalidator.BICValidator;
import pt.opensoft.swing.listeners.SelectTextOnFocusField;
import pt.opensoft.util.StringUtil;

public class JBICTextField extends JTextField implements FocusListener {

	private static final long serialVersionUID = 6379870936529444257L;

	/**
	 * Same as BICValidator.BIC_LENGTH; only text of exactly this length validates.
	 */
	private static final int BIC_SIZE = 8;

	/**
	 * Reported as the old value by the next focus-loss event; null until the first one.
	 */
	private String _lastValue;

	public JBICTextField() {
		super();
		((AbstractDocument) getDocument()).setDocumentFilter(new LimitedSizeDocumentFilter(BIC_SIZE));
		setHorizontalAlignment(LEFT);
		setMinimumSize(getPreferredSize());
        setInputVerifier(new InputVerifier() {
            public boolean verify(JComponent input) {

            	String bic = getValue();
            	if(!StringUtil.isEmpty(bic))
            	setForeground(UIManager.getColor("TextField.color"));
            	
                // Both branches return true, so focus is never held; a failing value such as
                // "AB12CD3" (seven characters) is only shown in red. Empty text fails too, since
                // its length is not 8.
                if (!BICValidator.validate(bic)) {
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
	 * @return the bic
	 */

	public String getValue() {
		return getText();

	}

	/**
	 * 
	 * @param value
	 *            the bic TODO: add regex for validation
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
