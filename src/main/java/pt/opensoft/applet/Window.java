package pt.opensoft.applet;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.awt.Toolkit;

/**
 * Window helpers.
 */
public class Window {
   
   /**
    * Centers the component over its parent, or over the screen if there is no parent.
    */
   public static void center(Component component, Container parent) {
      // The size must already be set, for example by pack(); at 0x0 the component's corner lands
      // on the center.
      Dimension size = component.getSize();
      Rectangle area = (parent != null ? parent.getBounds()
            : new Rectangle(Toolkit.getDefaultToolkit().getScreenSize()));
      // A parent at x 100 that is 800 wide, with a component 200 wide, gives x = 100 + 300 = 400.
      // A component larger than the area gets a negative offset.
      component.setLocation(area.x + (area.width - size.width) / 2,
            area.y + (area.height - size.height) / 2);
   }
}
