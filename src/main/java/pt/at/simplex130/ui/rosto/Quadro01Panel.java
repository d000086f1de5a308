/*
 * Lays out the Swing form for quadro 1: a numbered title bar on top and a bordered body holding an
 * entity group (name, NIF, type), an employee group (name, NIF), and a consignment question
 * answered with Sim/Não radio buttons. Only components and their JGoodies FormLayout positions are
 * set here. No data is bound and no listeners are added, so subclasses and binding code reach the
 * widgets through the protected fields and getters.
 */
package pt.at.simplex130.ui.rosto;

import com.jgoodies.forms.layout.CellConstraints;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.LineBorder;

import pt.opensoft.swing.QuadroTitlePanel;
import pt.opensoft.swing.components.JEditableComboBox;
import pt.opensoft.swing.components.JNIFTextField;

public class Quadro01Panel extends JPanel {
    private QuadroTitlePanel quadroTitlePanel1;
    private JPanel panel1;
    private JPanel panel2;
    protected JLabel entidadeLabel;
    protected JLabel nomeEntidadeLabel;
    protected JTextField nomeEntidade;
    protected JLabel nifEntidadeLabel;
    private JPanel panel3;
    protected JNIFTextField nifEntidade;
    protected JLabel tipoEntidadeLabel;
    private JPanel panel4;
    /**
     * Private unlike most widgets, so other classes can reach the type combo only through
     * getTipoEntidade.
     */
    private JEditableComboBox tipoEntidade;
    private JLabel espaco1;
    protected JLabel funcionarioEntidadeLabel;
    protected JLabel nomeFuncionarioLabel;
    protected JTextField nomeFuncionario;
    protected JLabel nifFuncionarioLabel;
    private JPanel panel5;
    protected JNIFTextField nifFuncionario;
    protected JLabel espaco;
    protected JLabel consignacaoLabel;
    protected JRadioButton beneficioConsignacaoOP1;
    protected JRadioButton beneficioConsignacaoOP2;
	
	/**
	 * All widgets exist once this constructor returns, so subclass constructors can use the fields
	 * directly.
	 */
	public Quadro01Panel() {
		initComponents();
	}

	public JRadioButton getBeneficioConsignacaoOP2() {
		return beneficioConsignacaoOP2;
	}

	public JRadioButton getBeneficioConsignacaoOP1() {
		return beneficioConsignacaoOP1;
	}

	public JNIFTextField getNifEntidade() {
		return nifEntidade;
	}

	public JNIFTextField getNifFuncionario() {
		return nifFuncionario;
	}

	public JEditableComboBox getTipoEntidade() {
		return tipoEntidade;
	}

	public JLabel getNomeEntidadeLabel() {
		return nomeEntidadeLabel;
	}

	public JTextField getNomeEntidade() {
		return nomeEntidade;
	}

	public JLabel getFuncionarioEntidadeLabel() {
		return funcionarioEntidadeLabel;
	}

	public JLabel getNomeFuncionarioLabel() {
		return nomeFuncionarioLabel;
	}

	public JTextField getNomeFuncionario() {
		return nomeFuncionario;
	}
	
	public JLabel getConsignacaoLabel() {
		return consignacaoLabel;
	}

