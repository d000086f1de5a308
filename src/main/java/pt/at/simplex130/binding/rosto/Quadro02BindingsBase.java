/*
 * Binds a Quadro02 model to its panel: the invoice list becomes the table model, the two totals
 * fields are bound to model properties, and list listeners keep derived state current. State lives
 * in static fields, so one model and one panel are bound at a time; doBindings replaces them, and
 * rebind clears them before handing the model back to the panel. Every change to the invoice list
 * clears the two formula properties and checks the panel's row and file limits. The bens/servicos
 * column checks its values against the entity type chosen in Quadro01, read through the current
 * session.
 */
package pt.at.simplex130.binding.rosto;

import ca.odell.glazedlists.GlazedLists;
import ca.odell.glazedlists.ObservableElementList;
import ca.odell.glazedlists.event.ListEvent;
import ca.odell.glazedlists.event.ListEventListener;
import ca.odell.glazedlists.swing.EventTableModel;

import com.jgoodies.binding.beans.BeanAdapter;

import java.awt.Component;
import java.awt.Dimension;

import javax.swing.AbstractCellEditor;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableCellEditor;

import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.model.rosto.Quadro02T1_Linha;
import pt.at.simplex130.model.rosto.Quadro02T1_LinhaAdapterFormat;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.at.simplex130.ui.rosto.Quadro02PanelExtension;
import pt.at.simplex130.util.BemServicoEnum;
import pt.at.simplex130.util.EntidadeEnum;
import pt.opensoft.swing.GUIParameters;
import pt.opensoft.swing.base.filters.FileChooserFilter;
import pt.opensoft.swing.binding.BindingsProxy;
import pt.opensoft.swing.components.JExtendedFileChooser;
import pt.opensoft.swing.editor.DateCellEditor;
import pt.opensoft.swing.editor.FileChooserCellEditor;
import pt.opensoft.swing.renderer.DateCellRenderer;
import pt.opensoft.swing.renderer.FileChooserCellRenderer;
import pt.opensoft.swing.renderer.RowIndexTableCellRenderer;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.overwriteBehaviour.OverwriteBehaviorManager;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.util.SimpleLog;

public class Quadro02BindingsBase {

    private static final int BUTTON_SIZE = 17;
    private static final int FILENAME_LABEL_SIZE = 23;

    /**
     * Read once per doBindings into the attachment chooser's initial editable state. The row
     * listener later overrides it from the file count.
     */
    protected static boolean attachEnabled = true;
    /**
     * Shared by the list listeners, which act on the bean held here at the time they run rather
     * than on the model they were registered for.
     */
    protected static BeanAdapter<Quadro02> beanModel = null;
    protected static Quadro02PanelExtension panelExtension = null;

