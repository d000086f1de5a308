package pt.opensoft.taxclient.actions.help;

import java.awt.Component;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pt.opensoft.taxclient.model.DeclaracaoPresentationModel;
import pt.opensoft.taxclient.ui.MainFrame;
import pt.opensoft.taxclient.util.Session;

/**
 * Ajuda de preenchimento: mostra a ajuda do quadro de onde a acção vem (por exemplo uma etiqueta do quadro), ou do
 * quadro seleccionado, ou do anexo seleccionado.
 */
public class TaxClientRevampedHelpPreenchimentoAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public TaxClientRevampedHelpPreenchimentoAction() {
        super("Ajuda de preenchimento");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // A source inside a quadro, such as a label, gives that quadro's page. Other sources fall
        // back to the selection.
        String page = e.getSource() instanceof Component ? MainFrame.getQuadroName((Component) e.getSource()) : null;
        DeclaracaoPresentationModel declaracao = Session.getCurrentDeclaracao();
        if (page == null) {
            page = declaracao.getSelectedQuadro();
        }
        // Order: the source's quadro, then the selected quadro, then the selected anexo. If none
        // applies, nothing is shown.
        if (page == null && declaracao.getSelectedAnexo() != null) {
            page = declaracao.getSelectedAnexo().getName();
        }
        if (page != null) {
            Session.getMainFrame().getMultiPurposeDisplayer().showHelp(page);
        }
    }
}
