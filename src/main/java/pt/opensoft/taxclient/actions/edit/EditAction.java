package pt.opensoft.taxclient.actions.edit;

import java.awt.Component;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.text.JTextComponent;

/**
 * Acção de edição sobre o componente com o foco: num campo de texto chama o seu método (copy, cut, paste), noutro
 * componente (uma tabela) usa a acção correspondente do seu TransferHandler.
 */
abstract class EditAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final Action transferAction;

    EditAction(String name, Action transferAction) {
        super(name);
        this.transferAction = transferAction;
    }

    protected abstract void actionPerformed(JTextComponent field);

    @Override
    public void actionPerformed(ActionEvent e) {
        // Uses the permanent focus owner, so temporary focus taken by an open menu does not hide
        // the field being edited.
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
        if (focused instanceof JTextComponent) {
            actionPerformed((JTextComponent) focused);
        } else if (focused instanceof JComponent) {
            // The new event's source must be the component, because TransferHandler's actions work
            // on the event source. No focus owner, or a non-Swing one, does nothing.
            transferAction.actionPerformed(new ActionEvent(focused, ActionEvent.ACTION_PERFORMED, null));
        }
    }
}
