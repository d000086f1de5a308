package pt.opensoft.applet;

import java.io.File;
import java.io.FileInputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Progress bar of the reading of a file: the stream given by <i>monitor</i> advances the bar as it is read.
 * The maximum is the file's length, taken again on each read, so the bar follows a file that grows.
 */
public class FileProgressBar extends ProgressBar
{
   /**
    * Starts monitoring a file.
    * @param file
    * @return the stream to read the file with
    * @throws IOException
    */
   public InputStream monitor(final File file) throws IOException
   {
      InputStream in = new FileInputStream(file);
      setMinimum(0);
      // At least 1, so an empty file still has a non-zero range.
      setMaximum(Math.max(file.length(), 1));
      reset();
      return new FilterInputStream(in) {
         public int read() throws IOException {
            int b = super.read();
            // End of stream (-1) does not advance the bar.
            if (b != -1) advance(file, 1);
            return b;
         }
         
         public int read(byte[] buffer, int offset, int length) throws IOException {
            int n = super.read(buffer, offset, length);
            // Reads of 0 bytes or -1 do not advance the bar.
            if (n > 0) advance(file, n);
            return n;
         }
      };
   }
   
   protected void advance(File file, int read)
   {
      // The length is read again on every read; the maximum only ever grows.
      if (file.length() > this.max) setMaximum(file.length());
      setProgress(this.value + read);
   }
}
