/*
 * A Swing panel for a table of invoice lines, with an add and remove toolbar above it and two
 * read-only total fields below. The constructor builds every component through initComponents. The
 * two buttons forward their clicks to protected hook methods that do nothing here, so line
 * handling belongs to subclasses. A left click on the total label opens the filling-help action.
 */
package pt.at.simplex130.ui.rosto;

import com.jgoodies.forms.factories.CC;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JToolBar;
import javax.swing.border.LineBorder;
import javax.swing.table.DefaultTableModel;

import pt.opensoft.swing.QuadroTitlePanel;
import pt.opensoft.swing.components.JAddLineIconableButton;
import pt.opensoft.swing.components.JMoneyTextField;
import pt.opensoft.swing.components.JRemoveLineIconableButton;
import pt.opensoft.taxclient.actions.help.TaxClientRevampedHelpPreenchimentoAction;

/**
 * Painel Base do Quadro02
 * herdado pelo Quadro02PanelBase
 * 
 */
public class Quadro02Panel extends JPanel
{
    private QuadroTitlePanel quadro2TitlePanel;
    private JPanel quadro2Panel;
    /**
     * The toolbar, buttons, table and total fields are protected so subclasses can reach them
     * directly, for example to read the table's selected row.
     */
    protected JToolBar acoesQ2toolBar;
    protected JAddLineIconableButton addLineIconableButton;
    protected JRemoveLineIconableButton removeLineIconableButton;
    private JScrollPane quadro2scrollPane;
    protected JTable quadro02T1;
    private JPanel resultadoQuadro2Panel;
    private JLabel valorIvaLabel;
    private JLabel valorTotalLabel;
    private JLabel somaControloLabel;
    protected JMoneyTextField somaIVA;
    protected JMoneyTextField somaValorFatura;

    public Quadro02Panel()
    {
        initComponents();
    }

    /**
     * Called by the add button's listener registered in initComponents; it has no effect unless a
     * subclass overrides it.
     */
    protected void addLineQuadro02T1_LinhaActionPerformed(ActionEvent e)
    {
        // This method is intended to be overriden by subclasses
    }

    /**
     * Called by the remove button's listener; like the add hook, it has no effect unless
     * overridden.
     */
    protected void removeLineQuadro02T1_LinhaActionPerformed(ActionEvent e)
    {
        // This method is intended to be overriden by subclasses
    }

    public JTable getQuadro02T1()
    {
        return quadro02T1;
    }

    public JMoneyTextField getSomaIVA()
    {
        return somaIVA;
    }

    public JMoneyTextField getSomaValorFatura()
    {
        return somaValorFatura;
    }

    private void valorTotalLabelMouseClicked(MouseEvent e)
    {
        // Only the primary button opens help; right or middle clicks on the label are ignored.
        if (e.getButton() == MouseEvent.BUTTON1)
        {
            // Wraps the mouse click as an ActionEvent so the help action can run through its usual
            // actionPerformed entry point. It uses the click's source, its button number as the id
            // and its paramString as the command.
            ActionEvent actionEvent = new ActionEvent(e.getSource(), e.getButton(), e.paramString());
            new TaxClientRevampedHelpPreenchimentoAction().actionPerformed(actionEvent);
        }
    }

    /**
     * Runs once from the constructor, so every field is non-null by the time a subclass
     * constructor continues. All components are created first, then configured and placed.
     */
    private void initComponents()
    {
        quadro2TitlePanel = new QuadroTitlePanel();
        quadro2Panel = new JPanel();
        acoesQ2toolBar = new JToolBar();
        addLineIconableButton = new JAddLineIconableButton();
        removeLineIconableButton = new JRemoveLineIconableButton();
        quadro2scrollPane = new JScrollPane();
        quadro02T1 = new JTable();
        resultadoQuadro2Panel = new JPanel();
        valorIvaLabel = new JLabel();
        valorTotalLabel = new JLabel();
        somaControloLabel = new JLabel();
        somaIVA = new JMoneyTextField();
        somaValorFatura = new JMoneyTextField();

        // ======== this ========
        setLayout(new BorderLayout());

        // ---- quadro2TitlePanel ----
        quadro2TitlePanel.setTitle("Relação das faturas e documentos equivalentes anexos ao pedido");
        quadro2TitlePanel.setNumber("2");
        add(quadro2TitlePanel, BorderLayout.NORTH);

        // ======== quadro2Panel ========
        {
            quadro2Panel.setBorder(LineBorder.createBlackLineBorder());
            // Nine columns, with all content in column 5, the 700dlu:grow middle column between
            // growing side columns. Rows: 2 holds the toolbar, 4 the table at 150dlu high, and 6
            // the totals panel.
            quadro2Panel.setLayout(new FormLayout(
                "default, $lcgap, default:grow, $lcgap, 700dlu:grow, $lcgap, default:grow, $lcgap, default",
                "$pgap, default, $lgap, 150dlu, 2*($lgap, default)"));

            // ======== acoesQ2toolBar ========
            {
                // Stops the toolbar from being dragged out of its layout cell.
                acoesQ2toolBar.setFloatable(false);

                // ---- addLineIconableButton ----
                addLineIconableButton.setText("Adicionar Linha");
                addLineIconableButton.setBorderPainted(false);
                // Delegates to the overridable hook, so subclasses change the behaviour without
                // replacing the listener.
                addLineIconableButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        addLineQuadro02T1_LinhaActionPerformed(e);
                    }
                });
                acoesQ2toolBar.add(addLineIconableButton);

