package pt.opensoft.taxclient.gui;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;

import pt.opensoft.util.ListHashMap;

/**
 * Os catálogos da aplicação (código -> item), registados pelo nome.
 */
public class CatalogManager {

    /**
     * One registry shared by the whole application.
     */
    private static final CatalogManager instance = new CatalogManager();

    private final Map<String, ListHashMap> catalogs = new HashMap<String, ListHashMap>();

    public static CatalogManager getInstance() {
        return instance;
    }

    public void registerCatalogListModel(String name, ListHashMap items) {
        catalogs.put(name, items);
    }

    /**
     * @return uma lista de escolha com os itens do catálogo, pela ordem de registo, sem nenhum escolhido
     */
    public DefaultComboBoxModel getCatalogListModel(String name) {
        // The name must have been registered first. Each call builds a new model over its own
        // Vector, so a choice made in one combo does not affect another.
        DefaultComboBoxModel model = new DefaultComboBoxModel(new Vector(catalogs.get(name).elements()));
        model.setSelectedItem(null);
        return model;
    }
}
