package pt.opensoft.taxclient.actions.util;

import pt.opensoft.taxclient.model.DeclaracaoModel;

/**
 * Mostra ao utilizador uma submissão aceite pelo portal.
 */
public interface TaxClientRevampedSubmitDialog {

    /**
     * @param numeroDeclaracao o número que o portal deu à declaração
     * @param contaBancaria se o sujeito passivo tem conta bancária registada
     */
    void showSubmitted(DeclaracaoModel declaracao, String numeroDeclaracao, boolean contaBancaria);
}
