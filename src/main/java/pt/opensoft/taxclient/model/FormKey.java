package pt.opensoft.taxclient.model;

/**
 * Identifica um anexo da declaração pela sua classe.
 */
public class FormKey {

    private final Class<? extends AnexoModel> anexoClass;

    public FormKey(Class<? extends AnexoModel> anexoClass) {
        this.anexoClass = anexoClass;
    }

    /**
     * @return o nome do anexo: o nome simples da classe sem o sufixo "Model" (RostoModel dá "Rosto")
     */
    public String getName() {
        String name = anexoClass.getSimpleName();
        // Example: RostoModel gives "Rosto"; a name without the suffix is kept as it is.
        // DeclaracaoModelXml uses the same rule for element names.
        return name.endsWith("Model") ? name.substring(0, name.length() - "Model".length()) : name;
    }

    @Override
    public boolean equals(Object other) {
        // Equal by class identity, which keeps hashCode consistent: two keys for the same anexo
        // class always match.
        return other instanceof FormKey && ((FormKey) other).anexoClass == anexoClass;
    }

    @Override
    public int hashCode() {
        return anexoClass.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
