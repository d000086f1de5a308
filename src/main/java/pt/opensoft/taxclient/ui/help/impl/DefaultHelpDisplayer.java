/*
 * Shows help pages from the classpath in a read-only HTML pane, with an optional title label above
 * it. showPage turns a page name into a resource path. A missing resource, or one that fails to
 * load, becomes a short message in the pane instead of an exception. When links are followed, an
 * activated link is loaded through the same show method.
 */
package pt.opensoft.taxclient.ui.help.impl;

import java.awt.BorderLayout;
import java.io.IOException;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;

import pt.opensoft.taxclient.ui.help.HelpDisplayer;

/**
 * Mostra as páginas HTML de ajuda do classpath, em /help/&lt;nome&gt;.html.
 */
public class DefaultHelpDisplayer extends JPanel implements HelpDisplayer {

    private static final long serialVersionUID = 1L;

    /**
     * The leading slash makes getResource resolve from the classpath root rather than this class's
     * package. For example, "Quadro01" gives "/help/Quadro01.html".
     */
    public static final String HELP_PATH = "/help/";

    private final JEditorPane page = new JEditorPane();
    private final JLabel title = new JLabel();

    /**
     * @param showTitle se mostra o nome da página por cima dela
     * @param followLinks se as ligações da página abrem a página ligada
     */
    public DefaultHelpDisplayer(boolean showTitle, boolean followLinks) {
        super(new BorderLayout());
        page.setEditable(false);
        page.setContentType("text/html");
        if (followLinks) {
            page.addHyperlinkListener(new HyperlinkListener() {
                @Override
                public void hyperlinkUpdate(HyperlinkEvent event) {
                    // Only clicks (ACTIVATED) load the link; hover events (ENTERED, EXITED) are
                    // ignored.
                    if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
                        show(event.getURL());
                    }
                }
            });
        }
        title.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
        title.setVisible(showTitle);
        add(title, BorderLayout.NORTH);
        add(new JScrollPane(page), BorderLayout.CENTER);
    }

    @Override
    public void showPage(String pageName) {
        // The title changes even when the page is not found.
        title.setText("Ajuda: " + pageName);
        URL url = getClass().getResource(HELP_PATH + pageName + ".html");
        if (url == null) {
            page.setText("<html><body>Não há ajuda para " + pageName + ".</body></html>");
        } else {
            show(url);
        }
    }

    private void show(URL url) {
        try {
            // An IOException from loading shows a message naming the URL, so the pane never keeps
            // a half-loaded error state visible to the caller.
            page.setPage(url);
        } catch (IOException e) {
            page.setText("<html><body>Não foi possível abrir " + url + ".</body></html>");
        }
    }

}
