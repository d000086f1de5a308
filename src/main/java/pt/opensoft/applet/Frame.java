/*
 * AWT frame that exits the JVM when its window closes and re-centers relative to its parent
 * whenever setSize(int, int) is called.
 */
package pt.opensoft.applet;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

public class Frame extends java.awt.Frame {
   public Frame() {
      init();
   }
   
   public Frame(String title) {
      super(title);
      init();
   }
   
   /**
    * Both constructors call this overridable method, so a subclass override runs before the
    * subclass's own field initializers.
    */
   protected void init() {
      addWindowListener(new WindowAdapter() {
         public void windowClosing(WindowEvent e) { System.exit(0); }
      });
   }
   
   public void center() {
      Window.center(this, getParent());
   }
   
   public void setSize(int width, int height) {
      super.setSize(width, height);
      center();
   }
}
