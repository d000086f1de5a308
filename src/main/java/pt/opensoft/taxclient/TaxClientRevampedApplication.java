package pt.opensoft.taxclient;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.UnsupportedLookAndFeelException;

import pt.opensoft.taxclient.actions.file.TaxClientRevampedSaveFileAction;

/**
 * A aplicação de secretária: uma janela com a janela principal da aplicação registada em preInit().
 */
public class TaxClientRevampedApplication extends JFrame {

    private static final long serialVersionUID = 1L;

    private TaxClientRevampedInitializer initializer;

    public TaxClientRevampedApplication() {
        super();
        addWindowListener(new WindowAdapter() {
            @Override
            public void windowClosing(WindowEvent e) {
                // This offers to save the declaration before the window closes. Whether the window
                // then closes depends on the frame's default close operation.
                TaxClientRevampedSaveFileAction.askToSave(TaxClientRevampedApplication.this);
            }
        });
    }

    /**
     * Chamado no início do arranque: as subclasses registam aqui o seu inicializador.
     */
    protected void preInit() {
    }

    /**
     * Chamado no fim do arranque, com a declaração na sessão.
     */
    protected void postInit() {
    }

    protected void registerTaxClientRevampedGUI(TaxClientRevampedInitializer initializer) {
        this.initializer = initializer;
    }

    /**
     * Arranca a aplicação: preInit(), o arranque do inicializador registado, a janela principal e postInit().
     */
    public void start() throws UnsupportedLookAndFeelException, InterruptedException, InvocationTargetException {
        // preInit must register the initializer, otherwise the next line throws
        // NullPointerException. Unlike the applet, exceptions here go to the caller.
        preInit();
        setContentPane(initializer.initialize(this));
        // The title is set after initialize, once the initializer has run its bootstrap.
        setTitle(initializer.getApplicationName());
        postInit();
    }
}
