/*
 * After a successful submission, builds and shows a non-modal dialog. It holds the declaration
 * number, an information text chosen by entity type and bank account, and buttons to save the
 * proof PDF or to close. The proof button calls Simplex130PrintAction.print with the proof flag
 * and the same number that the dialog shows. The model passed in must be a Simplex130Model,
 * because it is cast without a check.
 */
package pt.at.simplex130.actions.util;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.filechooser.FileNameExtensionFilter;

import pt.at.simplex130.Simplex130Parameters;
import pt.at.simplex130.actions.Simplex130PrintAction;
import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;
import pt.opensoft.taxclient.actions.util.TaxClientRevampedSubmitDialog;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.util.Session;

/**
 * Mostra a declaração submetida: o número que o portal lhe deu, a informação para o tipo de entidade e a conta
 * bancária do sujeito passivo, e o botão que grava o comprovativo em PDF.
 */
public class Simplex130SubmitDialog implements TaxClientRevampedSubmitDialog {

    public static final String TITLE = "Declaração submetida";

    @Override
    public void showSubmitted(DeclaracaoModel declaracao, final String numeroDeclaracao, boolean contaBancaria) {
        final Simplex130Model model = (Simplex130Model) declaracao;
        // The owner is the window that contains the main frame. It is null when there is no main
        // frame, and the dialog then has no parent.
        Window owner = Session.getMainFrame() == null ? null : SwingUtilities.getWindowAncestor(Session.getMainFrame());
        final JDialog dialog = new JDialog(owner, TITLE);

        // The information text is looked up with the code from getInfoCode, for example "C_1" or
        // "DEFAULT_0".
        JLabel text = new JLabel("<html><b>A declaração foi submetida com sucesso.</b><br><br>N.º Declaração: <b>"
                + numeroDeclaracao + "</b><br><br>" + Simplex130Parameters.instance().getInfoText(getInfoCode(model,
                        contaBancaria)) + "</html>");
        text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));

        JButton proof = new JButton("Gravar comprovativo");
        proof.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                JFileChooser chooser = new JFileChooser();
                // The suggested name keeps only ASCII letters, digits and hyphens from the number,
                // so "123/45 B" gives Comprovativo-12345B.pdf.
                chooser.setSelectedFile(new File("Comprovativo-" + numeroDeclaracao.replaceAll("[^0-9A-Za-z-]", "")
                        + ".pdf"));
                chooser.setFileFilter(new FileNameExtensionFilter("PDF (*.pdf)", "pdf"));
                if (chooser.showSaveDialog(dialog) == JFileChooser.APPROVE_OPTION) {
                    try {
                        // Unlike the print action, this does not add .pdf to a name the user
                        // typed, so the file is written under that name exactly. true marks the
                        // PDF as a proof carrying the number.
                        Simplex130PrintAction.print(model, chooser.getSelectedFile(), true, numeroDeclaracao);
                    } catch (Exception ex) {
                        // A failure to save is reported in a message box, and the dialog stays
                        // open so the user can try again.
                        JOptionPane.showMessageDialog(dialog, "Não foi possível gravar o comprovativo:\n" + ex,
                                TITLE, JOptionPane.ERROR_MESSAGE);
                    }
                }
            }
        });
        JButton close = new JButton("Fechar");
        close.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // dispose releases the dialog's window resources; each submission builds a new
                // dialog.
                dialog.dispose();
            }
        });
        JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttons.add(proof);
        buttons.add(close);

        dialog.getContentPane().add(text, BorderLayout.CENTER);
        dialog.getContentPane().add(buttons, BorderLayout.SOUTH);
        dialog.setSize(520, 320);
        // With a null owner, setLocationRelativeTo centres the dialog on the screen.
        dialog.setLocationRelativeTo(owner);
        dialog.setVisible(true);
    }

    /**
     * @return o código da informação (Simplex130Parameters.Info) para o tipo de entidade (C, D, ou os outros) e a
     *         conta bancária (1 se tem)
     */
    private static String getInfoCode(Simplex130Model model, boolean contaBancaria) {
        // Type C is checked before type D, so a type matching both is reported as C. A type
        // matching neither falls to DEFAULT: with an account, C gives "C_1", and without one, an
        // unlisted type gives "DEFAULT_0".
        String tipo = model.getRosto().getQuadro01().getTipoEntidade();
        String entidade = ValidatorUtil.isTipo(tipo, EntidadeEnum.C) ? "C"
                : ValidatorUtil.isTipo(tipo, EntidadeEnum.D) ? "D" : "DEFAULT";
        return entidade + "_" + (contaBancaria ? "1" : "0");
    }
}
