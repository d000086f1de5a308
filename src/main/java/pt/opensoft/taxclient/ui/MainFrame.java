/*
 * Builds the main window's content: the subclass's toolbar at the top, the navigation tree on the
 * left, and on the right a vertical split between a card panel with one form per anexo and the
 * help and validation displayer. Selection runs one way through the session's presentation model.
 * Tree clicks, focus changes and goToLink only set the selected anexo or quadro there, and its
 * property-change events call showAnexo and showQuadro, which bring the card, the tree and the
 * scroll position into line. A DECLARACAO_MODEL event rebuilds every card. The constructor reads
 * Session.getCurrentDeclaracao(), so that must be set before a MainFrame is built.
 */
package pt.opensoft.taxclient.ui;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.KeyboardFocusManager;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Method;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import pt.opensoft.taxclient.model.AnexoModel;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.DeclaracaoPresentationModel;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.model.NavigationModel;
import pt.opensoft.taxclient.model.QuadroModel;
import pt.opensoft.taxclient.ui.multi.impl.DefaultMultiPurposeDisplayer;
import pt.opensoft.taxclient.ui.navigation.impl.tree.AnexoTreeNode;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.util.StringUtil;

/**
 * O conteúdo da janela principal, igual na aplicação e no applet: a barra de acções, a árvore de navegação, o
 * formulário do anexo seleccionado e o painel de ajuda e erros. Segue a declaração da sessão: mostra o anexo e o
 * quadro seleccionados, refaz os formulários quando a declaração é trocada, e o quadro seleccionado acompanha o
 * foco.
 */
public abstract class MainFrame extends JPanel {

    private static final long serialVersionUID = 1L;

    protected final NavigationModel navigationModel;
    protected final JTree navigationTree;
    /**
     * Each card is keyed by its anexo's FormKey name, and showAnexo uses that same name to flip to
     * it.
     */
    protected final JPanel anexosPanel = new JPanel(new CardLayout());
    protected final DefaultMultiPurposeDisplayer multiPurposeDisplayer;

    public MainFrame(DeclaracaoModel declaracaoModel, NavigationModel navigationModel) {
        super(new BorderLayout());
        this.navigationModel = navigationModel;
        // This abstract factory is called from the constructor, so a subclass override runs before
        // the subclass's own fields have been initialised.
        multiPurposeDisplayer = createMultiPurposeDisplayer();
        navigationTree = new JTree(navigationModel);
        navigationTree.addTreeSelectionListener(new TreeSelectionListener() {
            @Override
            public void valueChanged(TreeSelectionEvent event) {
                // Quadro leaves hold their quadro name as a String user object, and their parent
                // is the AnexoTreeNode. Selecting the root matches neither branch and changes
                // nothing.
                DefaultMutableTreeNode node = (DefaultMutableTreeNode) event.getPath().getLastPathComponent();
                if (node instanceof AnexoTreeNode) {
                    Session.getCurrentDeclaracao().setSelectedAnexo(((AnexoTreeNode) node).getAnexo().getFormKey());
                } else if (node.getParent() instanceof AnexoTreeNode) {
                    // The anexo is set before the quadro because showQuadro looks for the quadro
                    // node under the selected anexo and findQuadroPanel searches only the visible
                    // card.
                    Session.getCurrentDeclaracao().setSelectedAnexo(
                            ((AnexoTreeNode) node.getParent()).getAnexo().getFormKey());
                    Session.getCurrentDeclaracao().setSelectedQuadro((String) node.getUserObject());
                }
            }
        });
        // This also shows the session's selected anexo, if there is one, so the initial card
        // matches the model.
        createAnexoPanels(declaracaoModel);

        JSplitPane form = new JSplitPane(JSplitPane.VERTICAL_SPLIT, new JScrollPane(anexosPanel), multiPurposeDisplayer);
        // When the split is resized, the form gets three quarters of the extra height and the help
        // and errors area gets the rest.
        form.setResizeWeight(0.75);
        JSplitPane main = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT, new JScrollPane(navigationTree), form);
        main.setDividerLocation(180);
        add(createToolBar(), BorderLayout.NORTH);
        add(main, BorderLayout.CENTER);

