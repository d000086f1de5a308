/*
 * Checks BMPUtil and ImageUtil with images drawn in memory and written by ImageIO into a per-test
 * temporary folder. The BMP test covers three layouts (8-bit indexed, 24-bit with no palette, and
 * 16-bit 555) and compares each pixel of the PNG that BMPUtil writes beside the source. The
 * thumbnail test checks the size and the two colour halves, that a second call with other sizes
 * leaves the existing thumbnail unchanged, and that stream copies the file byte for byte.
 */
package pt.opensoft.image;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ImageTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void bmpIsConvertedToPngBesideIt() throws Exception {
        // Red and blue go in opposite corners, so a PNG with flipped rows or columns (BMP stores
        // rows bottom-up) fails the checks below.
        BufferedImage image = new BufferedImage(5, 3, BufferedImage.TYPE_BYTE_INDEXED);
        image.setRGB(0, 0, Color.RED.getRGB());
        image.setRGB(4, 2, Color.BLUE.getRGB());
        File bmp = new File(tmp.getRoot(), "logo.bmp");
        ImageIO.write(image, "bmp", bmp);

        // After this call the .bmp is gone and logo.png sits in the same folder.
        BMPUtil.convertToPNG(bmp, false);

        assertFalse(bmp.exists());
        BufferedImage png = ImageIO.read(new File(tmp.getRoot(), "logo.png"));
        assertEquals(5, png.getWidth());
        assertEquals(Color.RED.getRGB(), png.getRGB(0, 0));
        assertEquals(Color.BLUE.getRGB(), png.getRGB(4, 2));
        // The middle pixel is compared with whatever the indexed image holds there, not with a
        // fixed colour.
        assertEquals(image.getRGB(2, 1), png.getRGB(2, 1));

        BufferedImage rgb = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB); // a 24-bit BMP has no palette
        rgb.setRGB(0, 0, new Color(200, 100, 10).getRGB());
        rgb.setRGB(2, 1, new Color(1, 2, 3).getRGB());
        File bmp24 = new File(tmp.getRoot(), "foto.bmp");
        ImageIO.write(rgb, "bmp", bmp24);
        BMPUtil.convertToPNG(bmp24);
        png = ImageIO.read(new File(tmp.getRoot(), "foto.png"));
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                assertEquals(rgb.getRGB(x, y), png.getRGB(x, y));
            }
        }

        // With 5 bits per channel the colours set are rounded, so the PNG is compared with
        // ImageIO's own decoding of the BMP rather than with the values set. Each row takes 3 × 2
        // = 6 bytes and is padded to 8, because BMP rows align to 4 bytes.
        BufferedImage rgb555 = new BufferedImage(3, 2, BufferedImage.TYPE_USHORT_555_RGB); // 16 bits, rows padded
        rgb555.setRGB(0, 0, new Color(200, 100, 10).getRGB());
        rgb555.setRGB(1, 0, Color.WHITE.getRGB());
        rgb555.setRGB(2, 1, new Color(24, 57, 231).getRGB());
        File bmp16 = new File(tmp.getRoot(), "cor.bmp");
        ImageIO.write(rgb555, "bmp", bmp16);
        // Decoded before convertToPNG runs, so the reference comes from the BMP file itself.
        BufferedImage expected = ImageIO.read(bmp16);
        BMPUtil.convertToPNG(bmp16);
        png = ImageIO.read(new File(tmp.getRoot(), "cor.png"));
        for (int y = 0; y < 2; y++) {
            for (int x = 0; x < 3; x++) {
                assertEquals(expected.getRGB(x, y), png.getRGB(x, y));
            }
        }
    }

    @Test
    public void imageIsScaledIntoAThumbnailOnceAndStreamed() throws Exception {
        // The left half stays black, the default, and the right half is white. Scaling 200×100 to
        // 40×20 keeps the 2:1 ratio, so x=5 should read dark (blue channel below 30) and x=35
        // light (above 225).
        BufferedImage image = new BufferedImage(200, 100, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(100, 0, 100, 100);
        ImageIO.write(image, "png", new File(tmp.getRoot(), "foto.png"));

        String thumb = ImageUtil.createThumbnail(tmp.getRoot().getPath(), "foto.png", 40, 20);

        // The thumbnail is written in the same folder as the source name plus ".thumb", and its
        // path is returned.
        assertEquals(new File(tmp.getRoot(), "foto.png.thumb").getPath(), new File(thumb).getPath());
        BufferedImage small = ImageIO.read(new File(thumb));
        assertEquals(40, small.getWidth());
        assertEquals(20, small.getHeight());
        assertTrue((small.getRGB(5, 10) & 0xFF) < 30 && (small.getRGB(35, 10) & 0xFF) > 225);

        // The second call asks for 80×40, yet the width stays 40, so an existing thumbnail is kept
        // rather than rebuilt.
        ImageUtil.createThumbnail(tmp.getRoot().getPath(), "foto.png", 80, 40);
        assertEquals(40, ImageIO.read(new File(thumb)).getWidth());

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageUtil.stream(out, thumb);
        assertArrayEquals(Files.readAllBytes(new File(thumb).toPath()), out.toByteArray());
    }
}
