/*
 * Replaces the declaration being edited with one read from a file the user picks. actionPerformed
 * first lets askToSave deal with unsaved changes, then shows the chooser built by the save action,
 * which starts at currentFile. open builds an empty declaration through the "Novo" action, fills
 * it from the XML, puts it in the session, marks it clean and records it as currentFile, the field
 * shared with the save action. Read errors are shown in a dialog.
 */
package pt.opensoft.taxclient.actions.file;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import pt.opensoft.taxclient.actions.ActionsTaxClientManager;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.persistence.DeclaracaoModelXml;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.taxclient.util.TaxclientParameters;

/**
 * Abre uma declaração gravada, que substitui a que está em edição (depois de perguntar se esta se grava, se foi
 * alterada).
 */
public class TaxClientRevampedOpenFileAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public TaxClientRevampedOpenFileAction() {
        super("Abrir");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        Component parent = Session.getMainFrame();
        // A Cancel answer, or a save that fails, stops here before any file dialog appears.
        if (!TaxClientRevampedSaveFileAction.askToSave(parent)) {
            return;
        }
        JFileChooser chooser = TaxClientRevampedSaveFileAction.createFileChooser();
        if (chooser.showOpenDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        try {
            open(chooser.getSelectedFile());
        } catch (IOException ex) {
            JOptionPane.showMessageDialog(parent, "Não foi possível abrir o ficheiro:\n" + ex.getMessage(), "Abrir",
                    JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Lê o ficheiro para uma declaração nova (a da acção "Novo") e põe-na em edição.
     */
    public static void open(File file) throws IOException {
        // The action registered as "Novo" must be a TaxClientRevampedNewFileAction, so the file is
        // read into a model that already has every anexo and quadro the reader looks up.
        DeclaracaoModel declaracao = ((TaxClientRevampedNewFileAction) ActionsTaxClientManager.getAction("Novo"))
                .inicializaDeclarationModel();
        InputStream in = new FileInputStream(file);
        try {
            DeclaracaoModelXml.read(in, declaracao, TaxclientParameters.getFileVersion());
        } finally {
            // The stream is closed even when read throws.
            in.close();
        }
        // The session gets the declaration only after a complete read, so a failed read leaves the
        // one being edited in place.
        Session.getCurrentDeclaracao().setDeclaracaoModel(declaracao);
        // The values just loaded become the saved state, so askToSave does not ask until they
        // change.
        declaracao.resetDirty();
        TaxClientRevampedSaveFileAction.currentFile = file;
    }
}
