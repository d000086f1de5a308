/*
 * EXAMPLE HOST: does the part of the browser's Java plug-in for the AWT applets of pt.opensoft.applet (no browser
 * runs applets any more): an AppletStub that gives the page's parameters, and a window (pt.opensoft.applet.Frame)
 * to show the applet. For a FileProgressBarApplet, "-monitor <file>" also does the page script's part: it reads the
 * file through the applet's monitor() stream, and goes on reading while the file grows. Nothing else.
 */
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import pt.opensoft.applet.FileProgressBarApplet;
import pt.opensoft.applet.Frame;

/**
 * Uso: java ... examples/applet/OpenSoftAppletHost.java <classe do applet> [nome=valor ...] [-monitor ficheiro]
 * (width e height dão o tamanho do applet, como na tag applet; por omissão 400 x 60)
 */
@SuppressWarnings("removal")
public class OpenSoftAppletHost {

    public static void main(String[] args) throws Exception {
        final Map<String, String> params = new HashMap<String, String>();
        String monitor = null;
        // Index 0 holds the applet class, so name=value pairs and -monitor are read from index 1
        // on.
        for (int i = 1; i < args.length; i++) {
            if (args[i].equals("-monitor")) {
                monitor = args[++i];
            } else {
                int eq = args[i].indexOf('=');
                params.put(args[i].substring(0, eq), args[i].substring(eq + 1));
            }
        }
        java.applet.Applet applet = (java.applet.Applet) Class.forName(args[0]).getConstructor().newInstance();
        applet.setStub(new AppletStub() {
            public boolean isActive() {
                return true;
            }

            public URL getDocumentBase() {
                return null;
            }

            public URL getCodeBase() {
                return null;
            }

            public String getParameter(String name) {
                return params.get(name);
            }

            public AppletContext getAppletContext() {
                return null;
            }

            public void appletResize(int width, int height) {
            }
        });
        Frame frame = new Frame(args[0]);
        frame.add(applet);
        // pack creates the native window, which gives the insets their real values; without it
        // they read zero.
        frame.pack();
        int width = Integer.parseInt(params.getOrDefault("width", "400"));
        int height = Integer.parseInt(params.getOrDefault("height", "60"));
        // The applet gets width x height and the frame adds its borders. Example: 400 x 60 with
        // insets 8, 8, 31, 8 gives 416 x 99.
        frame.setSize(width + frame.getInsets().left + frame.getInsets().right,
                height + frame.getInsets().top + frame.getInsets().bottom);
        frame.validate();
        applet.init();
        frame.setVisible(true);
        applet.start();
        if (monitor != null) {
            // -monitor only works when the applet class is a FileProgressBarApplet.
            InputStream in = ((FileProgressBarApplet) applet).monitor(new File(monitor));
            byte[] buffer = new byte[1024];
            while (true) {
                // The bytes are thrown away; the loop only drains the stream. It waits 20 ms after
                // data and 500 ms at end of stream, and it never ends.
                Thread.sleep(in.read(buffer) == -1 ? 500 : 20);
            }
        }
    }
}
