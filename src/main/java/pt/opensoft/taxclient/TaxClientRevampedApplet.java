package pt.opensoft.taxclient;

import javax.swing.JApplet;

import pt.opensoft.taxclient.util.Session;

/**
 * A aplicação dentro de uma página web: o mesmo arranque que TaxClientRevampedApplication, em init().
 */
public class TaxClientRevampedApplet extends JApplet {

    private static final long serialVersionUID = 1L;

    private TaxClientRevampedInitializer initializer;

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

    @Override
    public void init() {
        // An applet has no caller to report to, so any failure goes to the session's exception
        // handler and postInit is then skipped. A missing registered initializer fails here as a
        // NullPointerException.
        try {
            preInit();
            setContentPane(initializer.initialize(this));
            postInit();
        } catch (Exception e) {
            Session.getExceptionHandler().handle(e);
        }
    }
}
