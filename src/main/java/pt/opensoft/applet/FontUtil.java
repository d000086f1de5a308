package pt.opensoft.applet;

import java.awt.Font;

/**
 * Fonts from the applet parameters, in the form of java.awt.Font.decode: "name-style-size" (e.g. "Dialog-bold-12").
 */
public class FontUtil {
   
   /**
    * @return the font of spec, or def if spec is null or empty
    */
   public static Font getFont(String spec, Font def) {
      if ((spec == null) || spec.trim().equals("")) return def;
      // A non-empty spec never returns def: Font.decode fills in defaults for missing or unknown
      // parts.
      return Font.decode(spec.trim());
   }
}
