/*
 * Holds two tabs, help at index 0 and validation at index 1. The code refers to the tabs by these
 * indexes, so the order of the addTab calls matters. Double-clicking or pressing Enter on a
 * DeclValidationMessage in the list calls the session's MainFrame.goToLink with the message's
 * link. A session listener clears the list when the declaration is replaced. When
 * helpFollowsSelection is set, it also shows the help page of the newly selected quadro or anexo.
 * Session.getCurrentDeclaracao() must be set before construction.
 */
package pt.opensoft.taxclient.ui.multi.impl;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Iterator;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;

import com.jgoodies.validation.ValidationResult;

import pt.opensoft.taxclient.gui.DeclValidationMessage;
import pt.opensoft.taxclient.model.DeclaracaoPresentationModel;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.ui.help.HelpDisplayer;
import pt.opensoft.taxclient.ui.help.impl.DefaultHelpDisplayer;
import pt.opensoft.taxclient.ui.validation.ErrorValidationRenderer;
import pt.opensoft.taxclient.util.Session;

/**
 * Painel da janela principal que mostra a ajuda e as páginas de informação, num separador, e os erros da
 * validação, noutro. Escolher um erro (duplo clique ou Enter) leva ao campo ou célula em causa.
 */
public class DefaultMultiPurposeDisplayer extends JPanel {

    private static final long serialVersionUID = 1L;

    public static final String HELP_TAB = "Ajuda";
    public static final String VALIDATION_TAB = "Validação";
    public static final String NO_ERRORS = "A declaração não tem erros.";

    protected final JTabbedPane tabs = new JTabbedPane();
    protected final HelpDisplayer helpDisplayer;
    /**
     * The list holds the result's message objects, or the NO_ERRORS string alone. The renderer
     * colours only messages, and goToSelectedMessage ignores the string.
     */
    protected final DefaultListModel validationMessages = new DefaultListModel();
    protected final JList validationList = new JList(validationMessages);

    /**
     * @param helpFollowsSelection se a ajuda mostrada acompanha o anexo e o quadro seleccionados
     */
    public DefaultMultiPurposeDisplayer(final boolean helpFollowsSelection) {
        super(new BorderLayout());
        helpDisplayer = createHelpDisplayer();
        // createHelpDisplayer is called from the constructor, and its result must also be a
        // Component or this cast throws ClassCastException.
        tabs.addTab(HELP_TAB, (Component) helpDisplayer);
        validationList.setCellRenderer(new ErrorValidationRenderer());
        validationList.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                // A single click only selects a message. The second click of a double-click
                // navigates to it.
                if (e.getClickCount() == 2) {
                    goToSelectedMessage();
                }
            }
        });
        validationList.addKeyListener(new KeyAdapter() {
            @Override
            public void keyPressed(KeyEvent e) {
                if (e.getKeyCode() == KeyEvent.VK_ENTER) {
                    goToSelectedMessage();
                }
            }
        });
        tabs.addTab(VALIDATION_TAB, new JScrollPane(validationList));
        add(tabs, BorderLayout.CENTER);
        Session.getCurrentDeclaracao().addPropertyChangeListener(new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent event) {
                if (DeclaracaoPresentationModel.DECLARACAO_MODEL.equals(event.getPropertyName())) {
                    validationMessages.clear();
                    // Setting the title at index 1 drops the error count from the previous
                    // validation.
                    tabs.setTitleAt(1, VALIDATION_TAB);
                } else if (!helpFollowsSelection || event.getNewValue() == null) {
                    return;
                } else if (DeclaracaoPresentationModel.SELECTED_QUADRO.equals(event.getPropertyName())) {
                    // The quadro name is the page name; for example, "Quadro01" loads
                    // /help/Quadro01.html with the default displayer. When the tree sets the anexo
                    // and then the quadro, the quadro's page is the one left showing.
                    helpDisplayer.showPage((String) event.getNewValue());
                } else if (DeclaracaoPresentationModel.SELECTED_ANEXO.equals(event.getPropertyName())) {
                    helpDisplayer.showPage(((FormKey) event.getNewValue()).getName());
                }
            }
        });
    }

    public HelpDisplayer createHelpDisplayer() {
        return new DefaultHelpDisplayer(false, false);
    }

    /**
     * Mostra a página de ajuda ou de informação com este nome.
     */
    public void showHelp(String pageName) {
        helpDisplayer.showPage(pageName);
        // Switches to the help tab so the page is visible.
        tabs.setSelectedIndex(0);
    }

    /**
     * Mostra os erros da validação, ou que não há erros.
     */
    public void showValidationResult(ValidationResult result) {
        validationMessages.clear();
        for (Iterator<?> i = result.getMessages().iterator(); i.hasNext();) {
            validationMessages.addElement(i.next());
        }
        if (result.isEmpty()) {
            validationMessages.addElement(NO_ERRORS);
        }
        // The count is the number of messages. It is 0 when only the NO_ERRORS line is shown, so
        // three errors give "Validação (3)".
        tabs.setTitleAt(1, VALIDATION_TAB + " (" + result.getMessages().size() + ")");
        tabs.setSelectedIndex(1);
    }

    private void goToSelectedMessage() {
        Object message = validationList.getSelectedValue();
        if (message instanceof DeclValidationMessage) {
            // Session.getMainFrame() must have been set for this to work; a plain String entry
            // never reaches it.
            Session.getMainFrame().goToLink(((DeclValidationMessage) message).getLink());
        }
    }
}
