package pt.opensoft.taxclient.actions.file;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.util.Session;

/**
 * Começa uma declaração nova, que substitui a que está em edição (depois de perguntar se esta se grava, se foi
 * alterada). A aplicação dá a declaração vazia.
 */
public abstract class TaxClientRevampedNewFileAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public TaxClientRevampedNewFileAction() {
        super("Novo");
    }

    /**
     * @return uma declaração vazia, com os seus anexos e quadros
     */
    protected abstract DeclaracaoModel inicializaDeclarationModel();

    @Override
    public void actionPerformed(ActionEvent e) {
        // Cancel, or a save that fails, leaves the current declaration and file in place.
        if (!TaxClientRevampedSaveFileAction.askToSave(Session.getMainFrame())) {
            return;
        }
        DeclaracaoModel declaracao = inicializaDeclarationModel();
        Session.getCurrentDeclaracao().setDeclaracaoModel(declaracao);
        // Reset after installing, so the empty declaration starts unaltered and askToSave does not
        // prompt for it.
        declaracao.resetDirty();
        // Null makes the next file dialog open with nothing preselected.
        TaxClientRevampedSaveFileAction.currentFile = null;
    }
}
