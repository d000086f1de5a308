/*
 * Swing action that asks for a target file and writes the current declaration to it as a PDF
 * listing. The static print method does the writing and also produces the proof of a submitted
 * declaration. The model is taken from Session's current declaration, so one must be open.
 */
package pt.at.simplex130.actions;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.swing.AbstractAction;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileNameExtensionFilter;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.print.Simplex130PDFRenderer;
import pt.opensoft.taxclient.util.Session;

/**
 * Imprime a declaração em edição para um ficheiro PDF escolhido pelo utilizador (uma listagem que não serve de
 * comprovativo).
 */
public class Simplex130PrintAction extends AbstractAction {

    private static final long serialVersionUID = 1L;

    public Simplex130PrintAction() {
        super("Imprimir");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        JFileChooser chooser = new JFileChooser();
        chooser.setSelectedFile(new File("Simplex130.pdf"));
        chooser.setFileFilter(new FileNameExtensionFilter("PDF (*.pdf)", "pdf"));
        // If the user cancels or the dialog fails, the method returns without writing anything.
        if (chooser.showSaveDialog(Session.getMainFrame()) != JFileChooser.APPROVE_OPTION) {
            return;
        }
        File file = chooser.getSelectedFile();
        // Appends .pdf when the name lacks it, ignoring case: "decl" becomes "decl.pdf", while
        // "DECL.PDF" is kept.
        if (!file.getName().toLowerCase().endsWith(".pdf")) {
            file = new File(file.getPath() + ".pdf");
        }
        try {
            // false and the empty number make this a listing rather than a proof.
            print((Simplex130Model) Session.getCurrentDeclaracao().getDeclaracaoModel(), file, false, "");
        } catch (Exception ex) {
            JOptionPane.showMessageDialog(Session.getMainFrame(), "Não foi possível imprimir a declaração:\n" + ex,
                    "Imprimir", JOptionPane.ERROR_MESSAGE);
        }
    }

    /**
     * Escreve no ficheiro a listagem da declaração, ou o comprovativo da declaração submetida com este número.
     */
    public static void print(Simplex130Model model, File file, boolean servesAsProof, String numParticipacao)
            throws Exception {
        // FileOutputStream overwrites an existing file. The finally block closes the stream even
        // when rendering throws, and the exception still reaches the caller.
        OutputStream out = new FileOutputStream(file);
        try {
            new Simplex130PDFRenderer(out, model, servesAsProof, numParticipacao).render();
        } finally {
            out.close();
        }
    }
}
