package pt.opensoft.applet;

import java.awt.Color;

/**
 * Colors from the applet parameters: "#rrggbb" (or "rrggbb", "0xrrggbb") or the name of a java.awt.Color constant
 * ("white", "blue", "lightGray", ...).
 */
public class ColorUtil {
   
   public static Color getColor(String spec) {
      return getColor(spec, null);
   }
   
   /**
    * @return the color of spec, or def if spec is null, empty or not a color
    */
   public static Color getColor(String spec, Color def) {
      if (spec == null) return def;
      spec = spec.trim();
      if (spec.equals("")) return def;
      try {
         // Color.decode reads "#", "0x" and "0X"; a bare "ff0000" is read as hex, giving 0xff0000
         // (red).
         if (spec.startsWith("#") || spec.startsWith("0x") || spec.startsWith("0X"))
            return Color.decode(spec);
         return new Color(Integer.parseInt(spec, 16));
      } catch (NumberFormatException e) {
         // not a number: a color name
      }
      try {
         // Looks up a public static field of Color by its exact name, so the case must match. Any
         // failure (no such field, or a field that is not a Color) returns def.
         return (Color) Color.class.getField(spec).get(null);
      } catch (Exception e) {
         return def;
      }
   }
   
   /**
    * @return steps + 1 colors going from "from" (index 0) to "to" (index steps)
    */
   public static Color[] getFadingColors(Color from, Color to, int steps) {
      // steps 0 gives only "from"; a negative steps throws. Black to white in 2 steps gives 0, 128
      // (127.5 rounded), 255.
      Color[] colors = new Color[steps + 1];
      for (int i = 0; i <= steps; i++) {
         float f = (steps == 0 ? 0 : (float) i / steps);
         colors[i] = new Color(
               Math.round(from.getRed() + (to.getRed() - from.getRed()) * f),
               Math.round(from.getGreen() + (to.getGreen() - from.getGreen()) * f),
               Math.round(from.getBlue() + (to.getBlue() - from.getBlue()) * f));
      }
      return colors;
   }
}
