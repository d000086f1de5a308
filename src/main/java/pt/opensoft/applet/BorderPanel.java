/*
 * Container that paints an optional Border over its whole area and places each child inside it,
 * inset by the border size plus padding. Layout happens in paint rather than through a layout
 * manager, so child bounds are recomputed on every paint. The string setters style the panel and
 * push font and colors to every current child.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

public class BorderPanel extends Container {
   protected Border border;
   protected int padding = 0;
   
   public BorderPanel() {
      this(null, 0);
   }
   
   public BorderPanel(Border border) {
      this(border, 0);
   }
   
   public BorderPanel(Border border, int padding) {
      this.border = border;
      this.padding = padding;
   }
   
   public void paint(Graphics g) {
      Dimension size = getSize();
      
      // The border is stretched to the panel's current size just before it paints, so it follows
      // every resize.
      if (border != null) {
         synchronized (border.getTreeLock()) {
            border.setBounds(0, 0, size.width, size.height);
            border.paint(g);
         }
      }
      
      int borderSize = (border != null ? border.getBorderSize() : 0);
      Component[] components = getComponents();
      
      for (int i = 0; i < components.length; i++) {
         Component component = components[i];
         
         synchronized (component.getTreeLock()) {
            // This is the inset on each side: borderSize 2 and padding 3 give slide 4, so on a
            // 100x50 panel the child sits at (4,4) sized 92x42. The Graphics from create is
            // translated to that box, so the child paints from its own origin.
            int slide = borderSize + padding - 1;
            
            component.setBounds(slide,
            	slide,
            	size.width - 2 * slide,
            	size.height - 2 * slide);
            
            Graphics gc = g.create(slide,
            	slide,
            	size.width - 2 * slide,
            	size.height - 2 * slide);
            
            component.paint(gc);
         }
      }
   }
   
   /**
    * Creates a default Border on first use, so a panel built without one gains a border once
    * parameters are given.
    */
   public void setBorderParams(String spec) {
      if (border == null) border = new Border();
      border.setParams(spec);
   }
   
   /**
    * A null spec leaves padding unchanged; a non-numeric one throws NumberFormatException, and a
    * negative one throws IllegalArgumentException.
    */
   public void setPadding(String padding) {
      if (padding == null)
         return;
      setPadding(Integer.parseInt(padding));
   }
   
   public void setPadding(int padding) {
      if (padding < 0)
         throw new IllegalArgumentException("padding cannot be < 0: "+padding);
      this.padding = padding;
      invalidate();
      repaint();
   }
   
   public void setFont(String spec) {
      Font font = FontUtil.getFont(spec, getFont());
      setFont(font);
      Component[] components = getComponents();
      
      for (int i = 0; i < components.length; i++) {
         Component component = components[i];
         component.setFont(font);
      }
      
      invalidate();
      repaint();
   }
   
   public void setBackground(String spec) {
      Color color = ColorUtil.getColor(spec, Color.white);
      super.setBackground(color);
      Component[] components = getComponents();
      
      for (int i = 0; i < components.length; i++) {
         Component component = components[i];
         component.setBackground(color);
      }
      
      invalidate();
      repaint();
   }
   
   public void setForeground(String spec) {
      Color color = ColorUtil.getColor(spec, Color.black);
      setForeground(color);
      Component[] components = getComponents();
      
      for (int i = 0; i < components.length; i++) {
         Component component = components[i];
         component.setForeground(color);
      }
      
      invalidate();
      repaint();
   }
}
