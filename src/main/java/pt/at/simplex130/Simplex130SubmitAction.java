/*
 * Portal submit action that passes the two submit URLs, a null third argument and the configured
 * application version to its superclass, then installs a Simplex130SubmitDialog as its submit
 * dialog.
 */
package pt.at.simplex130;

import pt.at.simplex130.actions.util.Simplex130SubmitDialog;
import pt.opensoft.taxclient.actions.declaracao.pf.PortalTaxClientRevampedSubmitAction;

public class Simplex130SubmitAction extends PortalTaxClientRevampedSubmitAction {

	private static final long serialVersionUID = -4436883318181218452L;

	public Simplex130SubmitAction(String submitUrl, String urlAppletOffline) {
		super(submitUrl, urlAppletOffline, null, Simplex130Parameters.instance().getAppVersion());
		Simplex130SubmitDialog dialog = new Simplex130SubmitDialog();
		setSubmitDialogs(dialog);
	}

}
