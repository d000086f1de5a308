/*
 * Selects all the text of a text component when it gains focus, through one shared stateless
 * instance.
 */
package pt.opensoft.swing.listeners;

import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

/**
 * Selecciona todo o texto de um campo quando ganha o foco.
 */
public class SelectTextOnFocusField extends FocusAdapter {

	private static final FocusListener LISTENER = new SelectTextOnFocusField();

	public static FocusListener getListener() {
		return LISTENER;
	}

	@Override
	public void focusGained(FocusEvent e) {
		// Other components are ignored, so the listener can be added to any component.
		if (e.getComponent() instanceof JTextComponent) {
			final JTextComponent field = (JTextComponent) e.getComponent();
			// Selection is queued on the event thread so it runs after the current focus event is
			// fully handled.
			SwingUtilities.invokeLater(new Runnable() {
				@Override
				public void run() {
					field.selectAll();
				}
			});
		}
	}
}
