package pt.opensoft.taxclient.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Um anexo da declaração: os seus quadros, pela ordem em que foram juntos, identificados pelo nome simples da
 * classe ("Quadro01").
 */
public class AnexoModel {

    private final FormKey formKey;

    private final Map<String, QuadroModel> quadros = new LinkedHashMap<String, QuadroModel>();

    public AnexoModel(FormKey formKey) {
        this.formKey = formKey;
    }

    public FormKey getFormKey() {
        return formKey;
    }

    public void addQuadro(QuadroModel quadro) {
        // A second quadro of the same class replaces the first but keeps its position in the
        // order.
        quadros.put(quadro.getClass().getSimpleName(), quadro);
    }

    public QuadroModel getQuadro(String name) {
        return quadros.get(name);
    }

    public List<QuadroModel> getQuadros() {
        // Returns a copy: changing the list adds or removes no quadro.
        return new ArrayList<QuadroModel>(quadros.values());
    }
}
