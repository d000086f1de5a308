/*
 * Adds the per-column editors, renderers and widths of the Quadro02T1 invoice table that the base
 * bindings do not set. doBindings calls the base class first, because that step installs the table
 * model and with it the columns these settings attach to. Running doExtraBindings earlier would
 * leave its settings on columns that then get replaced. Columns are addressed by view index, which
 * stays fixed because the base bindings disable header reordering.
 */
package pt.at.simplex130.binding.rosto;

import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.ui.rosto.Quadro02PanelExtension;
import pt.opensoft.swing.components.JMoneyTextField;
import pt.opensoft.swing.editor.JMoneyCellEditor;
import pt.opensoft.swing.editor.LimitedTextCellEditor;
import pt.opensoft.swing.editor.NifCellEditor;
import pt.opensoft.swing.renderer.DefaultPFCellRenderer;
import pt.opensoft.swing.renderer.JMoneyCellRenderer;

public class Quadro02Bindings extends Quadro02BindingsBase {

    /**
     * Pixel widths per column. Most are used as both preferred and maximum width, so those columns
     * cannot be stretched wider.
     */
    private static final int NUMERO_FATURA_WIDTH = 200;
    private static final int DATA_FATURA_WIDTH = 80;
    private static final int NIF_FATURA_WIDTH = 85;
    private static final int BEMSERV_FATURA_WIDTH = 180;
    private static final int IMPORTADO_FATURA_WIDTH = 75;
    private static final int VALOR_FATURA_WIDTH = 90;

    public static void doBindings(Quadro02 model, Quadro02PanelExtension panel) {
        Quadro02BindingsBase.doBindings(model, panel);
        doExtraBindings(panel, model);
    }

    public static void doExtraBindings(Quadro02PanelExtension panel, Quadro02 model) {
        // A null model means nothing is bound, so the table is left as the base bindings left it.
        if (model == null) {
            return;
        }

        // Table: Quadro02T1
        JMoneyTextField campo15_2 = new JMoneyTextField();
        campo15_2.setPrecision(2);
        campo15_2.setColumns(15);
        JMoneyCellRenderer valor15_2 = new JMoneyCellRenderer();
        valor15_2.setPrecision(2);
        valor15_2.setColumns(15);
        // These defaults apply only to cells whose column has no renderer of its own and whose
        // class the table model reports as String or Long.
        panel.getQuadro02T1().setDefaultRenderer(String.class, new DefaultPFCellRenderer());
        panel.getQuadro02T1().setDefaultRenderer(Long.class, new DefaultPFCellRenderer());
        //Coluna 1
        panel.getQuadro02T1().getColumnModel().getColumn(1).setCellEditor(new LimitedTextCellEditor(30, 60, false));
        panel.getQuadro02T1().getColumnModel().getColumn(1).setPreferredWidth(NUMERO_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(1).setMaxWidth(NUMERO_FATURA_WIDTH);
        //Coluna 2
        panel.getQuadro02T1().getColumnModel().getColumn(2).setPreferredWidth(DATA_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(2).setMaxWidth(DATA_FATURA_WIDTH);
        //Coluna 3
        panel.getQuadro02T1().getColumnModel().getColumn(3).setCellEditor(new NifCellEditor());
        panel.getQuadro02T1().getColumnModel().getColumn(3).setPreferredWidth(NIF_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(3).setMaxWidth(NIF_FATURA_WIDTH);
        //Colunna 4
        panel.getQuadro02T1().getColumnModel().getColumn(4).setPreferredWidth(BEMSERV_FATURA_WIDTH);
        // Column 4 starts at 180 pixels but may grow up to 180 * 3 = 540, unlike the fixed-width
        // columns.
        panel.getQuadro02T1().getColumnModel().getColumn(4).setMaxWidth(BEMSERV_FATURA_WIDTH * 3);
        //Colunna 5
        panel.getQuadro02T1().getColumnModel().getColumn(5).setPreferredWidth(IMPORTADO_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(5).setMaxWidth(IMPORTADO_FATURA_WIDTH);
        //Colunna 6
        panel.getQuadro02T1().getColumnModel().getColumn(6).setCellEditor(new JMoneyCellEditor(campo15_2));
        panel.getQuadro02T1().getColumnModel().getColumn(6).setCellRenderer(valor15_2);
        panel.getQuadro02T1().getColumnModel().getColumn(6).setPreferredWidth(VALOR_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(6).setMaxWidth(VALOR_FATURA_WIDTH);
        //Colunna 7
        panel.getQuadro02T1().getColumnModel().getColumn(7).setCellEditor(new JMoneyCellEditor(campo15_2));
        panel.getQuadro02T1().getColumnModel().getColumn(7).setCellRenderer(valor15_2);
        panel.getQuadro02T1().getColumnModel().getColumn(7).setPreferredWidth(VALOR_FATURA_WIDTH);
        panel.getQuadro02T1().getColumnModel().getColumn(7).setMaxWidth(VALOR_FATURA_WIDTH);
    }


}
