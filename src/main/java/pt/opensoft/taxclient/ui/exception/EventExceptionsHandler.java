package pt.opensoft.taxclient.ui.exception;

import javax.swing.JOptionPane;

/**
 * Trata as excepções não previstas: escreve-as no erro padrão e avisa o utilizador, com o nome e a versão da
 * aplicação, que as subclasses indicam.
 */
public class EventExceptionsHandler {

    public void handle(Throwable thrown) {
        // The stack trace is printed first, so it is kept even while the modal dialog is open.
        thrown.printStackTrace();
        JOptionPane.showMessageDialog(null, "Ocorreu um erro inesperado na aplicação:\n" + thrown
                + "\n\nVersão " + getAppVersion() + " (" + getAppInternalVersion() + ")", getAppTitle(),
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Subclasses override these three with the application's name and versions.
     */
    protected String getAppTitle() {
        return "Erro";
    }

    protected String getAppVersion() {
        return "";
    }

    protected String getAppInternalVersion() {
        return "";
    }
}
