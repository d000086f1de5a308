package pt.opensoft.swing.handlers;

/**
 * O valor de um campo que guarda um ficheiro anexado.
 */
public interface FieldHandlerModel {

    /**
     * @return o nome do ficheiro, sem a pasta
     */
    String getName();
}