    @SuppressWarnings("unchecked")
    public static void doBindings(Quadro02 model, Quadro02PanelExtension panel) {
        // With no model, only an existing adapter is released and emptied; the panel keeps its
        // current table model.
        if (model == null) {
            if (beanModel == null) {
                return;
            }
            beanModel.release();
            beanModel.setBean(null);
            return;
        }

        // When the same panel is rebound to a different model, the old adapter is released first
        // so it stops observing the previous bean.
        if (panel == panelExtension && beanModel.getBean() != model) {
            beanModel.release();
            beanModel.setBean(null);
        }

        // The true flag makes the adapter observe the bean's property changes, so bound components
        // follow model updates.
        beanModel = new BeanAdapter<Quadro02>(model, true);
        panelExtension = panel;

        // Wrapping the rows with a bean connector makes property changes inside a row fire list
        // events. The table and the list listeners below therefore react to cell edits as well as
        // to added or removed rows.
        ObservableElementList.Connector<Quadro02T1_Linha> tableConnectorQuadro02T1_Linha = GlazedLists.beanConnector(Quadro02T1_Linha.class);
        ObservableElementList<Quadro02T1_Linha> tableElementListQuadro02T1_Linha = new ObservableElementList<Quadro02T1_Linha>(beanModel.getBean().getQuadro02T1(), tableConnectorQuadro02T1_Linha);
        panel.getQuadro02T1().setModel(new EventTableModel<Quadro02T1_Linha>(tableElementListQuadro02T1_Linha, new Quadro02T1_LinhaAdapterFormat()));

        // Stops an open cell edit when focus leaves the table, so a typed value is not left
        // pending in the editor.
        panel.getQuadro02T1().putClientProperty("terminateEditOnFocusLost", Boolean.TRUE); //$NON-NLS-1$
        // Reordering is off so the column indices used here and in Quadro02Bindings keep matching
        // the model's columns.
        panel.getQuadro02T1().getTableHeader().setReorderingAllowed(false);

        //somaIVA
        BindingsProxy.bind(panel.getSomaIVA(), beanModel, "somaIVA", true); //$NON-NLS-1$
        // Any list change, including an edit inside a row, sets the somaIVA formula to null.
        // Exceptions are logged so they do not escape into list event dispatch.
        beanModel.getBean().getQuadro02T1().addListEventListener(new ListEventListener() {
            @Override
            public void listChanged(ListEvent listChanges) {
                try {
                    beanModel.getBean().setSomaIVAFormula(null);
                } catch (Exception e) {
                    SimpleLog.log(e.getMessage(), e);
                }
            }
        });

        //somaValorFatura
        BindingsProxy.bind(panel.getSomaValorFatura(), beanModel, "somaValorFatura", true); //$NON-NLS-1$
        beanModel.getBean().getQuadro02T1().addListEventListener(new ListEventListener() {
            @Override
            public void listChanged(ListEvent listChanges) {
                try {
                    beanModel.getBean().setSomaValorFaturaFormula(null);
                } catch (Exception e) {
                    SimpleLog.log(e.getMessage(), e);
                }
            }
        });

        //Row Index Table Cell Render
        panel.getQuadro02T1().getColumnModel().getColumn(0).setCellRenderer(new RowIndexTableCellRenderer());
        panel.getQuadro02T1().getColumnModel().getColumn(0).setMaxWidth(GUIParameters.TABLE_INDEX_COLUMN_WIDTH);

        // Column, editor & render (data da fatura)
        panel.getQuadro02T1().getColumnModel().getColumn(2).setCellEditor(new DateCellEditor());
        panel.getQuadro02T1().getColumnModel().getColumn(2).setCellRenderer(new DateCellRenderer());
        // Column, editor & render (bem ou servico)
        panel.getQuadro02T1().getColumnModel().getColumn(4).setCellEditor(new ComboBoxTableCellEditor());
        panel.getQuadro02T1().getColumnModel().getColumn(4).setCellRenderer(new ComboBoxTableCellRender());

        // Column, editor & render (fileUpload)
        final JExtendedFileChooser component = new JExtendedFileChooser();
        component.setButtonsSize(new Dimension(BUTTON_SIZE, BUTTON_SIZE));
        component.setShowableCharacters(FILENAME_LABEL_SIZE);
        // The size limit is 204800 bytes, which is 200 * 1024, shown as 200 KB. Only the PDF
        // filter is offered.
        component.setMaxFileSize(204800L, "200 KB"); //$NON-NLS-1$
        component.setFilters(new FileChooserFilter[] {FileChooserFilter.PDF});
        component.setEditable(attachEnabled);
        panel.getQuadro02T1().getColumnModel().getColumn(8).setCellEditor(new FileChooserCellEditor(component));
        FileChooserCellRenderer renderer = new FileChooserCellRenderer();
        renderer.setShowableCharacters(FILENAME_LABEL_SIZE);
        panel.getQuadro02T1().getColumnModel().getColumn(8).setCellRenderer(renderer);

        //validateCount;
        beanModel.getBean().getQuadro02T1().addListEventListener(new ListEventListener() {
            @Override
            public void listChanged(ListEvent listChanges) {
                try {
                    // The add button stays enabled only while the row count is below the panel's
                    // limit; with a limit of 10, the tenth row disables it.
                    panelExtension.getAddLineIconableButon().setEnabled(
                            listChanges.getSourceList().size() < panelExtension.getNumeroMaximoLinhas());
                    // Conta as linhas com ficheiro anexado, ate ao maximo permitido
                    int counter = 0;
                    // Counting stops as soon as the file limit is reached. With a limit of 3 and
                    // files on rows 0, 2 and 5, the loop ends after row 5 with counter 3, so the
                    // chooser becomes non-editable.
                    for(int idx = 0; ( ( counter < Quadro02BindingsBase.panelExtension.getNumeroMaximoFicheiros() ) &&
                            idx < listChanges.getSourceList().size() ); idx++ ) {
                        Quadro02T1_Linha linha = (Quadro02T1_Linha) listChanges.getSourceList().get(idx);
                        if(linha.getFicheiro() != null) {
                            counter++;
                        }
                    }
                    component.setEditable(counter < Quadro02BindingsBase.panelExtension.getNumeroMaximoFicheiros());
                } catch (Exception e) {
                    SimpleLog.log(e.getMessage(), e);
                }
            }
        });

        doBindingsForOverwriteBehavior(panel);

        doBindingsForEnabled(panel);
    }

