/*
 * Applet entry point for the declaration client, built on the framework's preInit and postInit
 * hooks. Before initialization it installs the exception handler, registers Simplex130Initializer
 * as the GUI initializer and copies an optional isProductionEnv applet parameter into the
 * production flag that Simplex130Parameters reads when choosing submit URLs. After initialization
 * it selects the RostoModel annex and its Quadro01 section, then clears the model's dirty state.
 */
package pt.at.simplex130;

import javax.swing.text.html.parser.ParserDelegator;

import pt.at.simplex130.exception.Simplex130ExceptionHandler;
import pt.at.simplex130.model.rosto.Quadro01;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.taxclient.TaxClientRevampedApplet;
import pt.opensoft.taxclient.model.FormKey;
import pt.opensoft.taxclient.util.Session;
import pt.opensoft.taxclient.util.TaxclientParameters;
import pt.opensoft.util.StringUtil;

public class Simplex130Applet extends TaxClientRevampedApplet {

	private static final long serialVersionUID = 4152486644676371514L;

	@SuppressWarnings("unused")
	@Override
	protected void preInit() {
        ParserDelegator parserDelegator = new ParserDelegator();

        Session.setExceptionHandler(new Simplex130ExceptionHandler());

        registerTaxClientRevampedGUI(new Simplex130Initializer());

        String isProdEnv = this.<String>getParameter(Simplex130Parameters.ISPRODUCTION);
        // When the parameter is absent or empty, the flag keeps its current value.
        // Boolean.parseBoolean gives true only for "true" in any letter case, so a value such as
        // "yes" turns production off.
        if (!StringUtil.isEmpty(isProdEnv)) {
            TaxclientParameters.setProduction(Boolean.parseBoolean(isProdEnv));
        }
	}

	@Override
	protected void postInit() {
		Session.getCurrentDeclaracao().setSelectedAnexo(new FormKey(RostoModel.class));
		Session.getCurrentDeclaracao().setSelectedQuadro(Quadro01.class.getSimpleName());
		// This runs after both selections, so the declaration starts out unmodified.
		Session.getCurrentDeclaracao().getDeclaracaoModel().resetDirty();
	}
}
