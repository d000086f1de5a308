package pt.at.simplex130;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Window;
import java.io.File;
import java.net.ServerSocket;
import java.net.URL;
import java.util.Calendar;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JLabel;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.pdfbox.pdmodel.PDDocument;
import org.pdfbox.util.PDFTextStripper;

import pt.at.simplex130.actions.Simplex130PrintAction;
import pt.at.simplex130.actions.util.Simplex130SubmitDialog;
import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.util.Session;
import stubs.portal.PortalSubmissaoStandIn;

/**
 * Imprimir, Submeter (ao substituto do portal) e o arranque como applet.
 */
public class PrintSubmitAppletTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set by submit and stopped in stop; it stays null in tests that never submit.
     */
    private PortalSubmissaoStandIn portal;

    @After
    public void stop() {
        if (portal != null) {
            portal.stop();
        }
        // Disposes all windows, the submit dialog included, so that a later search of
        // Window.getWindows() finds nothing left from an earlier test.
        for (Window window : Window.getWindows()) {
            window.dispose();
        }
    }

    /**
     * Extracts all the page text of the PDF. The document is closed in finally, so the file is
     * released even when stripping fails.
     */
    private static String text(File pdf) throws Exception {
        PDDocument document = PDDocument.load(pdf);
        try {
            return new PDFTextStripper().getText(document);
        } finally {
            document.close();
        }
    }

    @Test
    public void printingWritesTheNifLinesAndTotals() throws Throwable {
        new Simplex130Application().start();
        final Simplex130Model model = DeclaracaoActionsTest.declaracao();
        DeclaracaoActionsTest.preencher(model, null);
        // Adds a second line with 46,00 of IVA and 246,00 in total. Amounts are in cents, so 4600
        // prints as 46,00.
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                Quadro02T1_Linha segunda = pt.at.simplex130.validator.Quadro02ValidatorTest.linha();
                segunda.setValorIVA(4600L);
                segunda.setValorTotalFatura(24600L);
                model.getRosto().getQuadro02().getQuadro02T1().add(segunda);
            }
        });
        File pdf = folder.newFile("listagem.pdf");
        // The third argument false prints the plain listing. The test expects it to carry the
        // notice that it is not a proof, unlike the receipt printed with true further down.
        Simplex130PrintAction.print(model, pdf, false, "");

        String text = text(pdf);
        assertTrue(text, text.contains("Esta listagem não serve como comprovativo"));
        assertTrue(text, text.contains("501442600"));
        assertTrue(text, text.contains("230,00") && text.contains("1.230,00"));
        assertTrue(text, text.contains("46,00") && text.contains("246,00"));
        // The totals row sums both lines: 230,00 + 46,00 = 276,00 of IVA, and 1.230,00 + 246,00 =
        // 1.476,00 in total.
        assertTrue(text, text.contains("TOTAL") && text.contains("276,00") && text.contains("1.476,00"));
    }

    /** Arranca o programa com uma declaração correcta do tipo d e o substituto do portal, e carrega em Submeter. */
    private JDialog submit(boolean valida) throws Throwable {
        int port;
        ServerSocket socket = new ServerSocket(0);
        port = socket.getLocalPort();
        socket.close();
        Properties contas = new Properties();
        contas.setProperty("500100144", "0");
        contas.setProperty("omissao", "1");
        portal = new PortalSubmissaoStandIn(contas);
        portal.start(port);

        new Simplex130Application().start();
        final Simplex130Model model = DeclaracaoActionsTest.declaracao();
        DeclaracaoActionsTest.preencher(model, null);
        final Quadro01 quadro01 = model.getRosto().getQuadro01();
        final Simplex130SubmitAction action = new Simplex130SubmitAction("http://127.0.0.1:" + port
                + "/simplex130/submeter", "http://127.0.0.1:" + port + "/simplex130/entregar");
        final boolean semErros = valida;
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                quadro01.setNifEntidade(500100144L);
                quadro01.setTipoEntidade("d");
                // With valida false the worker NIF of this type d entity stays null, which is what
                // makes the declaration invalid.
                quadro01.setNifFuncionario(semErros ? 501442600L : null);
                Quadro02T1_Linha linha = model.getRosto().getQuadro02().getQuadro02T1().get(0);
                linha.setCodigoBem(101L);
                model.getRosto().getQuadro02().getQuadro02T1().set(0, linha);
                // Fires the submit as a button press would, on the Swing thread. The method then
                // looks for the dialog it opened.
                action.actionPerformed(null);
            }
        });
        // Scans the open windows for a showing dialog with the submit dialog's title. It returns
        // null when none opened, which is the expected result when validation stops the
        // submission.
        for (Window window : Window.getWindows()) {
            if (window.isShowing() && window instanceof JDialog
                    && Simplex130SubmitDialog.TITLE.equals(((JDialog) window).getTitle())) {
                return (JDialog) window;
            }
        }
        return null;
    }

    @Test
    public void submitShowsTheReceiptAndTheInfoForTheEntity() throws Throwable {
        JDialog dialog = submit(true);
        // The first label of the dialog holds the answer text, with the receipt number and the
        // entity's info.
        String text = Simplex130ApplicationTest.find(dialog.getContentPane(), JLabel.class).get(0).getText();
        assertTrue(text, text.contains("130-" + Calendar.getInstance().get(Calendar.YEAR) + "-000001"));
        assertTrue(text, text.contains(Simplex130Parameters.instance().getInfoText("D_0")));
        assertFalse(text, text.contains(Simplex130Parameters.instance().getInfoText("DEFAULT_1")));

        File proof = folder.newFile("comprovativo.pdf");
        // True prints the proof version, which shows the given receipt number under N.º
        // Declaração.
        Simplex130PrintAction.print(DeclaracaoActionsTest.declaracao(), proof, true, "130-2026-000001");
        String pdf = text(proof);
        assertTrue(pdf, pdf.contains("N.º Declaração") && pdf.contains("130-2026-000001"));
        assertFalse(pdf, pdf.contains("não serve como comprovativo"));
    }

    @Test
    public void anInvalidDeclarationIsNotSent() throws Throwable {
        // An invalid declaration must open no submit dialog. The next line confirms that the base
        // declaration alone already has validation errors.
        assertEquals(null, submit(false));
        assertTrue(Session.getDeclaracaoModelValidator().validate(DeclaracaoActionsTest.declaracao()).hasErrors());
        JDialog dialog = submit(true);
        String text = Simplex130ApplicationTest.find(dialog.getContentPane(), JLabel.class).get(0).getText();
        // The valid submission is expected to get counter 000001; the message names the case where
        // the invalid one reached the portal first.
        assertTrue("o portal recebeu antes a declaração inválida: " + text, text.contains("-000001"));
    }

    @Test
    public void theAppletStartsWithRostoAndQuadro01Selected() throws Exception {
        // The stub answers only the production flag, with false. All other parameters, both base
        // URLs and the context are null.
        Simplex130Applet applet = new Simplex130Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return Simplex130Parameters.ISPRODUCTION.equals(name) ? "false" : null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        // init builds the UI into the applet's content pane. The test checks that this pane is the
        // session's main frame, that Rosto and Quadro01 are selected, and that the new declaration
        // is not dirty.
        applet.init();
        assertEquals(new FormKey(RostoModel.class), Session.getCurrentDeclaracao().getSelectedAnexo());
        assertEquals("Quadro01", Session.getCurrentDeclaracao().getSelectedQuadro());
        assertTrue(applet.getContentPane() == Session.getMainFrame());
        assertFalse(Session.getCurrentDeclaracao().getDeclaracaoModel().isDirty());
    }
}
