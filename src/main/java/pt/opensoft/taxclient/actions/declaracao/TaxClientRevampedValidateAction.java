package pt.opensoft.taxclient.actions.declaracao;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import com.jgoodies.validation.ValidationResult;

import pt.opensoft.taxclient.util.Session;

/**
 * Valida a declaração em edição e mostra os erros no painel de erros.
 */
public class TaxClientRevampedValidateAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public TaxClientRevampedValidateAction() {
        super("Validar");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Session.getMainFrame().getMultiPurposeDisplayer().showValidationResult(validate());
    }

    /**
     * @return os erros da declaração em edição
     */
    public static ValidationResult validate() {
        // The submit action also uses this. It reads the validator and declaration that the
        // initializer placed in the session at start-up.
        return Session.getDeclaracaoModelValidator().validate(Session.getCurrentDeclaracao().getDeclaracaoModel());
    }
}
