package pt.opensoft.taxclient.ui.help;

/**
 * Mostra páginas de ajuda, pelo nome (o quadro "Quadro01", o anexo "Rosto" ou uma página como "Info").
 */
public interface HelpDisplayer {

    /**
     * pageName is the bare name, without path or extension.
     */
    void showPage(String pageName);
}
