/*
 * Applet base that keeps a BorderPanel as its only child and routes styling to it. init reads the
 * name, background, foreground, font, padding and border applet parameters. Each setter then
 * applies its value to both the applet and the panel before invalidating and repainting. Named
 * applets are registered in a shared table so other code can look them up by name.
 */
package pt.opensoft.applet;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Graphics;
import java.awt.LayoutManager;
import java.util.Hashtable;

/**
 * This is a container class, using a {@link BorderPanel}.
 * By default use a BorderLayout layout manager. 
 */
public class Applet extends java.applet.Applet {
   /**
    * Registry shared by every instance of the class, filled by setName; a second applet with the
    * same name replaces the first.
    */
   protected static final Hashtable applets = new Hashtable();
   
   public static Applet getApplet(String name) {
      return (Applet) Applet.applets.get(name);
   }
   
   protected BorderPanel borderPanel;
   
   public Applet() {
      this(new BorderLayout());
   }
   
   public Applet(LayoutManager mgr) {
      setLayout(mgr);
      add(borderPanel = new BorderPanel());
   }
   
   public void destroy() {
      remove(borderPanel);
      borderPanel = null;
   }
   
   public Container getContainer() {
      return borderPanel;
   }
   
   public void paint(Graphics g) {
      if (borderPanel == null) return;
      borderPanel.paint(g);
   }
   
   /**
    * The color setters pass white and black as the defaults for background and foreground. The
    * panel's bounds are synced last, after all styling is applied.
    */
   public void init() {
      setName(getParameter("name"));
      setBackground(getParameter("background"));
      setForeground(getParameter("foreground"));
      setFont(getParameter("font"));
      borderPanel.setPadding(getParameter("padding"));
      borderPanel.setBorderParams(getParameter("border"));
      borderPanel.setBounds(getBounds());
   }
   
   public void setBounds(int x, int y, int width, int height) {
      super.setBounds(x, y, width, height);
      borderPanel.setBounds(x, y, width, height);
   }
   
   public void setFont(String spec) {
      super.setFont(FontUtil.getFont(spec, getFont()));
      borderPanel.setFont(getFont());
      invalidate();
      repaint();
   }
   
   public void setBackground(String spec) {
      Color color = ColorUtil.getColor(spec, Color.white);
      super.setBackground(color);
      borderPanel.setBackground(color);
      invalidate();
      repaint();
   }
   
   public void setForeground(String spec) {
      Color color = ColorUtil.getColor(spec, Color.black);
      super.setForeground(color);
      borderPanel.setForeground(color);
      invalidate();
      repaint();
   }
   
   /**
    * Null or empty names are ignored, so the component keeps its current name and stays out of the
    * registry.
    */
   public void setName(String name) {
      if ((name == null) || name.equals("")) return;
      super.setName(name);
      Applet.applets.put(name, this);
   }
}