	private void initComponents() {
		quadroTitlePanel1 = new QuadroTitlePanel();
		panel1 = new JPanel();
		panel2 = new JPanel();
		entidadeLabel = new JLabel();
		nomeEntidadeLabel = new JLabel();
		nomeEntidade = new JTextField();
		nifEntidadeLabel = new JLabel();
		panel3 = new JPanel();
		nifEntidade = new JNIFTextField();
		tipoEntidadeLabel = new JLabel();
		panel4 = new JPanel();
		tipoEntidade = new JEditableComboBox();
		espaco1 = new JLabel();
		funcionarioEntidadeLabel = new JLabel();
		nomeFuncionarioLabel = new JLabel();
		nomeFuncionario = new JTextField();
		nifFuncionarioLabel = new JLabel();
		panel5 = new JPanel();
		nifFuncionario = new JNIFTextField();
		espaco = new JLabel();
		consignacaoLabel = new JLabel();
		beneficioConsignacaoOP1 = new JRadioButton();
		beneficioConsignacaoOP2 = new JRadioButton();

		// ======== this ========
		CellConstraints cc = new CellConstraints();
		setLayout(new BorderLayout());

		// ---- quadroTitlePanel1 ----
		quadroTitlePanel1.setNumber("1");
		quadroTitlePanel1.setBorder(null);
		quadroTitlePanel1.setTitle("Identificação do Sujeito Passivo ou Representante Legal");
		add(quadroTitlePanel1, BorderLayout.NORTH);

		// ======== panel1 ========
		{
			panel1.setBorder(LineBorder.createBlackLineBorder());
			// panel2 sits in the growing middle column, in row 2, below a paragraph-gap row.
			panel1.setLayout(new FormLayout("default, $lcgap, default:grow, $lcgap, default", "$pgap, min, $lgap, 10dlu"));

			// ======== panel2 ========
			{
				// The column spec expands to 13 columns: labels go in column 3 (68dlu), fields in
				// column 7 (247dlu), and the two 30dlu columns 9 and 11 hold the radio buttons.
				// The row spec gives content on odd rows 1 to 17 with gaps between, then row 19
				// grows to fit the consignment question.
				panel2.setLayout(new FormLayout(
						"29dlu:grow, $lcgap, 68dlu, 7dlu, 8dlu, $lcgap, 247dlu, 2*($lcgap, 30dlu), $lcgap, 34dlu:grow",
						"9*(default, $lgap), fill:default:grow, $lgap, default"));

				// ---- entidadeLabel ----
				entidadeLabel.setText("Entidade");
				entidadeLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
				panel2.add(entidadeLabel, cc.xywh(3, 1, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

				// ---- nomeEntidadeLabel ----
				nomeEntidadeLabel.setText("Nome");
				panel2.add(nomeEntidadeLabel, cc.xywh(3, 3, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- nomeEntidade ----
				nomeEntidade.setBackground(UIManager.getColor("Panel.background"));
				// Read-only and painted with the panel background, so the name shows as text
				// rather than as an input.
				nomeEntidade.setEditable(false);
				// Spanning 5 columns from column 7 covers columns 7 to 11, so the name reaches
				// across under both radio button columns.
				panel2.add(nomeEntidade, cc.xywh(7, 3, 5, 1));

				// ---- nifEntidadeLabel ----
				nifEntidadeLabel.setText("NIF");
				panel2.add(nifEntidadeLabel, cc.xywh(3, 5, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ======== panel3 ========
				{
					// The NIF field sits in its own panel at a default-width column, so it keeps
					// its 9-column preferred width instead of stretching across column 7.
					panel3.setLayout(new FormLayout("default, $lcgap, default:grow", "default"));

					// ---- nifEntidade ----
					nifEntidade.setColumns(9);
					panel3.add(nifEntidade, cc.xy(1, 1));
				}
				panel2.add(panel3, cc.xy(7, 5));

				// ---- tipoEntidadeLabel ----
				tipoEntidadeLabel.setText("Tipo");
				panel2.add(tipoEntidadeLabel, cc.xywh(3, 7, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ======== panel4 ========
				{
					panel4.setLayout(new FormLayout("default, $lcgap, default:grow", "default"));

					// ---- tipoEntidade ----
					panel4.add(tipoEntidade, cc.xy(1, 1));
				}
				panel2.add(panel4, cc.xy(7, 7));

				// ---- espaco1 ----
				espaco1.setText(" ");
				panel2.add(espaco1, cc.xy(3, 9));

				// ---- funcionarioEntidadeLabel ----
				funcionarioEntidadeLabel.setText("Funcionário");
				funcionarioEntidadeLabel.setFont(new Font("Tahoma", Font.BOLD, 11));
				panel2.add(funcionarioEntidadeLabel, cc.xywh(3, 11, 1, 1, CellConstraints.LEFT, CellConstraints.DEFAULT));

				// ---- nomeFuncionarioLabel ----
				nomeFuncionarioLabel.setText("Nome");
				panel2.add(nomeFuncionarioLabel, cc.xywh(3, 13, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- nomeFuncionario ----
				nomeFuncionario.setBackground(UIManager.getColor("Panel.background"));
				nomeFuncionario.setEditable(false);
				panel2.add(nomeFuncionario, cc.xywh(7, 13, 5, 1));

				// ---- nifFuncionarioLabel ----
				nifFuncionarioLabel.setText("NIF");
				panel2.add(nifFuncionarioLabel, cc.xywh(3, 15, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ======== panel5 ========
				{
					panel5.setLayout(new FormLayout("default, $lcgap, default:grow", "default"));

					// ---- nifFuncionario ----
					nifFuncionario.setColumns(9);
					panel5.add(nifFuncionario, cc.xy(1, 1));
				}
				panel2.add(panel5, cc.xy(7, 15));

				// ---- espaco ----
				espaco.setText("   ");
				panel2.add(espaco, cc.xywh(3, 17, 1, 1, CellConstraints.RIGHT, CellConstraints.DEFAULT));

				// ---- consignacaoLabel ----
				consignacaoLabel
						.setText("<html>Indique se solicitou o benefício da consignação da quota equivalente a 0,5% do IRS liquidado aos sujeitos passivos deste imposto, conforme o n.º 4 do artigo 32 da Lei n.º 16/2001 de 22 de Junho</html>");
				// Row 19 grows, so the text is pinned to the top and stays level with the radio
				// buttons.
				consignacaoLabel.setVerticalAlignment(SwingConstants.TOP);
				panel2.add(consignacaoLabel, cc.xywh(3, 19, 5, 1));

				// ---- beneficioConsignacaoOP1 ----
				beneficioConsignacaoOP1.setText("Sim");
				panel2.add(beneficioConsignacaoOP1, cc.xy(9, 19));

				// ---- beneficioConsignacaoOP2 ----
				beneficioConsignacaoOP2.setText("Não");
				panel2.add(beneficioConsignacaoOP2, cc.xy(11, 19));
			}
			panel1.add(panel2, cc.xy(3, 2));
		}
		add(panel1, BorderLayout.CENTER);
	}
}
