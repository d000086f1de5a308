package pt.opensoft.taxclient.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A declaração: os seus anexos, pela ordem em que foram juntos. Está alterada ("dirty") quando o seu hashCode, que
 * as subclasses calculam a partir dos valores, difere do que tinha no último resetDirty().
 */
public class DeclaracaoModel {

    private final Map<FormKey, AnexoModel> anexos = new LinkedHashMap<FormKey, AnexoModel>();

    /**
     * Zero until the first resetDirty(), so a new model counts as dirty unless its hashCode is 0.
     */
    private int savedHashCode;

    public DeclaracaoModel() {
        super();
    }

    public void addAnexo(AnexoModel anexo) {
        // The same FormKey replaces the earlier anexo in its old position, so there is at most one
        // anexo per class.
        anexos.put(anexo.getFormKey(), anexo);
    }

    public AnexoModel getAnexo(Class<? extends AnexoModel> anexoClass) {
        return getAnexo(new FormKey(anexoClass));
    }

    public AnexoModel getAnexo(FormKey key) {
        return anexos.get(key);
    }

    public List<AnexoModel> getAnexos() {
        return new ArrayList<AnexoModel>(anexos.values());
    }

    /**
     * Marca o estado actual como o gravado.
     */
    public void resetDirty() {
        savedHashCode = hashCode();
    }

    public boolean isDirty() {
        return hashCode() != savedHashCode;
    }
}
