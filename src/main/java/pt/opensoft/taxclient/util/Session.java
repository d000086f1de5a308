package pt.opensoft.taxclient.util;

import com.jgoodies.binding.value.ValueHolder;

import pt.opensoft.taxclient.model.DeclaracaoModelValidator;
import pt.opensoft.taxclient.model.DeclaracaoPresentationModel;
import pt.opensoft.taxclient.ui.MainFrame;
import pt.opensoft.taxclient.ui.exception.EventExceptionsHandler;

/**
 * O estado da aplicação: a declaração em edição, se é editável, o validador, a janela principal e o tratamento
 * das excepções.
 */
public class Session {

    /**
     * This is null until set. MainFrame and DefaultMultiPurposeDisplayer need it set before they
     * are built.
     */
    private static DeclaracaoPresentationModel currentDeclaracao;

    /**
     * It is a ValueHolder so components can bind to it and follow changes.
     */
    private static final ValueHolder editable = new ValueHolder(Boolean.TRUE);

    private static DeclaracaoModelValidator declaracaoModelValidator;

    private static MainFrame mainFrame;

    private static EventExceptionsHandler exceptionHandler = new EventExceptionsHandler();

    public static DeclaracaoPresentationModel getCurrentDeclaracao() {
        return currentDeclaracao;
    }

    public static void setCurrentDeclaracao(DeclaracaoPresentationModel declaracao) {
        currentDeclaracao = declaracao;
    }

    /**
     * @return o valor (Boolean) que diz se a declaração pode ser alterada
     */
    public static ValueHolder isEditable() {
        return editable;
    }

    public static DeclaracaoModelValidator getDeclaracaoModelValidator() {
        return declaracaoModelValidator;
    }

    public static void setDeclaracaoModelValidator(DeclaracaoModelValidator validator) {
        declaracaoModelValidator = validator;
    }

    public static MainFrame getMainFrame() {
        return mainFrame;
    }

    public static void setMainFrame(MainFrame frame) {
        mainFrame = frame;
    }

    public static EventExceptionsHandler getExceptionHandler() {
        return exceptionHandler;
    }

    /**
     * Passa a tratar as excepções não apanhadas (também as da thread do Swing) com este handler.
     */
    public static void setExceptionHandler(final EventExceptionsHandler handler) {
        exceptionHandler = handler;
        // This replaces any default handler in the JVM. Each call installs a new one.
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread thread, Throwable thrown) {
                // The field is read on every exception, so the latest handler is the one used.
                exceptionHandler.handle(thrown);
            }
        });
    }
}
