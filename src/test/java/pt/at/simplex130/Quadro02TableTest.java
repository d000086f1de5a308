/*
 * Works the quadro 2 table of the started application as a user would, through its add and remove
 * buttons, its cell editors and the panel's sum fields. After each step it checks that the edit
 * reached the Quadro02 bean and its control sums. Each test starts a fresh application in start,
 * then runs its steps on the Swing thread through onEdt, because the table and its editors are
 * Swing components. Values go through the editors, so parsing of dates, NIFs and comma-decimal
 * amounts is exercised, and amounts end up stored as cents.
 */
package pt.at.simplex130;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.junit.Before;
import org.junit.Test;

import pt.at.simplex130.model.Simplex130Model;
import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.at.simplex130.ui.rosto.Quadro02PanelExtension;
import pt.at.simplex130.util.BemServicoEnum;
import pt.opensoft.swing.components.JExtendedFileChooser;
import pt.opensoft.swing.components.JRemoveLineIconableButton;
import pt.opensoft.swing.handlers.FileHandlerModel;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.util.Date;

/**
 * O quadro 2 no programa a correr: linhas, células editadas, ficheiro anexado e somas de controlo.
 */
public class Quadro02TableTest {

    private Quadro02PanelExtension panel;
    private JTable table;
    private Quadro02 quadro02;
    private JRemoveLineIconableButton remove;

    @Before
    public void start() throws Exception {
        Simplex130Application app = new Simplex130Application();
        app.start();
        // Takes the first Quadro02PanelExtension in the content pane; the remove button is the
        // first of its kind inside that panel.
        panel = Simplex130ApplicationTest.find(app.getContentPane(), Quadro02PanelExtension.class).get(0);
        table = panel.getQuadro02T1();
        remove = Simplex130ApplicationTest.find(panel, JRemoveLineIconableButton.class).get(0);
        Simplex130Model model = (Simplex130Model) Session.getCurrentDeclaracao().getDeclaracaoModel();
        // Entity type a is set on the current declaration before any line is added.
        model.getRosto().getQuadro01().setTipoEntidade("a");
        quadro02 = model.getRosto().getQuadro02();
    }

    /** Escreve na célula como o utilizador: abre o editor, põe o texto e fecha-o. */
    private void type(int row, int column, String text) {
        // editCellAt returns true only for an editable cell, and stopCellEditing only when the
        // editor accepts the text, so a rejected value fails the test here.
        assertTrue(table.editCellAt(row, column));
        ((JTextComponent) table.getEditorComponent()).setText(text);
        assertTrue(table.getCellEditor().stopCellEditing());
    }

