/*
 * Shows one named page in the main frame's help displayer. The page name is also the action's
 * label, and the icon is looked up by iconName.
 */
package pt.opensoft.taxclient.actions.util;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

import pt.opensoft.swing.IconFactory;
import pt.opensoft.taxclient.util.Session;

/**
 * Mostra uma página de informação (por exemplo "Info") no painel de ajuda.
 */
public class ShowGenericPageAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    private final String pageName;

    public ShowGenericPageAction(String pageName, String iconName) {
        super(pageName, IconFactory.getIcon(iconName));
        this.pageName = pageName;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        // This is the same showHelp call the fill-in help action makes with quadro and anexo
        // names.
        Session.getMainFrame().getMultiPurposeDisplayer().showHelp(pageName);
    }
}
