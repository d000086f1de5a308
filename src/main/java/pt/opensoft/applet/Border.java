/*
 * Lightweight component that strokes a rounded frame lineSize pixels thick, with corner arc and
 * anti-alias depth as options. Settings come from setters or a comma-separated parameter string,
 * and each setter triggers invalidate and repaint.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.StringTokenizer;

public class Border extends Component {
   protected int lineSize = 1;
   protected int arc = 0;
   protected int antiAliasDepth = 0;
   
   public Border() {
   }
   
   public Border(String params) {
      this();
      setParams(params);
   }
   
   public int getBorderSize() {
      return lineSize;
   }
   
   public void paint(Graphics g) {
      Rectangle bounds = getBounds();
      
      if (lineSize > 0) {
         // The colors array from ColorUtil.getFadingColors is indexed from antiAliasDepth down to
         // 0. In each pass the j-th rectangle is inset by j pixels on every side, e.g. lineSize 2
         // on a 100x50 border gives 99x49 at (0,0) and 97x47 at (1,1).
         Color[] colors = ColorUtil.getFadingColors(getForeground(), getBackground(),
               antiAliasDepth);
         
         for (int i = 0; i <= antiAliasDepth; i++) {
            g.setColor(colors[antiAliasDepth - i]);
            for (int j = 0; j < lineSize; j++) {
               g.drawRoundRect(j,
               		j,
               		bounds.width - 2 * j - 1,
               		bounds.height - 2 * j - 1,
                     arc,
                     arc);
            }
         }
      }
   }
   
   /**
    * Depth may not exceed the current lineSize, so the line size must be set first; setParams
    * keeps that order.
    */
   public void setAntiAlias(int depth) {
      if (depth > lineSize)
         throw new IllegalArgumentException("depth cannot be > "+lineSize+": "+depth);
      this.antiAliasDepth = depth;
      invalidate();
      repaint();
   }
   
   public void setArc(int arc) {
      if (arc < 0)
         throw new IllegalArgumentException("arc cannot be < 0: "+arc);
      this.arc = arc;
      invalidate();
      repaint();
   }
   
   public void setBackground(String color) {
      setBackground(ColorUtil.getColor(color));
   }
   
   public void setBackground(Color color) {
      super.setBackground(color);
      invalidate();
      repaint();
   }
   
   public void setForeground(String color) {
      setForeground(ColorUtil.getColor(color));
   }
   
   public void setForeground(Color color) {
      super.setForeground(color);
      invalidate();
      repaint();
   }
   
   public void setLineSize(int size) {
      if (size < 0)
         throw new IllegalArgumentException("lineSize cannot be < 0: "+size);
      this.lineSize = size;
      invalidate();
      repaint();
   }
   
   /**
    * Field order is background, foreground, lineSize, arc, depth, e.g. "white,black,2,8,1".
    * Parsing stops at the first missing field, leaving later settings unchanged, and a non-numeric
    * number throws NumberFormatException.
    */
   public void setParams(String params) {
      if (params == null) return;
      StringTokenizer st = new StringTokenizer(params, ",");
      
      if (!st.hasMoreTokens()) return;
      setBackground(st.nextToken().trim());
      if (!st.hasMoreTokens()) return;
      setForeground(st.nextToken().trim());
      if (!st.hasMoreTokens()) return;
      setLineSize(Integer.parseInt(st.nextToken().trim()));
      if (!st.hasMoreTokens()) return;
      setArc(Integer.parseInt(st.nextToken().trim()));
      if (!st.hasMoreTokens()) return;
      setAntiAlias(Integer.parseInt(st.nextToken().trim()));
   }
   
   protected String paramString() {
      return getBackground() + ", "
      + getForeground() + ", "
      + lineSize + ", "
      + arc + ", "
      + antiAliasDepth;
   }
}
