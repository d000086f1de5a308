package pt.opensoft.taxclient.actions.file;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.persistence.DeclaracaoModelXml;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.taxclient.util.TaxclientParameters;

/**
 * Grava a declaração em edição num ficheiro XML escolhido pelo utilizador.
 */
public class TaxClientRevampedSaveFileAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    /** O ficheiro da declaração em edição (o último gravado ou aberto), ou null para uma declaração nova. */
    static File currentFile;

    public TaxClientRevampedSaveFileAction() {
        super("Gravar");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        save(Session.getMainFrame());
    }

    /**
     * Pede o ficheiro e grava nele a declaração.
     *
     * @return se gravou
     */
    public static boolean save(Component parent) {
        JFileChooser chooser = createFileChooser();
        // Cancelling returns false, which askToSave treats as "do not continue".
        if (chooser.showSaveDialog(parent) != JFileChooser.APPROVE_OPTION) {
            return false;
        }
        File file = chooser.getSelectedFile();
        // Case-insensitive check: "decl" becomes "decl.xml", while "decl.XML" is kept as it is.
        if (!file.getName().toLowerCase().endsWith(".xml")) {
            file = new File(file.getPath() + ".xml");
        }
        try {
            save(file);
            return true;
        } catch (IOException e) {
            JOptionPane.showMessageDialog(parent, "Não foi possível gravar o ficheiro:\n" + e.getMessage(), "Gravar",
                    JOptionPane.ERROR_MESSAGE);
            return false;
        }
    }

    /**
     * Grava a declaração em edição no ficheiro, que passa a ser o seu.
     */
    public static void save(File file) throws IOException {
        DeclaracaoModel declaracao = Session.getCurrentDeclaracao().getDeclaracaoModel();
        OutputStream out = new FileOutputStream(file);
        // The stream is closed even when writing fails. The exception then skips the reset below,
        // so the declaration stays marked as altered.
        try {
            DeclaracaoModelXml.write(declaracao, TaxclientParameters.getFileVersion(), out);
        } finally {
            out.close();
        }
        // Reset only after a complete write.
        declaracao.resetDirty();
        currentFile = file;
    }

    /**
     * Se a declaração em edição foi alterada desde que foi criada, aberta ou gravada, pergunta se a grava.
     *
     * @return se se pode continuar: não estava alterada, foi gravada, ou o utilizador não a quis gravar
     */
    public static boolean askToSave(Component parent) {
        // With no declaration in the session there is nothing to lose.
        if (Session.getCurrentDeclaracao() == null || !Session.getCurrentDeclaracao().getDeclaracaoModel().isDirty()) {
            return true;
        }
        int answer = JOptionPane.showConfirmDialog(parent, "A declaração foi alterada. Deseja gravá-la?", "Gravar",
                JOptionPane.YES_NO_CANCEL_OPTION);
        if (answer == JOptionPane.YES_OPTION) {
            // Continuing depends on the save succeeding; cancelling its file dialog also stops the
            // caller.
            return save(parent);
        }
        // NO continues. CANCEL, or closing the dialog (CLOSED_OPTION), stops.
        return answer == JOptionPane.NO_OPTION;
    }

    static JFileChooser createFileChooser() {
        // With a current file the chooser starts in its folder and selects it; with null it opens
        // in the default directory with nothing selected.
        JFileChooser chooser = new JFileChooser(currentFile);
        chooser.setSelectedFile(currentFile);
        chooser.setFileFilter(new FileNameExtensionFilter("Declarações (*.xml)", "xml"));
        return chooser;
    }
}
