/*
 * Adds a Quadro01 model and the IBindablePanel getter to the quadro 1 form. The constructor calls
 * the abstract setModel, so a subclass override runs before that subclass's own field initialisers
 * and constructor body.
 */
package pt.at.simplex130.ui.rosto;

import pt.at.simplex130.model.rosto.Quadro01;
import pt.opensoft.taxclient.ui.IBindablePanel;

public abstract class Quadro01PanelBase extends Quadro01Panel implements IBindablePanel<Quadro01> {
	private static final long serialVersionUID = 1L;
	protected Quadro01 model;

	@Override
	public abstract void setModel(Quadro01 model, boolean skipBinding);
	
	@Override
	public Quadro01 getModel() {
		return this.model;
	}
	
	public Quadro01PanelBase(Quadro01 model, boolean skipBinding){
		setModel(model, skipBinding);
	}
}
