/*
 * Scales images to a fixed size, caches the scaled copies as thumbnail files beside the originals,
 * and copies image files to an output stream.
 */
package pt.opensoft.image;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.imageio.ImageIO;

import pt.opensoft.io.FileUtil;
import pt.opensoft.io.ResourceLoader;

/**
 * Image scaling, thumbnail and streaming helpers.
 */
public class ImageUtil
{

	private static final String THUMB_EXTENSION = ".thumb";

	public static void scale(String src, int width, int height, String dest) throws IOException
	{
		BufferedImage bsrc = ImageIO.read(new File(src));
		BufferedImage bdest = scale(bsrc, width, height);
		// The output is always encoded as JPEG whatever the destination name, so ".thumb" files
		// hold JPEG data.
		ImageIO.write(bdest, "JPG", new File(dest));
	}

	public static String createThumbnail(String repositoryPath, String imageName, int width, int height) throws IOException
	{
		String imageFullPath = repositoryPath + "/" + imageName;
		String thumbFullPath = repositoryPath + "/" + imageName + THUMB_EXTENSION;

		// An existing thumbnail is reused as is, even if it was made with a different width or
		// height.
		if (!exists(thumbFullPath))
		{
			scale(imageFullPath, width, height, thumbFullPath);
		}

		return thumbFullPath;
	}
	
	public static void stream(OutputStream outStream, String imageFullPath) throws IOException
	{
		File image = new File(imageFullPath);
		
		// A missing file writes nothing and raises no error.
		if (image.exists())
		{
			InputStream inStream = ResourceLoader.getResourceStream(image);
			
			int length = -1;

			byte[] data = new byte[FileUtil.DEFAULT_BUFFER_SIZE];

			try
			{
				while ((length = inStream.read(data)) != -1)
				{
					outStream.write(data, 0, length);
				}
			}
			finally
			{
				// Only the input is closed; the caller still owns outStream.
				inStream.close();
			}
		}
	}

	private static boolean exists(String src)
	{
		File image = new File(src);

		return image.exists();
	}

	private static BufferedImage scale(BufferedImage bsrc, int width, int height) throws IOException
	{
		// TYPE_INT_RGB has no alpha channel, so any transparency in the source is dropped.
		BufferedImage bdest = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		Graphics2D g = bdest.createGraphics();
		// Each axis is scaled on its own, so the aspect ratio is not kept: 400x200 scaled to
		// 100x100 uses factors 0.25 and 0.5.
		AffineTransform at = AffineTransform.getScaleInstance((double) width / bsrc.getWidth(), (double) height / bsrc.getHeight());
		g.drawRenderedImage(bsrc, at);

		return bdest;
	}
}
