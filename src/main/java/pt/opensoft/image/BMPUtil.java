/*
 * Converts an uncompressed bitmap to PNG by decoding it with BMPReader and writing it with ImageIO
 * into the source's directory, named from FileUtil.getFilenameOnly plus ".png". The decoded image
 * is returned, and the source can optionally be deleted afterwards.
 */
package pt.opensoft.image;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import pt.opensoft.io.FileUtil;

public class BMPUtil {

	public final static Image convertToPNG(File source) throws IOException {
		return convertToPNG(source, true);
	}

	public final static Image convertToPNG(File source, boolean keepSource) throws IOException {
		String dirname = FileUtil.getDirectory(source.getPath());
		File dir = (dirname != null) ? new File(dirname) : null;
		String filename = FileUtil.getFilenameOnly(source.getName());
		File dest = (dir != null) ? new File(dir, filename + ".png") : new File(filename + ".png");

		BufferedImage bmp = BMPReader.read(source);
		saveAsPNG(bmp, dest);

		// The source is deleted only after the PNG was written, because any read or write failure
		// throws before this point.
		if (!keepSource)
			source.delete();

		return bmp;
	}

	public final static void saveAsPNG(BufferedImage image, File dest) throws IOException {
		try {
			ImageIO.write(image, "png", dest);
		} catch (IOException e) {
			// Removes a partly written PNG before rethrowing, so a failed conversion leaves no
			// broken file behind.
			dest.delete();
			throw e;
		}
	}
}
