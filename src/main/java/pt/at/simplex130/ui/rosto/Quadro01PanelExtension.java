/*
 * Concrete quadro 1 panel: stores the model and binds it through Quadro01Bindings unless told to
 * skip, then hides both name rows and shows the employee or consignment rows by entity type,
 * setting to null the model value behind each row it hides.
 */
package pt.at.simplex130.ui.rosto;

import pt.at.simplex130.binding.rosto.Quadro01Bindings;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.util.EntidadeEnum;
import pt.at.simplex130.util.ValidatorUtil;
import pt.opensoft.taxclient.ui.IBindablePanel;

public class Quadro01PanelExtension extends Quadro01PanelBase implements IBindablePanel<Quadro01> {
	public Quadro01PanelExtension(Quadro01 model, boolean skipBinding) {
		super(model, skipBinding);
		
		nomeEntidadeLabel.setVisible(false);
		nomeEntidade.setVisible(false);
		nomeFuncionarioLabel.setVisible(false);
		nomeFuncionario.setVisible(false);
		// Only entity type D keeps the employee NIF row. For any other type the model's
		// nifFuncionario is set to null, so a hidden field cannot carry a value.
		if(ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.D)) {
			setFuncionarioFieldsVisible(true);
		}
		else {
			model.setNifFuncionario(null);
			setFuncionarioFieldsVisible(false);
		}
		// Only entity type A shows the consignment question. For any other type
		// beneficioConsignacao is set to null for the same reason.
		if(ValidatorUtil.isTipo(model.getTipoEntidade(), EntidadeEnum.A)) {
			setConsignacaoFieldsVisible(true);
		}
		else {
			model.setBeneficioConsignacao(null);
			setConsignacaoFieldsVisible(false);
		}
	}

	@Override
	public void setModel(Quadro01 model, boolean skipBinding) {
		// Called from the base constructor, so this runs before the visibility rules in this
		// class's constructor.
		this.model = model;
		if (!skipBinding) {
			Quadro01Bindings.doBindings(model, this);
		}
	}

	public void setConsignacaoFieldsVisible(boolean visible) {
		consignacaoLabel.setVisible(visible);
		beneficioConsignacaoOP1.setVisible(visible);
		beneficioConsignacaoOP2.setVisible(visible);
	}
	
	/**
	 * Covers the employee heading, NIF label and NIF field; the employee name row is hidden
	 * separately in the constructor.
	 */
	public void setFuncionarioFieldsVisible(boolean visible) {
		funcionarioEntidadeLabel.setVisible(visible);
		nifFuncionarioLabel.setVisible(visible);
		nifFuncionario.setVisible(visible);
	}

}
