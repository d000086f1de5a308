/*
 * Drives FileProgressBarApplet through a stub that serves a fixed parameter map. It then reads a
 * file through the stream that monitor returns, appending to the file part way, and checks that
 * the bar's progress and percent follow the bytes read. Finally it checks that a full bar paints
 * the foreground colour and that reset clears the progress.
 */
package pt.opensoft.applet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Needs a display (Xvfb): applets are AWT panels.
 */
public class FileProgressBarAppletTest {

    /**
     * TemporaryFolder gives each test a fresh folder and removes it afterwards, so the growing
     * file never outlives the run.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void progressFollowsAGrowingFile() throws IOException {
        // The stub below answers getParameter from this map, so a key left out comes back as null.
        final Map<String, String> params = new HashMap<String, String>();
        params.put("name", "upload");
        params.put("background", "#ffffff");
        params.put("foreground", "#3366ff");
        params.put("border", "#ffffff,black,2,4,1");
        params.put("chunks", "1");
        params.put("drawLabel", "false");
        FileProgressBarApplet applet = new FileProgressBarApplet();
        // The applet reads its parameters through the stub, so setStub has to come before init.
        applet.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return params.get(name); }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // The 200x30 bounds match the image painted below, which keeps the sampled point (100, 15)
        // inside the bar.
        applet.setBounds(0, 0, 200, 30);
        applet.init();
        // Once init has run, the applet can be looked up by the value of its "name" parameter.
        assertSame(applet, Applet.getApplet("upload"));
        assertEquals(new Color(0x3366ff), applet.progress.getForeground());

        File file = tmp.newFile("upload.bin");
        append(file, 100);
        // Reading 40 of the 100 bytes written so far gives progress 40 and percent 40 / 100 = 0.4.
        InputStream in = applet.monitor(file);
        assertEquals(40, in.read(new byte[40]));
        assertEquals(40, applet.progress.getProgress());
        assertEquals(0.4f, applet.progress.percent, 0.001f);

        // This append doubles the file to 200 bytes after monitoring began, so the read loop has
        // to go past the first 100; the end state is 200 / 200 = 1.
        append(file, 100);
        byte[] buffer = new byte[64];
        while (in.read(buffer) != -1) {
            // read the rest, grown meanwhile
        }
        in.close();
        assertEquals(200, applet.progress.getProgress());
        assertEquals(1f, applet.progress.percent, 0f);

        // the full bar is painted in the foreground colour inside the border
        BufferedImage image = new BufferedImage(200, 30, BufferedImage.TYPE_INT_RGB);
        applet.paint(image.getGraphics());
        // getRGB returns the alpha byte too, so masking with 0xffffff leaves only the RGB to
        // compare with the foreground.
        assertEquals(0x3366ff, image.getRGB(100, 15) & 0xffffff);

        applet.reset();
        assertEquals(0, applet.progress.getProgress());
    }

    /**
     * Opening in append mode makes each call add that many zero bytes at the end rather than
     * overwrite the file.
     */
    private static void append(File file, int bytes) throws IOException {
        FileOutputStream out = new FileOutputStream(file, true);
        out.write(new byte[bytes]);
        out.close();
    }
}
