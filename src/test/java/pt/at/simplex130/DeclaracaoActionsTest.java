/*
 * Drives the running Simplex130 application through its Novo, Validar, Copiar and Colar actions,
 * and through saving and opening a file. Before each test a new application is started. The
 * current declaration is always fetched again from Session, because Novo and opening a file put a
 * new model there. Actions and model changes run on the Swing event thread through
 * Simplex130ApplicationTest.onEdt, and results are checked both in the model and in the fields on
 * screen.
 */
package pt.at.simplex130;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.KeyboardFocusManager;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JList;
import javax.swing.ListModel;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.at.simplex130.ui.rosto.Quadro01PanelExtension;
import pt.opensoft.swing.handlers.FileHandlerModel;
import pt.opensoft.taxclient.actions.ActionsTaxClientManager;
import pt.opensoft.taxclient.actions.file.TaxClientRevampedOpenFileAction;
import pt.opensoft.taxclient.actions.file.TaxClientRevampedSaveFileAction;
import pt.opensoft.taxclient.gui.DeclValidationMessage;
import pt.opensoft.taxclient.util.Session;

/**
 * Novo, Gravar, Abrir, Validar e Copiar/Colar no programa a correr.
 */
public class DeclaracaoActionsTest {

    /**
     * Gives each test its own folder for the saved declaration and the attached file, and removes
     * it afterwards.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private Simplex130Application app;

    /**
     * Runs before every test, so every test works on a newly created and started application.
     */
    @Before
    public void start() throws Exception {
        app = new Simplex130Application();
        app.start();
    }

    /**
     * Read again on every call: a reference kept from before Novo or an open would still point at
     * the replaced declaration.
     */
    static Simplex130Model declaracao() {
        return (Simplex130Model) Session.getCurrentDeclaracao().getDeclaracaoModel();
    }

