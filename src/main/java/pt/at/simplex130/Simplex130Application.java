/*
 * Desktop entry point for the same declaration client. main builds the frame, makes closing the
 * window end the process, starts the framework and shows the window maximized. The preInit and
 * postInit hooks register Simplex130Initializer and the window icon, then select the rosto annex
 * through the form key of the RostoModel that the declaration model holds.
 */
package pt.at.simplex130;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;
import javax.swing.UnsupportedLookAndFeelException;

import pt.at.simplex130.model.rosto.RostoModel;
import pt.opensoft.swing.IconFactory;
import pt.opensoft.taxclient.TaxClientRevampedApplication;
import pt.opensoft.taxclient.ui.exception.EventExceptionsHandler;
import pt.opensoft.taxclient.util.Session;

public class Simplex130Application extends TaxClientRevampedApplication {

	private static final long serialVersionUID = -6796591002975865046L;

	@Override
	protected void preInit() {
		registerTaxClientRevampedGUI(new Simplex130Initializer());
        setIconImage(IconFactory.getImage("icon.gif"));
	}

	@Override
    protected void postInit() {
		Session.getCurrentDeclaracao().setSelectedAnexo(Session.getCurrentDeclaracao().getDeclaracaoModel().getAnexo(RostoModel.class).getFormKey());
	}


    public static void main( String[] args ) throws UnsupportedLookAndFeelException, InterruptedException, InvocationTargetException {
    	final Simplex130Application app = new Simplex130Application();
        // Closing the window disposes the frame and exits the JVM with status 0, so no other
        // window keeps the process alive.
        app.addWindowListener(new WindowAdapter() {
            @Override
			public void windowClosing(WindowEvent e) {
            	app.dispose();
                System.exit(0);
            }
        });

        app.start();
        app.setLocation(0, 0);
        // invokeAndWait runs the display steps on the event dispatch thread and blocks main until
        // they finish.
        SwingUtilities.invokeAndWait(new Runnable() {
			@Override
			public void run() {
		    	try {
		    		app.setVisible(true);
					// The 800x600 size is set before maximizing and serves as the frame's normal
					// size when it leaves the maximized state.
					app.setSize(800,600);
			        app.setExtendedState(MAXIMIZED_BOTH) ;
				} catch (Exception evtException) {
			    	EventExceptionsHandler	ehEventExceptionsHandler;
					ehEventExceptionsHandler= new EventExceptionsHandler();
					ehEventExceptionsHandler.handle(evtException);
				}
			}

		});
    }

}
