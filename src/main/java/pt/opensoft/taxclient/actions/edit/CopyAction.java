package pt.opensoft.taxclient.actions.edit;

import javax.swing.TransferHandler;
import javax.swing.text.JTextComponent;

/**
 * Copia para a área de transferência o texto seleccionado do campo com o foco (ou as células seleccionadas de uma
 * tabela).
 */
public class CopyAction extends EditAction {

    private static final long serialVersionUID = 1L;

    public CopyAction() {
        // When the focus owner is not a text field, such as a table, EditAction runs
        // TransferHandler's copy action instead.
        super("Copiar", TransferHandler.getCopyAction());
    }

    @Override
    protected void actionPerformed(JTextComponent field) {
        field.copy();
    }
}