        // This listener is attached to the presentation model that is current at construction
        // time. Property names other than these three are ignored.
        Session.getCurrentDeclaracao().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (DeclaracaoPresentationModel.DECLARACAO_MODEL.equals(event.getPropertyName())) {
                    createAnexoPanels((DeclaracaoModel) event.getNewValue());
                } else if (DeclaracaoPresentationModel.SELECTED_ANEXO.equals(event.getPropertyName())) {
                    showAnexo((FormKey) event.getNewValue());
                } else if (DeclaracaoPresentationModel.SELECTED_QUADRO.equals(event.getPropertyName())) {
                    showQuadro((String) event.getNewValue());
                }
            }
        });
        // This is a global listener on the focus owner. When focus moves to a component inside a
        // quadro panel of the forms, that quadro becomes the selected one, so the tree and the
        // help follow the keyboard. Focus outside anexosPanel, or in a component with no enclosing
        // quadro panel, leaves the selection unchanged.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().addPropertyChangeListener("focusOwner",
                new PropertyChangeListener() {
                    @Override
                    public void propertyChange(PropertyChangeEvent event) {
                        Component focused = (Component) event.getNewValue();
                        if (focused != null && SwingUtilities.isDescendingFrom(focused, anexosPanel)
                                && getQuadroName(focused) != null) {
                            Session.getCurrentDeclaracao().setSelectedQuadro(getQuadroName(focused));
                        }
                    }
                });
    }

    /**
     * @return a barra com os botões das acções da aplicação
     */
    protected abstract JToolBar createToolBar();

    /**
     * @return o formulário do anexo, com os painéis (IBindablePanel) dos seus quadros ligados aos modelos
     */
    protected abstract JComponent createAnexoPanel(AnexoModel anexo);

    protected abstract DefaultMultiPurposeDisplayer createMultiPurposeDisplayer();

    public DefaultMultiPurposeDisplayer getMultiPurposeDisplayer() {
        return multiPurposeDisplayer;
    }

    /**
     * Vai ao sítio de uma ligação de uma mensagem de validação: selecciona o anexo e o quadro e põe o cursor no
     * campo ("aRosto.qQuadro01.fnifEntidade") ou na célula da tabela ("aRosto.qQuadro02.tquadro02T1.l3.c4": linha
     * 3, coluna 4 contando com a do número da linha).
     */
    public void goToLink(String link) {
        // Each dot-separated part is a one-letter tag followed by its value, and unknown tags are
        // ignored. For example, "aRosto.qQuadro02.tquadro02T1.l3.c4" gives anexo "Rosto", quadro
        // "Quadro02", field "quadro02T1", row 2 and column 3, counted from zero. An empty part, as
        // in "a..b", makes substring(1) throw, and a non-numeric l or c value throws
        // NumberFormatException.
        String anexo = null, quadro = null, field = null;
        // A value of -1 means the link did not give that part.
        int row = -1, column = -1;
        String[] parts = link.split("\\.");
        for (int i = 0; i < parts.length; i++) {
            String value = parts[i].substring(1);
            switch (parts[i].charAt(0)) {
                case 'a': anexo = value; break;
                case 'q': quadro = value; break;
                case 'f': case 't': field = value; break;
                case 'l': row = Integer.parseInt(value) - 1; break;
                case 'c': column = Integer.parseInt(value) - 1; break;
            }
        }
        DeclaracaoPresentationModel declaracao = Session.getCurrentDeclaracao();
        // The anexo is matched by FormKey name; if several anexos match, the last one wins. If
        // none matches, the selected anexo stays as it was, and the quadro is then looked up in
        // whichever card is showing.
        for (AnexoModel anexoModel : declaracao.getDeclaracaoModel().getAnexos()) {
            if (anexoModel.getFormKey().getName().equals(anexo)) {
                declaracao.setSelectedAnexo(anexoModel.getFormKey());
            }
        }
        // A link with only an anexo just selects that anexo.
        if (quadro == null) {
            return;
        }
        declaracao.setSelectedQuadro(quadro);
        // With no 'f' or 't' part, or no panel for the quadro, the component is null and only the
        // selection changes.
        JComponent component = field == null ? null : getComponent(findQuadroPanel(quadro), field);
        // A missing column (-1) becomes 0, so "l3" alone selects the third row's first cell. The
        // row is checked against the row count, but the column is not.
        if (component instanceof JTable && row >= 0 && row < ((JTable) component).getRowCount()) {
            JTable table = (JTable) component;
            table.changeSelection(row, Math.max(column, 0), false, false);
            table.scrollRectToVisible(table.getCellRect(row, Math.max(column, 0), true));
        }
        if (component != null) {
            // Taking focus fires the focus-owner listener, which selects this same quadro again.
            component.requestFocusInWindow();
        }
    }

    private void createAnexoPanels(DeclaracaoModel declaracaoModel) {
        // All cards are rebuilt from the new model. revalidate is needed because components
        // changed after the panel was laid out.
        anexosPanel.removeAll();
        for (AnexoModel anexo : declaracaoModel.getAnexos()) {
            anexosPanel.add(createAnexoPanel(anexo), anexo.getFormKey().getName());
        }
        anexosPanel.revalidate();
        FormKey selected = Session.getCurrentDeclaracao().getSelectedAnexo();
        if (selected != null) {
            showAnexo(selected);
        }
    }

    /**
     * The card is switched by name. The tree selection moves only when it is not already on this
     * anexo or one of its quadros. Without that check, choosing a quadro leaf, which first sets
     * the anexo, would jump the selection back up to the anexo node. A null tree selection is not
     * a descendant, so the anexo node is selected.
     */
    private void showAnexo(FormKey key) {
        ((CardLayout) anexosPanel.getLayout()).show(anexosPanel, key.getName());
        AnexoTreeNode node = findAnexoNode(key);
        if (node != null && !node.isNodeDescendant((DefaultMutableTreeNode) navigationTree.getLastSelectedPathComponent())) {
            navigationTree.setSelectionPath(new TreePath(node.getPath()));
        }
    }

    /**
     * Only the children of the selected anexo's node are searched, so a quadro name not found
     * there leaves the tree selection as it is.
     */
    private void showQuadro(String quadro) {
        AnexoTreeNode anexoNode = findAnexoNode(Session.getCurrentDeclaracao().getSelectedAnexo());
        for (int i = 0; anexoNode != null && i < anexoNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) anexoNode.getChildAt(i);
            if (node.getUserObject().equals(quadro)) {
                navigationTree.setSelectionPath(new TreePath(node.getPath()));
            }
        }
        JComponent panel = (JComponent) findQuadroPanel(quadro);
        Component focused = KeyboardFocusManager.getCurrentKeyboardFocusManager().getFocusOwner();
        // The panel is scrolled into view only when focus is not already inside it, so moving
        // between fields of a quadro does not make the view jump back to the top of the panel.
        if (panel != null && (focused == null || !SwingUtilities.isDescendingFrom(focused, panel))) {
            panel.scrollRectToVisible(new java.awt.Rectangle(0, 0, panel.getWidth(), panel.getHeight()));
        }
    }

    /**
     * Only the direct children of the root are checked. The result is null when no anexo node has
     * an equal FormKey.
     */
    private AnexoTreeNode findAnexoNode(FormKey key) {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) navigationModel.getRoot();
        for (int i = 0; i < root.getChildCount(); i++) {
            if (root.getChildAt(i) instanceof AnexoTreeNode
                    && ((AnexoTreeNode) root.getChildAt(i)).getAnexo().getFormKey().equals(key)) {
                return (AnexoTreeNode) root.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * @return o painel do quadro com este nome no anexo mostrado, ou null
     */
    protected IBindablePanel<?> findQuadroPanel(String quadro) {
        // CardLayout hides every card but the one shown, so this search covers only the current
        // anexo. A quadro with the same name in another anexo is not found.
        for (Component card : anexosPanel.getComponents()) {
            if (card.isVisible()) {
                IBindablePanel<?> panel = findQuadroPanel((Container) card, quadro);
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }

    /**
     * The search is depth-first and checks the container before its children, so the first match
     * in component order wins.
     */
    private static IBindablePanel<?> findQuadroPanel(Container container, String quadro) {
        if (container instanceof IBindablePanel && quadro.equals(getQuadroName((IBindablePanel<?>) container))) {
            return (IBindablePanel<?>) container;
        }
        for (Component child : container.getComponents()) {
            if (child instanceof Container) {
                IBindablePanel<?> panel = findQuadroPanel((Container) child, quadro);
                if (panel != null) {
                    return panel;
                }
            }
        }
        return null;
    }

    /**
     * @return o nome do quadro ("Quadro01") do painel onde o componente está, ou null
     */
    public static String getQuadroName(Component component) {
        // The search starts at the component's parent and stops at the nearest IBindablePanel. If
        // that panel's model is not a QuadroModel, the result is null even when an outer panel has
        // one.
        Object panel = SwingUtilities.getAncestorOfClass(IBindablePanel.class, component);
        return panel == null ? null : getQuadroName((IBindablePanel<?>) panel);
    }

    private static String getQuadroName(IBindablePanel<?> panel) {
        Object model = panel.getModel();
        // The name is the model class's simple name; for example, a model of class Quadro01 gives
        // "Quadro01". This is the same string the tree leaves, the help pages and goToLink's 'q'
        // part use.
        return model instanceof QuadroModel ? model.getClass().getSimpleName() : null;
    }

    /**
     * @return o componente que o painel dá pelo getter do campo ("get" + nome com a primeira letra maiúscula)
     */
    private static JComponent getComponent(IBindablePanel<?> panel, String field) {
        if (panel == null) {
            return null;
        }
        try {
            // getMethod finds only public methods with no arguments. A missing getter, a result
            // that is not a JComponent, or an exception thrown by the getter all give null, so
            // goToLink then only changes the selection.
            Method getter = panel.getClass().getMethod("get" + StringUtil.capitalize(field));
            return (JComponent) getter.invoke(panel);
        } catch (Exception e) {
            return null;
        }
    }
}
