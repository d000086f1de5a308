package pt.opensoft.taxclient.ui;

/**
 * Painel de um quadro ligado ao seu modelo.
 */
public interface IBindablePanel<T> {

    /**
     * @param skipBinding se o painel só guarda o modelo, sem ligar os componentes aos seus valores
     */
    void setModel(T model, boolean skipBinding);

    /**
     * MainFrame takes the quadro name from the simple class name of this model.
     */
    T getModel();
}
