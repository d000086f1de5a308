/*
 * Builds the main window of the declaration client on top of the generic MainFrame. The
 * constructor publishes this application's file version to the shared taxclient parameters. The
 * toolbar is assembled from actions looked up by name in ActionsTaxClientManager, in groups split
 * by separators, with the version text and logo pushed to the right. Each annex is shown as a
 * vertical stack of the two quadro panels, built with bindings on. The side display comes from the
 * application's own multi-purpose displayer.
 */
package pt.at.simplex130.gui;

import java.awt.Component;

import javax.swing.Action;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.SwingConstants;

import pt.at.simplex130.Simplex130Parameters;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.at.simplex130.ui.multi.impl.Simplex130MultiPurposeDisplayer;
import pt.at.simplex130.ui.rosto.Quadro01PanelExtension;
import pt.at.simplex130.ui.rosto.Quadro02PanelExtension;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.taxclient.actions.ActionsTaxClientManager;
import pt.opensoft.taxclient.model.AnexoModel;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.NavigationModel;
import pt.opensoft.taxclient.ui.MainFrame;
import pt.opensoft.taxclient.ui.multi.impl.DefaultMultiPurposeDisplayer;
import pt.opensoft.taxclient.util.TaxclientParameters;

/**
 * Janela principal do Simplex130: a barra com as acções registadas, o Rosto com os quadros 1 e 2, e a ajuda e os
 * erros da validação.
 */
public class Simplex130ApplicationMainFrame extends MainFrame {

    private static final long serialVersionUID = 1L;

    public Simplex130ApplicationMainFrame(DeclaracaoModel declaracaoModel, NavigationModel navigationModel) {
        super(declaracaoModel, navigationModel);
        // Runs right after the superclass constructor, so the version is set once the frame
        // exists.
        TaxclientParameters.setFileVersion(Simplex130Parameters.instance().getFileVersion());
    }

    @Override
    protected JToolBar createToolBar() {
        JToolBar toolBar = new JToolBar();
        toolBar.setFloatable(false);
        // Names must match actions registered in ActionsTaxClientManager; addButton reads the
        // button text from each action's NAME.
        addButton(toolBar, "Novo", Simplex130GUIParameters.ICON_NOVO);
        addButton(toolBar, "Abrir", Simplex130GUIParameters.ICON_ABRIR);
        addButton(toolBar, "Gravar", Simplex130GUIParameters.ICON_GRAVAR);
        addButton(toolBar, "Imprimir", Simplex130GUIParameters.ICON_IMPRIMIR);
        toolBar.addSeparator();
        addButton(toolBar, "Validar", Simplex130GUIParameters.ICON_VALIDAR);
        addButton(toolBar, "Submeter", Simplex130GUIParameters.ICON_SUBMETER);
        toolBar.addSeparator();
        addButton(toolBar, "Copiar", null);
        addButton(toolBar, "Cortar", null);
        addButton(toolBar, "Colar", null);
        toolBar.addSeparator();
        addButton(toolBar, "AjudaPreenchimento", Simplex130GUIParameters.ICON_AJUDA);
        // The info panel's action name comes from the application parameters rather than a fixed
        // string, and the button gets no icon.
        addButton(toolBar, Simplex130Parameters.instance().getInfoPanelName(), null);
        // The glue takes up the free width, pushing the version label and the logo to the right
        // end of the bar.
        toolBar.add(Box.createHorizontalGlue());
        toolBar.add(new JLabel("Versão " + Simplex130Parameters.instance().getAppVersion() + " de "
                + Simplex130Parameters.instance().getAppVersionDate() + "  "));
        toolBar.add(new JLabel(IconFactory.getIcon(Simplex130GUIParameters.ICON_APP_LOGO)));
        return toolBar;
    }

    private static void addButton(JToolBar toolBar, String actionName, String iconName) {
        // The action supplies the button's behaviour and label; a null iconName keeps whatever
        // icon the action gives.
        Action action = ActionsTaxClientManager.getAction(actionName);
        JButton button = toolBar.add(action);
        if (iconName != null) {
            button.setIcon(IconFactory.getIcon(iconName));
        }
        // The text is set explicitly from the action's NAME so every button shows its label,
        // placed under the icon by the two lines after.
        button.setText((String) action.getValue(Action.NAME));
        button.setVerticalTextPosition(SwingConstants.BOTTOM);
        button.setHorizontalTextPosition(SwingConstants.CENTER);
        // Non-focusable buttons leave keyboard focus in the field being edited when clicked, which
        // matters for the copy, cut and paste actions.
        button.setFocusable(false);
    }

    @Override
    protected JComponent createAnexoPanel(AnexoModel anexo) {
        // Only the Rosto annex is handled; any other AnexoModel type fails this cast with a
        // ClassCastException.
        RostoModel rosto = (RostoModel) anexo;
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));
        // skipBinding is false, so each panel binds itself to its quadro as it is built.
        add(panel, new Quadro01PanelExtension(rosto.getQuadro01(), false));
        add(panel, new Quadro02PanelExtension(rosto.getQuadro02(), false));
        return panel;
    }

    private static void add(JPanel panel, JComponent quadro) {
        // BoxLayout places children by their alignmentX; giving every quadro the same left
        // alignment keeps their left edges in line.
        quadro.setAlignmentX(Component.LEFT_ALIGNMENT);
        panel.add(quadro);
    }

    @Override
    protected DefaultMultiPurposeDisplayer createMultiPurposeDisplayer() {
        return new Simplex130MultiPurposeDisplayer();
    }
}
