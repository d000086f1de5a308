package pt.opensoft.taxclient.overwriteBehaviour;

import javax.swing.JComponent;

/**
 * Decide se os campos calculados por fórmula (as somas de controlo) são recalculados e se o utilizador os pode
 * alterar. Nesta aplicação as fórmulas aplicam-se sempre e os campos calculados não podem ser alterados.
 */
public class OverwriteBehaviorManager {

    private static OverwriteBehaviorManager instance = new OverwriteBehaviorManager();

    public static OverwriteBehaviorManager getInstance() {
        return instance;
    }

    /**
     * Prepara o gestor para uma nova sessão da aplicação: todas as fórmulas ficam activas.
     */
    public static void loadParameters() {
        // Replaces the shared instance; a reference taken earlier from getInstance still points to
        // the old one.
        instance = new OverwriteBehaviorManager();
    }

    /**
     * @return se o campo deve ser recalculado pela sua fórmula
     */
    public boolean isToDoFormula(String fieldName) {
        // True for every field name, so every formula always runs.
        return true;
    }

    /**
     * Aplica ao componente o comportamento do campo: como as fórmulas não podem ser sobrepostas, o componente fica
     * como o painel o definiu.
     */
    public static void applyOverwriteBehavior(JComponent component, String fieldName) {
        // as fórmulas aplicam-se sempre: nada a alterar no componente
    }
}
