/*
 * Supplies the application-specific pieces the TaxClientRevamped framework asks for during
 * startup. bootstrap loads the static parameter holders. The factory methods build the declaration
 * model, a navigation tree containing only the rosto annex, the main frame and the validator.
 * registerDefaultTaxClientActions maps menu names to actions. initLookAndFeel sets Plastic options
 * and installs PFLookAndFeel. Several of these steps read Simplex130Parameters.instance(), so that
 * singleton must be loaded before they run.
 */
package pt.at.simplex130;

import com.jgoodies.plaf.plastic.PlasticXPLookAndFeel;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UIManager;
import javax.swing.UnsupportedLookAndFeelException;

import pt.at.simplex130.actions.Simplex130PrintAction;
import pt.at.simplex130.actions.file.Simplex130NewFileAction;
import pt.at.simplex130.gui.Simplex130ApplicationMainFrame;
import pt.at.simplex130.gui.Simplex130GUIParameters;
import pt.at.simplex130.model.rosto.RostoModel;
import pt.at.simplex130.util.DeclaracaoModelInitializer;
import pt.at.simplex130.util.Simplex130CommonParametersLoader;
import pt.at.simplex130.util.Simplex130ErrorsParameters;
import pt.at.simplex130.validator.Simplex130Validator;
import pt.opensoft.swing.plaf.pf.PFLookAndFeel;
import pt.opensoft.taxclient.TaxClientRevampedInitializer;
import pt.opensoft.taxclient.actions.ActionsTaxClientManager;
import pt.opensoft.taxclient.actions.edit.CopyAction;
import pt.opensoft.taxclient.actions.edit.CutAction;
import pt.opensoft.taxclient.actions.edit.PasteAction;
import pt.opensoft.taxclient.actions.help.TaxClientRevampedHelpPreenchimentoAction;
import pt.opensoft.taxclient.actions.util.ShowGenericPageAction;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.DeclaracaoModelValidator;
import pt.opensoft.taxclient.model.NavigationModel;
import pt.opensoft.taxclient.overwriteBehaviour.OverwriteBehaviorManager;
import pt.opensoft.taxclient.ui.MainFrame;
import pt.opensoft.taxclient.ui.navigation.impl.tree.AnexoTreeNode;
import pt.opensoft.taxclient.ui.navigation.impl.tree.DeclaracaoTreeNode;
import pt.opensoft.taxclient.ui.navigation.impl.tree.TaxNavigationTreeModel;
import pt.opensoft.taxclient.ui.validation.ErrorValidationRenderer;

public class Simplex130Initializer extends TaxClientRevampedInitializer {

	@Override
	protected void bootstrap() {
		// The common parameters load first, then the GUI parameters from "taxclient.properties"
		// and the catalogs, then the overwrite-behaviour settings.
		Simplex130CommonParametersLoader.loadParameters();
		Simplex130GUIParameters.load("taxclient.properties");
		Simplex130GUIParameters.loadCatalogs();
		OverwriteBehaviorManager.loadParameters();
		// This passes whatever Simplex130ErrorsParameters.instance holds at this moment, so it
		// sees only what the loaders above have set.
		ErrorValidationRenderer.setParameters(Simplex130ErrorsParameters.instance);
	}

	@Override
	protected MainFrame createMainFrame(DeclaracaoModel declaracaoModel, NavigationModel navigationModel) {
		return new Simplex130ApplicationMainFrame(declaracaoModel,navigationModel);
	}

	@Override
	protected DeclaracaoModel createDeclaracaoModel() {
		return DeclaracaoModelInitializer.init();
	}

	@Override
	protected NavigationModel createNavigationModel(DeclaracaoModel declaracaoModel) {
		// The root is labelled with getApplicationName(). Its single child wraps the RostoModel
		// annex, which relies on the model from createDeclaracaoModel containing that annex.
		DeclaracaoTreeNode root = new DeclaracaoTreeNode(getApplicationName());
		root.add(new AnexoTreeNode(declaracaoModel.getAnexo(RostoModel.class)));

		return new TaxNavigationTreeModel(root);
	}

	@Override
	protected String getApplicationName() {
		return "Declaração de Restituição";
	}

	@Override
    protected DeclaracaoModelValidator createDeclaracaoModelValidator() {
	    return new Simplex130Validator();
    }

	@Override
	protected void registerDefaultTaxClientActions() {
		// The framework's default actions are registered first, and the names below are registered
		// after them.
		super.registerDefaultTaxClientActions();
		ActionsTaxClientManager.registerAction("Novo", new Simplex130NewFileAction());
		// The Info panel action is keyed by getInfoPanelName(), which always returns "Info", and
		// shows its page with the help icon.
		ActionsTaxClientManager.registerAction(Simplex130Parameters.instance().getInfoPanelName(), new ShowGenericPageAction(Simplex130Parameters.instance().getInfoPanelName(),Simplex130GUIParameters.ICON_AJUDA));
		ActionsTaxClientManager.registerAction("Imprimir", new Simplex130PrintAction());
		// The submit URLs are resolved once, here, from the production flag's value at this
		// moment. If the flag changes afterwards, the registered action keeps the earlier URLs.
		ActionsTaxClientManager.registerAction("Submeter", new Simplex130SubmitAction(Simplex130Parameters.instance().getUrlSubmit(),Simplex130Parameters.instance().getUrlSubmitAppletOffline()));
		ActionsTaxClientManager.registerAction("AjudaPreenchimento", new TaxClientRevampedHelpPreenchimentoAction());
		ActionsTaxClientManager.registerAction("Colar", new PasteAction());
		ActionsTaxClientManager.registerAction("Cortar", new CutAction());
		ActionsTaxClientManager.registerAction("Copiar", new CopyAction());
		ActionsTaxClientManager.registerAction(Simplex130Parameters.instance().getInfoPanelName(), new ShowGenericPageAction(Simplex130Parameters.instance().getInfoPanelName(),Simplex130GUIParameters.ICON_AJUDA));
	}

	@Override
	protected void initLookAndFeel(Component component) throws UnsupportedLookAndFeelException, InterruptedException, InvocationTargetException {
		        // Both Plastic settings are static options set before any look and feel is
		        // installed. Afterwards UIManager is switched to PFLookAndFeel.
		        PlasticXPLookAndFeel.setHighContrastFocusColorsEnabled(true);
		        PlasticXPLookAndFeel.setTabStyle("metal");

		        PFLookAndFeel pfLookAndFeel = new PFLookAndFeel();
		        UIManager.setLookAndFeel(pfLookAndFeel);
	}
}