    @Test
    public void linesAreAddedEditedAndRemovedAndTheSumsFollow() throws Throwable {
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() throws Exception {
            for (int i = 0; i < 3; i++) {
                panel.getAddLineIconableButon().doClick();
            }
            assertEquals(3, table.getRowCount());
            // There are nine columns. Invoice number, date, NIF, code, imported flag, IVA, total
            // and file are columns 1 to 8; column 0 is not edited here.
            assertEquals(9, table.getColumnCount());

            type(0, 1, "FT 2013/1");
            type(0, 2, "2013-01-15");
            type(0, 3, "501442600");
            assertTrue(table.editCellAt(0, 4));
            ((JComboBox) table.getEditorComponent()).setSelectedItem(BemServicoEnum.BS301);
            table.getCellEditor().stopCellEditing();
            table.setValueAt(Boolean.TRUE, 0, 5);
            type(0, 6, "23,00");
            type(0, 7, "123,00");
            // The file column takes a FileHandlerModel holding the path of a real temporary file.
            java.io.File pdf = java.io.File.createTempFile("fatura", ".pdf");
            assertTrue(table.editCellAt(0, 8));
            ((JExtendedFileChooser) table.getEditorComponent()).setValue(new FileHandlerModel(pdf.getPath()));

            type(1, 6, "11,50");
            type(1, 7, "61,50");
            // Thousand separators are accepted, so 1.000,00 becomes 100000 cents. 5000 with no
            // decimals becomes 500000.
            type(2, 6, "1.000,00");
            type(2, 7, "5000");

            Quadro02T1_Linha linha = quadro02.getQuadro02T1().get(0);
            assertEquals("FT 2013/1", linha.getNumeroFatura());
            assertEquals(Date.class, linha.getDataFatura().getClass());
            assertEquals("2013-01-15", linha.getDataFatura().formatDate());
            assertEquals(Long.valueOf(501442600L), linha.getNifFatura());
            assertEquals(Long.valueOf(301L), linha.getCodigoBem());
            assertEquals(Boolean.TRUE, linha.getImportado());
            assertEquals(Long.valueOf(2300L), linha.getValorIVA());
            assertEquals(Long.valueOf(12300L), linha.getValorTotalFatura());
            assertEquals(pdf.getPath(), ((FileHandlerModel) linha.getFicheiro()).getPathname());
            assertEquals(Long.valueOf(2300L + 1150L + 100000L), quadro02.getSomaIVA());
            // The IVA sum is 2300 + 1150 + 100000 = 103450 cents, shown as 1.034,50.
            assertEquals("1.034,50", panel.getSomaIVA().getText());

            table.setRowSelectionInterval(1, 1);
            // Removing the selected row 1 leaves rows 0 and 2, so the former third line, with
            // 100000 of IVA, now sits at index 1.
            remove.doClick();
            assertEquals(2, quadro02.getQuadro02T1().size());
            assertEquals(Long.valueOf(100000L), quadro02.getQuadro02T1().get(1).getValorIVA());
            assertEquals(Long.valueOf(2300L + 100000L), quadro02.getSomaIVA());
            assertEquals(Long.valueOf(12300L + 500000L), quadro02.getSomaValorFatura());
            // The totals after removal are 12300 + 500000 = 512300 cents, shown as 5.123,00.
            assertEquals("5.123,00", panel.getSomaValorFatura().getText());

            table.clearSelection();
            // With no row selected the remove button still drops a line. The line left is the
            // first one, so the last line went.
            remove.doClick();
            assertEquals(1, quadro02.getQuadro02T1().size());
            assertEquals("FT 2013/1", quadro02.getQuadro02T1().get(0).getNumeroFatura());

            // clearing the type clears the code alone
            table.setValueAt(null, 0, 4);
            // Clearing the code column clears only the code; the imported flag set earlier stays
            // true.
            assertNull(quadro02.getQuadro02T1().get(0).getCodigoBem());
            assertEquals(Boolean.TRUE, quadro02.getQuadro02T1().get(0).getImportado());
            }
        });
    }

    @Test
    public void addingStopsAt300Lines() throws Throwable {
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() throws Exception {
            // These 299 lines go straight into the model list, so only the button click reaches
            // the limit of 300.
            for (int i = 0; i < 299; i++) {
                quadro02.getQuadro02T1().add(new Quadro02T1_Linha());
            }
            assertTrue(panel.getAddLineIconableButon().isEnabled());
            panel.getAddLineIconableButon().doClick();
            // At 300 lines the add button disables itself.
            assertFalse(panel.getAddLineIconableButon().isEnabled());
            assertEquals(300, table.getRowCount());
            }
        });
    }

    @Test
    public void invalidCellTextIsNotStored() throws Throwable {
        Simplex130ApplicationTest.onEdt(new Simplex130ApplicationTest.Steps() {
            public void run() throws Exception {
            panel.getAddLineIconableButon().doClick();
            assertTrue(table.editCellAt(0, 2));
            ((JTextComponent) table.getEditorComponent()).setText("2013-02-30");
            assertFalse(table.getCellEditor().stopCellEditing());
            // A refused edit keeps the editor open. Cancelling closes it and leaves the model's
            // date null.
            table.getCellEditor().cancelCellEditing();
            assertNull(quadro02.getQuadro02T1().get(0).getDataFatura());
            assertFalse(table.isEditing());
            }
        });
    }
}