    /** Preenche a declaração em edição com uma declaração correcta de uma comunidade religiosa (tipo a). */
    static void preencher(final Simplex130Model model, final FileHandlerModel ficheiro) throws Throwable {
        // The model is changed on the event thread because the panels on screen show the same
        // model, as the NIF field checks in the tests show.
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                preencherNaThreadDoSwing(model, ficheiro);
            }
        });
    }

    private static void preencherNaThreadDoSwing(Simplex130Model model, FileHandlerModel ficheiro) {
        Quadro01 quadro01 = model.getRosto().getQuadro01();
        quadro01.setNifEntidade(501442600L);
        quadro01.setTipoEntidade("a");
        quadro01.setBeneficioConsignacao("2");
        // The invoice line comes from Quadro02ValidatorTest.linha(), and the given file, which may
        // be null, is attached to it.
        Quadro02T1_Linha linha = pt.at.simplex130.validator.Quadro02ValidatorTest.linha();
        linha.setFicheiro(ficheiro);
        model.getRosto().getQuadro02().getQuadro02T1().add(linha);
        model.getRosto().getQuadro02().setSomaIVAFormula(null);
        model.getRosto().getQuadro02().setSomaValorFaturaFormula(null);
    }

    /**
     * Turns each entry of the first JList into the code before " - ". For example, "L101 - Quadro
     * 1: indique o NIF da entidade." becomes "L101", and any entry that is not a
     * DeclValidationMessage becomes "-".
     */
    private List<String> validationList() {
        ListModel list = Simplex130ApplicationTest.find(app.getContentPane(), JList.class).get(0).getModel();
        List<String> codes = new ArrayList<String>();
        for (int i = 0; i < list.getSize(); i++) {
            Object element = list.getElementAt(i);
            codes.add(element instanceof DeclValidationMessage ? ((DeclValidationMessage) element).formattedText().split(" - ")[0] : "-");
        }
        return codes;
    }

    @Test
    public void saveThenOpenGivesBackTheDeclarationAndItsFile() throws Throwable {
        // The attachment holds a zero byte and a byte above 127, so the later byte comparison
        // shows whether the copy is exact.
        final File anexo = folder.newFile("fatura.pdf");
        Files.write(anexo.toPath(), new byte[] { '%', 'P', 'D', 'F', 0, 1, 2, (byte) 200 });
        preencher(declaracao(), new FileHandlerModel(anexo.getPath()));
        // Filling the declaration marks it dirty, and saving must clear that flag.
        assertTrue(declaracao().isDirty());
        final File file = folder.newFile("declaracao.xml");
        TaxClientRevampedSaveFileAction.save(file);
        assertFalse(declaracao().isDirty());
        // Keeps the saved model so the reopened one can be compared with it field by field.
        final Simplex130Model gravada = declaracao();

        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() throws Exception {
                // Novo runs first, so a declaration equal to the saved one can only come from
                // reading the file.
                ActionsTaxClientManager.getAction("Novo").actionPerformed(null);
                TaxClientRevampedOpenFileAction.open(file);
            }
        });

        Simplex130Model aberta = declaracao();
        assertNotSame(gravada, aberta);
        assertFalse(aberta.isDirty());
        assertEquals(Long.valueOf(501442600L), aberta.getRosto().getQuadro01().getNifEntidade());
        assertEquals("2", aberta.getRosto().getQuadro01().getBeneficioConsignacao());
        Quadro02T1_Linha linha = aberta.getRosto().getQuadro02().getQuadro02T1().get(0);
        Quadro02T1_Linha original = gravada.getRosto().getQuadro02().getQuadro02T1().get(0);
        assertEquals(original.getNumeroFatura(), linha.getNumeroFatura());
        assertEquals(original.getDataFatura(), linha.getDataFatura());
        assertEquals(original.getNifFatura(), linha.getNifFatura());
        assertEquals(original.getCodigoBem(), linha.getCodigoBem());
        assertEquals(original.getImportado(), linha.getImportado());
        assertEquals(original.getValorTotalFatura(), linha.getValorTotalFatura());
        // The VAT value and its sum are checked against a fixed 23000, so the sum has to be right
        // after the open.
        assertEquals(Long.valueOf(23000L), linha.getValorIVA());
        assertEquals("fatura.pdf", linha.getFicheiro().getName());
        // The attachment path in the reopened line must lead to the same bytes as the original
        // file.
        assertArrayEquals(Files.readAllBytes(anexo.toPath()),
                Files.readAllBytes(new File(((FileHandlerModel) linha.getFicheiro()).getPathname()).toPath()));
        assertEquals(Long.valueOf(23000L), aberta.getRosto().getQuadro02().getSomaIVA());
        Quadro01PanelExtension panel = Simplex130ApplicationTest.find(app.getContentPane(),
                Quadro01PanelExtension.class).get(0);
        // The panel must show the opened NIF, which proves the UI follows the newly opened model.
        assertEquals("501442600", panel.getNifEntidade().getText());
    }

    @Test
    public void openRefusesAFileOfAnotherKind() throws Exception {
        File file = folder.newFile("outra.xml");
        // A root element of another kind must be refused with an IOException that names
        // Simplex130. If the file were accepted, the AssertionError would escape the catch and
        // fail the test.
        Files.write(file.toPath(), "<Outra xmlns='urn:x' versao='1'/>".getBytes("UTF-8"));
        try {
            TaxClientRevampedOpenFileAction.open(file);
            throw new AssertionError("ficheiro aceite");
        } catch (java.io.IOException e) {
            assertTrue(e.getMessage(), e.getMessage().contains("Simplex130"));
        }
    }

    @Test
    public void novoGivesAnEmptyDeclaration() throws Throwable {
        final Simplex130Model anterior = declaracao();
        // Filled without a file, then marked clean, so the declaration has no unsaved changes when
        // Novo runs.
        preencher(anterior, null);
        anterior.resetDirty();
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                ActionsTaxClientManager.getAction("Novo").actionPerformed(null);
            }
        });
        assertNotSame(anterior, declaracao());
        assertNull(declaracao().getRosto().getQuadro01().getNifEntidade());
        assertTrue(declaracao().getRosto().getQuadro02().getQuadro02T1().isEmpty());
        // The NIF field on screen must be empty too, not just the model.
        assertEquals("", Simplex130ApplicationTest.find(app.getContentPane(), Quadro01PanelExtension.class).get(0)
                .getNifEntidade().getText());
    }

    @Test
    public void validarListsTheErrorsWithTheirTexts() throws Throwable {
        // Validar runs on the empty declaration of the freshly started application. The first
        // message must be L101 with its full text.
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                ActionsTaxClientManager.getAction("Validar").actionPerformed(null);
            }
        });
        assertTrue(validationList().containsAll(java.util.Arrays.asList("L101", "L103", "L233")));
        DeclValidationMessage l101 = (DeclValidationMessage) Simplex130ApplicationTest
                .find(app.getContentPane(), JList.class).get(0).getModel().getElementAt(0);
        assertEquals("L101 - Quadro 1: indique o NIF da entidade.", l101.formattedText());

        // Once the declaration is filled, the list must hold a single entry that is not a
        // validation message.
        preencher(declaracao(), null);
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() {
                ActionsTaxClientManager.getAction("Validar").actionPerformed(null);
            }
        });
        assertEquals(java.util.Arrays.asList("-"), validationList());
    }

    @Test
    public void copyAndPasteMoveTextBetweenFields() throws Throwable {
        // The window is shown because keyboard focus only reaches components that are on screen.
        // It is disposed in the finally block even when an assertion fails.
        app.setVisible(true);
        try {
            final Quadro01PanelExtension panel = Simplex130ApplicationTest.find(app.getContentPane(),
                    Quadro01PanelExtension.class).get(0);
            Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
                public void run() {
                    declaracao().getRosto().getQuadro01().setTipoEntidade("d");
                }
            });
            // Copiar and Colar are run with the source field and then the target field holding the
            // permanent focus.
            focus(panel.getNifEntidade());
            Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
                public void run() {
                    panel.getNifEntidade().setText("501442600");
                    panel.getNifEntidade().selectAll();
                    ActionsTaxClientManager.getAction("Copiar").actionPerformed(null);
                }
            });
            focus(panel.getNifFuncionario());
            Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
                public void run() {
                    ActionsTaxClientManager.getAction("Colar").actionPerformed(null);
                }
            });
            assertEquals("501442600", panel.getNifFuncionario().getText());
        } finally {
            app.dispose();
        }
    }

    /**
     * Focus requests are asynchronous, so the request is repeated up to 50 times with 100 ms
     * pauses, about five seconds in all. The final assert fails if the field never gets focus.
     */
    private static void focus(final javax.swing.JComponent field) throws Exception {
        for (int i = 0; i < 50 && KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner() != field; i++) {
            javax.swing.SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    field.requestFocus();
                }
            });
            Thread.sleep(100);
        }
        assertEquals(field, KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner());
    }
}