    /**
     * Needs an earlier doBindings with a non-null panel, since panelExtension is dereferenced. It
     * drops the adapter entirely, then passes the model back to the panel through setModel.
     */
    public static void rebind(Quadro02 model) {
        if (beanModel != null) {
            beanModel.setBean(null);
        }
        beanModel = null;
        panelExtension.setModel(model, false);
    }

    public static void doBindingsForEnabled(Quadro02PanelExtension panel) {
        // Each component follows the session's editable flag.
        panel.getQuadro02T1().setEnabled(Session.isEditable().booleanValue() ? true : false);
        panel.getSomaIVA().setEnabled(Session.isEditable().booleanValue() ? true : false);
        panel.getSomaValorFatura().setEnabled(Session.isEditable().booleanValue() ? true : false);
    }

    public static void doBindingsForOverwriteBehavior(Quadro02PanelExtension panel) {
        // Each component is registered under the name of the model property it shows.
        OverwriteBehaviorManager.applyOverwriteBehavior(panel.getQuadro02T1(), "quadro02T1"); //$NON-NLS-1$
        OverwriteBehaviorManager.applyOverwriteBehavior(panel.getSomaIVA(), "somaIVA"); //$NON-NLS-1$
        OverwriteBehaviorManager.applyOverwriteBehavior(panel.getSomaValorFatura(), "somaValorFatura"); //$NON-NLS-1$
    }


    //Bens & Servicos
    protected static class ComboBoxTableCellEditor extends AbstractCellEditor implements TableCellEditor {

        private static final long serialVersionUID = 8949675950362795304L;

        private JComboBox editor = new JComboBox();

        public ComboBoxTableCellEditor() {}

        @Override
        public Object getCellEditorValue() {
            return editor.getSelectedItem();
        }

        @Override
        public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {

            // The list is rebuilt on each edit from the entity type current at that moment, so a
            // change in Quadro01 takes effect on the next edit. With no entity type, the list is
            // empty.
            final EntidadeEnum actualEntidade = getActualEntidade();
            DefaultComboBoxModel model;
            if (actualEntidade != null) {
                model = new DefaultComboBoxModel(actualEntidade.getBensServicos());
            } else {
                model = new DefaultComboBoxModel();
            }
            editor.setModel(model);

            // On a non-editable combo, a value missing from the new list leaves the selection
            // where the model put it. For a non-empty list that is its first item, so an
            // out-of-range value is replaced when the edit is committed.
            if (value != null) {
                editor.setSelectedItem(value);
            }

            return editor;
        }
    }

    protected static class ComboBoxTableCellRender extends DefaultTableCellRenderer {

        private static final long serialVersionUID = 2394555525445508611L;

        public ComboBoxTableCellRender() {}

        @Override
        public java.awt.Component getTableCellRendererComponent(
                JTable table, Object value, boolean isSelected, boolean hasFocus, int row,
                int column)
        {
            // Values that are not BemServicoEnum, null included, render as an empty cell.
            if (value != null && value instanceof BemServicoEnum) {
                boolean valido = false;
                final EntidadeEnum actualEntidade = getActualEntidade();
                if (actualEntidade != null) {
                    for (BemServicoEnum bemServicoEnum : actualEntidade.getBensServicos()) {
                        // Matching is by getCodigo against the current entity's list. With no
                        // entity type set, every value falls through and gets the invalid marker.
                        if (bemServicoEnum.getCodigo() == ((BemServicoEnum) value).getCodigo()) {
                            valido = true;
                            setText(value.toString());
                            setToolTipText(value.toString());
                            break;
                        }
                    }
                }
                if (!valido) {
                    setText("[INV\u00c1LIDO] " + value.toString()); //$NON-NLS-1$
                    setToolTipText("[INV\u00c1LIDO] " + value.toString()); //$NON-NLS-1$
                }
            } else {
                setText(null);
                setToolTipText(null);
            }
            return this;
        }
    }

    /**
     * Reads the entity type code that Quadro01Bindings stores from the combo. It comes from the
     * session's current declaration and is mapped, upper-cased, to an EntidadeEnum, so "d" gives
     * D. A code with no matching constant makes valueOf throw IllegalArgumentException. Returns
     * null when Quadro01 or its type is missing.
     */
    private static EntidadeEnum getActualEntidade() {
        final DeclaracaoModel declaracaoModel = Session.getCurrentDeclaracao().getDeclaracaoModel();
        final RostoModel rosto = (RostoModel) declaracaoModel.getAnexo(RostoModel.class);
        final Quadro01 quadro01 = (Quadro01) rosto.getQuadro(Quadro01.class.getSimpleName());
        if (quadro01 != null && quadro01.getTipoEntidade() != null) {
            return EntidadeEnum.valueOf(quadro01.getTipoEntidade().toUpperCase());
        } else {
            return null;
        }
    }
}
