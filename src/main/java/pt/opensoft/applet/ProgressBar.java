package pt.opensoft.applet;

import java.awt.Color;
import java.awt.Component;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.text.NumberFormat;

import pt.opensoft.io.ProgressObserver;

/**
 * Customizable progress bar AWT component.<br>
 * The progress of the bar is updated by calling the <i>setProgress</i> method.<br><br>
 * <b>Sample usage:</b><br><br>
 *
 * <pre>
 *      ProgressBar bar = new ProgressBar();
 *      bar.setBackground("#ffffff");
 *      bar.setForeground("#3366ff");
 *      bar.setMaximum(10);
 *
 *      for (int i=0; i < 10; i++) {
 *         bar.setProgress(i);
 *      }
 * </pre>
 */
public class ProgressBar extends Component implements ProgressObserver
{
   protected int antiAliasDepth = 0;
   protected int spacing = 0;
   protected long min = 0;
   protected long max = 100;
   protected long value = 0;
   protected float percent = 0;

   protected boolean drawLabel = true;
   protected NumberFormat format = new DecimalFormat("0 '%'");
   protected String text; // used as buffer for the percentage

   protected int arc = 2;
   protected int chunks = 1;

   /**
    * Constructor.
    */
   public ProgressBar()
   {
      this(0, 100);
   }

   /**
    * Constructor with maximum parameter.
    * @param max
    */
   public ProgressBar(int max)
   {
      this(0, max);
   }

   /**
    * Full constructor.
    * @param min
    * @param max
    */
   public ProgressBar(int min, int max)
   {
      // The field max starts at 100. When min is above it, max is raised first so that setMinimum
      // does not throw. For example, (200, 300) sets max to 300, then min to 200.
      if (min > this.max) {setMaximum(max);}
      setMinimum(min);
      setMaximum(max);
      // Computes percent and the label text, so the first paint already has a string to draw.
      reset();
   }

   /**
    * Retrieves the current progress value.
    * @return
    */
   public long getProgress()
   {
      return this.value;
   }

   /**
    * Custom paint the component.
    * This method is not meant to be called directly. It will be called automatically by the view.
    */
   public void paint(Graphics g)
   {
      Rectangle bounds = getBounds();
      // The filled area is drawn only above the minimum. The label is drawn even at zero progress.
      if (this.value > this.min) {paintProgress(g, bounds);}
      if (this.drawLabel) {paintLabel(g, bounds);}
   }

   /**
    * Helper method to custom paint the component.
    * @param g
    * @param bounds
    */
   protected void paintProgress(Graphics g, Rectangle bounds)
   {
      // With several chunks, each box has a fixed width of bounds/chunks - 1, and only the count
      // grows. Otherwise one box is scaled by percent. For width 100 and 4 chunks, fwidth is 24.
      float fwidth = (this.chunks > 1) ? (float)bounds.width / (float)this.chunks - 1 : (float)bounds.width * this.percent;

      int width = Math.round(fwidth);
      // Only whole chunks are drawn. At 60% with 4 chunks, floor(2.4) gives 2 boxes.
      int total = (this.chunks > 1) ? Math.round((float)Math.floor(this.percent * this.chunks)) : 1;

      int height = bounds.height;

      for (int i=0; i < total; ++i) {
         // A fresh box per chunk, given this component's anti-alias depth and colors.
         Box box = new Box();
         box.setAntiAlias(this.antiAliasDepth);
         box.setBackground(this.getBackground());
         box.setForeground(this.getForeground());

         // For fwidth 24 and spacing 2, box 2 starts at round(48 + 4) = 52.
         int x = Math.round((fwidth * (float)i) + (i * this.spacing));
         // The last chunk is stretched to the right edge so that rounding leaves no gap. This only
         // happens at 100%, when total reaches chunks.
         if (this.chunks > 1 && i == (this.chunks-1)) width = bounds.width - x + 1;

         box.setBounds(x, bounds.y, width, height);
         box.invalidate();
         box.paint(g);
      }
   }

   /**
    * Helper method to custom paint the percentage.
    * @param g
    * @param bounds
    */
   protected void paintLabel(Graphics g, Rectangle bounds)
   {
      g.setFont(getFont());
      // XOR against the background keeps the label visible over both filled and empty parts. The
      // graphics context stays in XOR mode afterwards.
      g.setXORMode(this.getBackground());
      FontMetrics metrics = g.getFontMetrics();

      int width = metrics.stringWidth(this.text);
      int height = metrics.getHeight();
      int x = bounds.x + (bounds.width - width)/2;
      // The baseline is placed at the ascent plus half the spare height, which centers the text
      // vertically.
      int y = metrics.getAscent() + (bounds.height - height)/2;

      g.drawString(this.text, x, y);
   }

