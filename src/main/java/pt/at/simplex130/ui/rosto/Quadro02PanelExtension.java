/*
 * Panel for quadro 2 that stores its model and, unless told to skip, binds it through
 * Quadro02Bindings. Its line and file limits are read from Quadro02Validator, so the panel and the
 * validation use the same maxima.
 */
package pt.at.simplex130.ui.rosto;

import pt.at.simplex130.binding.rosto.Quadro02Bindings;
import pt.at.simplex130.model.rosto.Quadro02;
import pt.at.simplex130.validator.Quadro02Validator;
import pt.opensoft.swing.components.JAddLineIconableButton;
import pt.opensoft.taxclient.ui.IBindablePanel;

public class Quadro02PanelExtension extends Quadro02PanelBase implements IBindablePanel<Quadro02> {

	public Quadro02PanelExtension(Quadro02 model, boolean skipBinding) {
		super(model, skipBinding);
	}

	@Override
	public void setModel(Quadro02 model, boolean skipBinding) {
		// The model is stored even when binding is skipped, so the panel always refers to the
		// latest model.
		this.model = model;
		if (!skipBinding) {
			Quadro02Bindings.doBindings(model, this);
		}
	}

	/**
	 * Exposes the inherited add-line button so bindings can attach behaviour to it.
	 */
	public JAddLineIconableButton getAddLineIconableButon() {
		return addLineIconableButton;
	}

	public int getNumeroMaximoLinhas() {
		return Quadro02Validator.MAX_QUADRO02_SIZE;
	}

	public int getNumeroMaximoFicheiros() {
		return Quadro02Validator.MAX_QUADRO02_FILES;
	}
}
