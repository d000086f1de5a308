package pt.opensoft.taxclient.actions.edit;

import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Corta para a área de transferência o texto seleccionado do campo com o foco.
 */
public class CutAction extends EditAction {

    private static final long serialVersionUID = 1L;

    public CutAction() {
        // When the focus owner is not a text field, TransferHandler's cut action runs instead of
        // this method.
        super("Cortar", TransferHandler.getCutAction());
    }

    @Override
    protected void actionPerformed(JTextComponent field) {
        field.cut();
    }
}
