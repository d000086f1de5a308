/*
 * EXAMPLE HOST: does the part of the browser's Java plug-in for pt.at.simplex130.Simplex130Applet (no browser runs
 * applets any more): an AppletStub that gives the page's parameters, and a window to show the applet. Nothing else.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JFrame;

import pt.at.simplex130.Simplex130Applet;

/**
 * Uso: java ... examples/applet/AppletHost.java [isProductionEnv=false]
 */
@SuppressWarnings("removal")
public class AppletHost {

    public static void main(String[] args) {
        // Only this one parameter is answered; the applet gets null for every other name.
        final String isProductionEnv = args.length > 0 ? args[0] : "false";
        Simplex130Applet applet = new Simplex130Applet();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return getCodeBase();
            }

            public URL getCodeBase() {
                try {
                    // The code base, and the document base with it, is the current working folder.
                    return new File(".").toURI().toURL();
                } catch (MalformedURLException e) {
                    throw new IllegalStateException(e);
                }
            }

            public String getParameter(String name) {
                return "isProductionEnv".equals(name) ? isProductionEnv : null;
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        JFrame frame = new JFrame("Simplex130 (applet)");
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        // init runs before the applet is shown and start after the window is visible, the same
        // order the plug-in uses.
        applet.init();
        frame.getContentPane().add(applet);
        frame.setSize(1024, 720);
        frame.setVisible(true);
        applet.start();
    }
}
