package pt.opensoft.taxclient.model;

import com.jgoodies.binding.beans.Model;

/**
 * A declaração em edição e o anexo e quadro seleccionados, que a janela principal mostra.
 */
public class DeclaracaoPresentationModel extends Model {

    private static final long serialVersionUID = 1L;

    /**
     * Property names sent with the change events; listeners filter on them.
     */
    public static final String DECLARACAO_MODEL = "declaracaoModel";
    public static final String SELECTED_ANEXO = "selectedAnexo";
    public static final String SELECTED_QUADRO = "selectedQuadro";

    private DeclaracaoModel declaracaoModel;
    private FormKey selectedAnexo;
    private String selectedQuadro;

    public DeclaracaoPresentationModel(DeclaracaoModel declaracaoModel) {
        this.declaracaoModel = declaracaoModel;
    }

    public DeclaracaoModel getDeclaracaoModel() {
        return declaracaoModel;
    }

    /**
     * Troca a declaração em edição (Novo, Abrir); a anterior deixa de ser mostrada.
     */
    public void setDeclaracaoModel(DeclaracaoModel declaracaoModel) {
        DeclaracaoModel oldValue = this.declaracaoModel;
        this.declaracaoModel = declaracaoModel;
        // As with java.beans, no event is sent when the old and new values are equal.
        firePropertyChange(DECLARACAO_MODEL, oldValue, declaracaoModel);
    }

    public FormKey getSelectedAnexo() {
        return selectedAnexo;
    }

    public void setSelectedAnexo(FormKey selectedAnexo) {
        FormKey oldValue = this.selectedAnexo;
        this.selectedAnexo = selectedAnexo;
        // Changing the anexo does not clear selectedQuadro. The help action prefers the quadro
        // when both are set.
        firePropertyChange(SELECTED_ANEXO, oldValue, selectedAnexo);
    }

    public String getSelectedQuadro() {
        return selectedQuadro;
    }

    /**
     * @param selectedQuadro o nome simples da classe do quadro ("Quadro01")
     */
    public void setSelectedQuadro(String selectedQuadro) {
        String oldValue = this.selectedQuadro;
        this.selectedQuadro = selectedQuadro;
        firePropertyChange(SELECTED_QUADRO, oldValue, selectedQuadro);
    }
}
