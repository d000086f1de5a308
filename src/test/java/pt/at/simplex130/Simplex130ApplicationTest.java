/*
 * Starts the desktop application before each test and checks its window. The tests cover the
 * navigation tree, the Rosto panels and action buttons, tree selection setting the session's form
 * and quadro, and quadro 1 fields writing into the model. The class also holds two helpers the
 * other UI tests call. onEdt runs steps on the Swing thread and rethrows their failure on the test
 * thread, and find collects every component of a type in a component tree. Models and selections
 * are read back through Session, which the started application fills.
 */
package pt.at.simplex130;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import org.junit.Before;
import org.junit.Test;

import pt.at.simplex130.catalogs.Cat_Tipo_Entidade;
import pt.at.simplex130.gui.Simplex130ApplicationMainFrame;
import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.at.simplex130.ui.rosto.Quadro01PanelExtension;
import pt.at.simplex130.ui.rosto.Quadro02PanelExtension;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.util.Session;

/**
 * O arranque do programa (sob um display: Xvfb na CI), a navegação e o preenchimento do quadro 1.
 */
public class Simplex130ApplicationTest {

    private Simplex130Application app;

    @Before
    public void start() throws Exception {
        app = new Simplex130Application();
        app.start();
    }

    /**
     * Like Runnable, but allowed to throw checked exceptions, so test steps can call methods that
     * declare them.
     */
    interface Steps {
        void run() throws Exception;
    }

    /** Faz os passos na thread do Swing, como os eventos do utilizador. */
    static void onEdt(final Steps steps) throws Throwable {
        // A one-slot array serves as a holder the anonymous Runnable can write to, since it can
        // only capture final locals.
        final Throwable[] failure = new Throwable[1];
        // invokeAndWait blocks until the steps finish on the Swing thread. Any throwable there,
        // assertion errors included, is caught and rethrown below, so the test fails on its own
        // thread and not in the event thread.
        SwingUtilities.invokeAndWait(new Runnable() {
            @Override
            public void run() {
                try {
                    steps.run();
                } catch (Throwable e) {
                    failure[0] = e;
                }
            }
        });
        if (failure[0] != null) {
            throw failure[0];
        }
    }

    /**
     * Searches depth-first in component order, so get(0) is the first match in that order. A
     * matching container is both returned and searched further.
     */
    static <T> List<T> find(Container container, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    @Test
    public void startShowsTreeRostoFormAndActions() {
        assertTrue(app.getContentPane() instanceof Simplex130ApplicationMainFrame);
        assertEquals("Declaração de Restituição", app.getTitle());
        assertEquals(new FormKey(RostoModel.class), Session.getCurrentDeclaracao().getSelectedAnexo());

        JTree tree = find(app.getContentPane(), JTree.class).get(0);
        TreeNode root = (TreeNode) tree.getModel().getRoot();
        assertEquals("Declaração de Restituição", root.toString());
        assertEquals("Rosto", root.getChildAt(0).toString());
        // Quadro02 is the second child of the Rosto node, at index 1.
        assertEquals("Quadro02", root.getChildAt(0).getChildAt(1).toString());

        assertEquals(1, find(app.getContentPane(), Quadro01PanelExtension.class).size());
        assertEquals(1, find(app.getContentPane(), Quadro02PanelExtension.class).size());

        List<String> buttons = new ArrayList<String>();
        for (AbstractButton button : find(app.getContentPane(), AbstractButton.class)) {
            buttons.add(button.getText());
        }
        // containsAll only checks that these labels are present; extra buttons, or buttons with
        // null text, do not fail it.
        assertTrue(buttons.toString(), buttons.containsAll(java.util.Arrays.asList("Novo", "Abrir", "Gravar",
                "Imprimir", "Validar", "Submeter", "Ajuda de preenchimento", "Info", "Copiar", "Cortar", "Colar")));
    }

    @Test
    public void choosingAQuadroInTheTreeSelectsIt() {
        JTree tree = find(app.getContentPane(), JTree.class).get(0);
        TreeNode rosto = ((TreeNode) tree.getModel().getRoot()).getChildAt(0);
        // Selects the path root, Rosto, Quadro02, the same path a click on that node gives.
        tree.setSelectionPath(new TreePath(new Object[] { tree.getModel().getRoot(), rosto, rosto.getChildAt(1) }));
        assertEquals("Quadro02", Session.getCurrentDeclaracao().getSelectedQuadro());
        assertEquals(new FormKey(RostoModel.class), Session.getCurrentDeclaracao().getSelectedAnexo());
    }

    @Test
    public void quadro01ValuesReachTheModelAndTipoShowsItsFields() {
        Quadro01PanelExtension panel = find(app.getContentPane(), Quadro01PanelExtension.class).get(0);
        Quadro01 quadro01 = ((Simplex130Model) Session.getCurrentDeclaracao().getDeclaracaoModel()).getRosto()
                .getQuadro01();

        // Setting the text alone updates the model, with no focus change or Enter needed.
        panel.getNifEntidade().setText("123456789");
        assertEquals(Long.valueOf(123456789L), quadro01.getNifEntidade());
        // The entity type combo offers four Cat_Tipo_Entidade choices.
        assertEquals(4, panel.getTipoEntidade().getItemCount());

        select(panel, "d");
        assertEquals("d", quadro01.getTipoEntidade());
        assertTrue(panel.getNifFuncionario().isVisible());
        assertFalse(panel.getBeneficioConsignacaoOP1().isVisible());
        panel.getNifFuncionario().setText("501442600");
        assertEquals(Long.valueOf(501442600L), quadro01.getNifFuncionario());

        select(panel, "a");
        assertEquals("a", quadro01.getTipoEntidade());
        // Switching from d to a hides the worker NIF field and also clears the value already
        // stored.
        assertFalse(panel.getNifFuncionario().isVisible());
        assertTrue(panel.getBeneficioConsignacaoOP1().isVisible());
        assertNull(quadro01.getNifFuncionario());

        panel.getBeneficioConsignacaoOP2().doClick();
        assertEquals("2", quadro01.getBeneficioConsignacao());
        select(panel, "b");
        // Switching to b clears the consignação choice made under a and hides its options.
        assertNull(quadro01.getBeneficioConsignacao());
        assertFalse(panel.getBeneficioConsignacaoOP2().isVisible());
    }

    /**
     * Selects by catalog code, not by position. With no match the selection is left unchanged.
     */
    private static void select(Quadro01PanelExtension panel, String codigo) {
        for (int i = 0; i < panel.getTipoEntidade().getItemCount(); i++) {
            if (((Cat_Tipo_Entidade) panel.getTipoEntidade().getItemAt(i)).getCodigo().equals(codigo)) {
                panel.getTipoEntidade().setSelectedIndex(i);
            }
        }
    }
}
