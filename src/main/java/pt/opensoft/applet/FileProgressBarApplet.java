/*
 * Applet showing one FileProgressBar inside the inherited border panel. Callers pass files to
 * monitor and read through the returned stream, and reset clears the bar. init applies the base
 * styling first, then the bar's own parameters.
 */
package pt.opensoft.applet;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileProgressBarApplet extends Applet {
   protected FileProgressBar progress;
   
   public FileProgressBarApplet() {
   	super();
   	progress = new FileProgressBar();
   	getContainer().add(progress);
   }
   
   
   /**
    * Registers a file to be monitored by the progress bar.
    * @param file
    * @throws IOException
    */
   public InputStream monitor(File file) throws IOException {
      return progress.monitor(file);
   }
   
   /**
    * Resets the progress bar.
    */
   public void reset() {
      progress.reset();
      invalidate();
      repaint();
   }
   
   public void init() {
   	super.init();
      
   	// Raw parameter strings, null when absent, go straight to the bar's setters, which decide how
   	// to treat them.
   	progress.setArc(getParameter("arc"));
   	progress.setChunks(getParameter("chunks"));
   	progress.setAntiAlias(getParameter("depth"));
   	progress.setDrawLabel(getParameter("drawLabel"));
   	progress.setSpacing(getParameter("spacing"));
      
   	progress.invalidate();
   	progress.repaint();
   }
}