   /**
    * Repaints the whole component; the previous percent does not narrow the area.
    */
   protected void repaint(float percent)
   {
      repaint();
   }

   /**
    * Resets the percentage.
    */
   public void reset()
   {
      setProgress(this.min);
   }

   /**
    *  promote the method so that it becomes accessible when the Beans container tool generates class.
    * @param arc
    */
   public void setArc(String arc){
      // Null keeps the current value. Text that is not a number throws NumberFormatException.
      if (arc == null) return;
      setArc(Integer.parseInt(arc.trim()));
   }

   /**
    * Sets the arc property.
    * @param arc - The arc factor.
    */
   public void setArc(int arc)
   {
      this.arc = arc;
      invalidate();
      repaint();
   }

   /**
    * promote the method so that it becomes accessible when the Beans container tool generates class.
    * @param antiAliasDepth
    */
   public void setAntiAlias(String antiAliasDepth)
   {
      if (antiAliasDepth == null) return;
      setAntiAlias(Integer.parseInt(antiAliasDepth.trim()));
   }

   /**
    * Allows to set an anti-alias depth so as to achieve a smooth visualization of the progress.
    * @param antiAliasDepth
    */
   public void setAntiAlias(int antiAliasDepth)
   {
      this.antiAliasDepth = antiAliasDepth;
      invalidate();
      repaint();
   }

   public void setBackground(String color)
   {
      setBackground(ColorUtil.getColor(color));
   }

   public void setBackground(Color color)
   {
      super.setBackground(color);
      invalidate();
      repaint();
   }

   /**
    * promote the method so that it becomes accessible when the Beans container tool generates class.
    * @param chunks
    */
   public void setChunks(String chunks)
   {
      if (chunks == null) return;
      setChunks(Integer.parseInt(chunks.trim()));
   }

   /**
    * Sets the chunks property.
    * @param chunks
    */
   public void setChunks(int chunks)
   {
      this.chunks = chunks;
      invalidate();
      repaint();
   }

   /**
    * promote the method so that it becomes accessible when the Beans container tool generates class.
    * @param drawLabel
    */
   public void setDrawLabel(String drawLabel)
   {
      if (drawLabel == null) return;
      // Any text other than "true", ignoring case, turns the label off.
      setDrawLabel((new Boolean(drawLabel.trim()).booleanValue()));
   }

   /**
    * Determines whether to draw the progress bar label.
    * @param drawLabel
    */
   public void setDrawLabel(boolean drawLabel)
   {
      this.drawLabel = drawLabel;
      invalidate();
      repaint();
   }

   public void setForeground(String color)
   {
      setForeground(ColorUtil.getColor(color));
   }

   public void setForeground(Color color)
   {
      super.setForeground(color);
      invalidate();
      repaint();
   }

   /**
    * Sets the minimum of the range of the progression.
    * @param min
    */
   public void setMinimum(long min)
   {
      if (min > this.max)
      {
         throw new IllegalArgumentException("minimum cannot be > " + this.max);
      }
      this.min = min;
      invalidate();
      repaint();
   }

   /**
    * Sets the maximum of the range of the progression.
    * @param max
    */
   public void setMaximum(long max)
   {
      if (max < this.min)
      {
         throw new IllegalArgumentException("maximum cannot be < " + this.min);
      }
      this.max = max;
      invalidate();
      repaint();
   }

   /**
    * promote the method so that it becomes accessible when the Beans container tool generates class.
    * @param spacing
    */
   public void setSpacing(String spacing)
   {
      if (spacing == null) return;
      // setPadding neither invalidates nor repaints, so new spacing shows on the next paint.
      setPadding(Integer.parseInt(spacing));
   }

   /**
    * Sets the spacing in the bar.
    * @param padding
    */
   public void setPadding(int padding)
   {
      this.spacing = padding;
   }

   /**
    * Sets the progress of the bar.
    * @param value
    */
   public void setProgress(long value)
   {
      // Out-of-range values are clamped. With max 10, setProgress(15) stores 10.
      if (value < this.min) {value = this.min;}
      if (value > this.max) {value = this.max;}
      this.value = value;

      float previous = this.percent;
      // A fraction from 0 to 1. With min 0, max 10 and value 3, this gives 0.3.
      this.percent = (float)(value - this.min) / (float)(this.max - this.min);
      if (this.drawLabel)
      {
         // The text is refreshed only while the label is enabled. The quoted '%' is literal, so
         // 0.3 * 100 prints as "30 %".
         this.text = this.format.format(this.percent * 100);
      }

      invalidate();
      repaint(previous);
   }
}
