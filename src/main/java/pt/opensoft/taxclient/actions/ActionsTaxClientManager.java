package pt.opensoft.taxclient.actions;

import java.util.HashMap;
import java.util.Map;

import javax.swing.Action;

/**
 * As acções da aplicação, registadas pelo nome ("Novo", "Gravar"...); registar outra com o mesmo nome substitui a
 * anterior.
 */
public class ActionsTaxClientManager {

    /**
     * One static HashMap, without synchronisation, is shared by the whole program.
     */
    private static final Map<String, Action> actions = new HashMap<String, Action>();

    public static void registerAction(String name, Action action) {
        actions.put(name, action);
    }

    /**
     * @return a acção com este nome, ou null
     */
    public static Action getAction(String name) {
        return actions.get(name);
    }
}