                // ---- removeLineIconableButton ----
                removeLineIconableButton.setText("Remover Linha");
                removeLineIconableButton.setBorderPainted(false);
                removeLineIconableButton.addActionListener(new ActionListener()
                {
                    @Override
                    public void actionPerformed(ActionEvent e)
                    {
                        removeLineQuadro02T1_LinhaActionPerformed(e);
                    }
                });
                acoesQ2toolBar.add(removeLineIconableButton);
            }
            quadro2Panel.add(acoesQ2toolBar, CC.xy(5, 2));

            // ======== quadro2scrollPane ========
            {

                // ---- quadro02T1 ----
                quadro02T1.setModel(new DefaultTableModel(new Object[][] { {null, null, null, null, null, null, null},

                }, new String[] {"Número", "Data", "Emitente", "Tipo Bem", "Importados", "Valor IVA", "Valor Total",}));
                // The table starts with a DefaultTableModel of seven named columns and a single
                // row of nulls. As the scroll pane's viewport view, its rows scroll inside the
                // fixed 150dlu row.
                quadro2scrollPane.setViewportView(quadro02T1);
            }
            quadro2Panel.add(quadro2scrollPane, CC.xy(5, 4));

            // ======== resultadoQuadro2Panel ========
            {
                // Columns: 1 grows, 3 is 65dlu, and 5 and 7 hold the IVA and total fields. Labels
                // go in row 1 and fields directly beneath in row 3.
                resultadoQuadro2Panel.setLayout(new FormLayout("default:grow, $lcgap, 65dlu, 2*($lcgap, default)",
                    "3*(default, $lgap), default"));

                // ---- valorIvaLabel ----
                valorIvaLabel.setText("Valor do IVA");
                resultadoQuadro2Panel.add(valorIvaLabel, CC.xy(5, 1));

                // ---- valorTotalLabel ----
                valorTotalLabel.setText("Valor total da Fatura *");
                // The tooltip and hand cursor signal that the label is clickable; the click itself
                // is handled by the listener below.
                valorTotalLabel.setToolTipText("Clique para ver a ajuda");
                valorTotalLabel.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
                valorTotalLabel.addMouseListener(new MouseAdapter()
                {
                    @Override
                    public void mouseClicked(MouseEvent e)
                    {
                        valorTotalLabelMouseClicked(e);
                    }
                });
                resultadoQuadro2Panel.add(valorTotalLabel, CC.xy(7, 1));

                // ---- somaControloLabel ----
                somaControloLabel.setText("Soma de Controlo");
                // Spans columns 1 to 3 and is right-aligned, so the text sits next to the first
                // total field in the same row.
                resultadoQuadro2Panel.add(somaControloLabel, CC.xywh(1, 3, 3, 1, CC.RIGHT, CC.DEFAULT));

                // ---- somaIVA ----
                somaIVA.setEditable(false);
                // Fifteen columns sets the field's preferred width; both total fields use it so
                // they line up.
                somaIVA.setColumns(15);
                resultadoQuadro2Panel.add(somaIVA, CC.xy(5, 3));

                // ---- somaValorFatura ----
                somaValorFatura.setEditable(false);
                somaValorFatura.setColumns(15);
                resultadoQuadro2Panel.add(somaValorFatura, CC.xy(7, 3));
            }
            quadro2Panel.add(resultadoQuadro2Panel, CC.xy(5, 6));
        }
        add(quadro2Panel, BorderLayout.CENTER);
    }
}
