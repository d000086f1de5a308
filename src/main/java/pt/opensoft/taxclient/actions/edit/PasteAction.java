package pt.opensoft.taxclient.actions.edit;

import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Cola o texto da área de transferência no campo com o foco.
 */
public class PasteAction extends EditAction {

    private static final long serialVersionUID = 1L;

    public PasteAction() {
        // Components that are not text fields, such as a table, get TransferHandler's paste
        // action.
        super("Colar", TransferHandler.getPasteAction());
    }

    @Override
    protected void actionPerformed(JTextComponent field) {
        field.paste();
    }
}
