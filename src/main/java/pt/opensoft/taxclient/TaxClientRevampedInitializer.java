package pt.opensoft.taxclient;

import java.awt.Component;
import java.lang.reflect.InvocationTargetException;

import javax.swing.UnsupportedLookAndFeelException;

import pt.opensoft.taxclient.actions.ActionsTaxClientManager;
import pt.opensoft.taxclient.actions.declaracao.TaxClientRevampedValidateAction;
import pt.opensoft.taxclient.actions.file.TaxClientRevampedOpenFileAction;
import pt.opensoft.taxclient.actions.file.TaxClientRevampedSaveFileAction;
import pt.opensoft.taxclient.model.DeclaracaoModel;
import pt.opensoft.taxclient.model.DeclaracaoModelValidator;
import pt.opensoft.taxclient.model.DeclaracaoPresentationModel;
import pt.opensoft.taxclient.model.NavigationModel;
import pt.opensoft.taxclient.ui.MainFrame;
import pt.opensoft.taxclient.util.Session;

/**
 * O que cada aplicação dá ao arranque comum da aplicação e do applet: os parâmetros, o aspecto, o modelo da
 * declaração, o validador, a navegação, as acções e a janela principal.
 */
public abstract class TaxClientRevampedInitializer {

    /**
     * Carrega os parâmetros, catálogos e textos de erro.
     */
    protected abstract void bootstrap();

    protected abstract void initLookAndFeel(Component component)
            throws UnsupportedLookAndFeelException, InterruptedException, InvocationTargetException;

    protected abstract DeclaracaoModel createDeclaracaoModel();

    protected abstract DeclaracaoModelValidator createDeclaracaoModelValidator();

    protected abstract NavigationModel createNavigationModel(DeclaracaoModel declaracaoModel);

    protected abstract MainFrame createMainFrame(DeclaracaoModel declaracaoModel, NavigationModel navigationModel);

    protected abstract String getApplicationName();

    /**
     * Regista as acções comuns: Abrir, Gravar e Validar.
     */
    protected void registerDefaultTaxClientActions() {
        // Subclasses can override this to add actions; registering a name again replaces the
        // earlier action.
        ActionsTaxClientManager.registerAction("Abrir", new TaxClientRevampedOpenFileAction());
        ActionsTaxClientManager.registerAction("Gravar", new TaxClientRevampedSaveFileAction());
        ActionsTaxClientManager.registerAction("Validar", new TaxClientRevampedValidateAction());
    }

    /**
     * O arranque: põe na sessão uma declaração nova, o validador e a janela principal, que devolve.
     *
     * @param host a janela ou o applet onde a aplicação corre
     */
    MainFrame initialize(Component host)
            throws UnsupportedLookAndFeelException, InterruptedException, InvocationTargetException {
        // Order matters here. Parameters and catalogues load first, and the look and feel is set
        // before any component is built, so the components use it.
        bootstrap();
        initLookAndFeel(host);
        DeclaracaoModel declaracaoModel = createDeclaracaoModel();
        // A new declaration starts with no unsaved changes.
        declaracaoModel.resetDirty();
        // The declaration and validator go into the session before the actions and main frame are
        // created, so they are there when either uses them.
        Session.setCurrentDeclaracao(new DeclaracaoPresentationModel(declaracaoModel));
        Session.setDeclaracaoModelValidator(createDeclaracaoModelValidator());
        NavigationModel navigationModel = createNavigationModel(declaracaoModel);
        // Actions are registered before the main frame is created, so the frame can find them by
        // name.
        registerDefaultTaxClientActions();
        MainFrame mainFrame = createMainFrame(declaracaoModel, navigationModel);
        // The frame is stored in the session before returning; the actions shown reach it through
        // Session.getMainFrame().
        Session.setMainFrame(mainFrame);
        return mainFrame;
    }
}
