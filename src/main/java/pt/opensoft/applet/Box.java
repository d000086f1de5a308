/*
 * Border variant that fills a rounded box instead of stroking a frame. It draws antiAliasDepth + 1
 * passes, each one pixel smaller vertically per side, and horizontally too when antiAliasLeftRight
 * is set.
 */
package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;

public class Box extends Border {
   protected boolean antiAliasLeftRight = false;
   
   public void paint(Graphics g) {
      Rectangle bounds = getBounds();
      
      Color[] colors = ColorUtil.getFadingColors(getForeground(), getBackground(),
            antiAliasDepth);
      
      for (int i = 0; i <= antiAliasDepth; i++) {
         g.setColor(colors[antiAliasDepth - i]);
         int x = bounds.x + (antiAliasLeftRight ? i : 0);
         int width = (antiAliasLeftRight ? bounds.width - 2 * i : bounds.width);
         g.fillRoundRect(x, i, width, bounds.height - 2 * i, arc, arc);
      }
   }
   
   /**
    * Raising lineSize to depth first lets the inherited depth check pass for any non-negative
    * depth.
    */
   public void setAntiAlias(int depth) {
      super.setLineSize(depth);
      super.setAntiAlias(depth);
   }
}
