package pt.opensoft.image;

import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reader for uncompressed bitmaps.
 */
public class BMPReader {

	/**
	 * Reads a bitmap from a file 
	 */
	public static BufferedImage read(String filename) throws IOException {
		// The stream is closed even when parsing throws.
		BMPReader reader = new BMPReader(new FileInputStream(filename));
		try{
			return reader.read();
		}finally{
			reader.close();
		}
	}
	
	public static BufferedImage read(File file) throws IOException {
		BMPReader reader = new BMPReader(new FileInputStream(file));
		try{
			return reader.read();
		}finally{
			reader.close();
		}
	}

	/**
	 * Reads a bitmap from an input stream. Note that this closes the input stream.
	 */
	public static BufferedImage read(InputStream in) throws IOException {
		BMPReader reader = new BMPReader(in);
		try{
			return reader.read();
		}finally{
			reader.close();
		}
	}
	
	/**
	 * Input stream we're reading from.
	 */
	private InputStream in;
	/**
	 * Bitmap currently being read.
	 */
	private BufferedImage image;
	/**
	 * The size as stored in the header.
	 */
	private int size;
	/**
	 * Start of the image data, stored in the header.
	 */
	private int start;
	/**
	 * How many bits per pixel.
	 */
	private int bits;
	/**
	 * How many colors in palette.
	 */
	private int colorCount;
	
	/**
	 * How many bytes we've read.
	 */
	private int read = 0;
	
	
	/**
	 * Create a reader on top of the specified input stream.
	 */
	private BMPReader(InputStream in) {
		// this is very inefficient reading byte by byte.
		// using buffered streams avoids calling read at low level 
		// (in most streams, read calls are synchronized)
		this.in = (in instanceof BufferedInputStream)?in:new BufferedInputStream(in);
	}

	/**
	 * Real read implementation.
	 */
	private BufferedImage read() throws IOException {
		readHeader();
		readPixels();
		return image;		
	}

	
	
	/**
	 * Read the file header. This establishes the kind of bitmap
	 * we're reading.
	 */
	private void readHeader() throws IOException {
		// header contains 14 bytes
		// [mandatory] Identifier: 2 bytes [B M]
		// [mandatory] Size of file (in bytes): 4 bytes
		// Reserved: 2 bytes
		// Reserved: 2 bytes
		// Offset of pixel data (in bytes): 4 bytes
		int header = readByte() ;
		if (header!='B') throw new IOException("'B' not found");
		header = readByte();
		if (header!='M') throw new IOException("'M' not found");
		size = readInt();
		if (readShort()!=0) throw new IOException("invalid bitmap header");
		if (readShort()!=0) throw new IOException("invalid bitmap header");
		start = readInt();
		if (start>size) throw new IOException("data offset > file size");		
		
		// DIB header
		// Size of DIB header (in bytes): 4 bytes (no of bytes: 40 - BITMAPINFOHEADER)
		// Width of Bitmap (in pixels) : 4 bytes
		// Height of Bitmap (in pixels): 4 bytes 
		// Number of color planes: 2 bytes (must be 1)
		// Number of bits per pixel: 2 bytes (must be 1/4/8/16/24/32)
		// Compression method used: 4 bytes (biRGB/biBITFIELDS/biRLE8/biRLE4)
		// Image Size (in bytes): 4 bytes
		// Horizontal Resolution (pixels/meter): 4 bytes
		// Vertical Resolution (pixels/meter): 4 bytes
		// Number of colors used in bitmap: 4 bytes
		// Number of important colors (0=all): 4 bytes
		if (readInt()!=40) throw new IOException("invalid bitmap header != 40");
		int width = readInt();
		int height = readInt();
		if (readShort()!=1) throw new IOException("no of planes != 1");
		bits = readShort();
		// not handling compressed bitmaps
		if (readInt()!=0) throw new IOException("compressed bitmap");
		readInt(); // image size
		readInt(); // h resolution
		readInt(); // v resolution
		colorCount = readInt(); // no of colors
		// A colour count of 0 means a full palette for up to 8 bits, e.g. 4 bits gives 16 entries.
		if (colorCount==0 && bits<=8) colorCount = 1<<bits;
		// A palette smaller than 2^bits is rejected, e.g. 8 bits with 200 colours.
		if (bits<=8 && (1<<bits)!=colorCount) throw new IOException("incosistent bpp / color count");
		readInt(); //no important colors

		// sanity check
		if (read!=(14+40)) throw new IOException("invalid bytes read: "+read);
			
		// so far so good, now we create the bitmap to be able to read the data
		image = new BufferedImage(width,height, BufferedImage.TYPE_INT_RGB);
	}

	/**
	 * Reads the image pixel data.
	 */
	private void readPixels() throws IOException {
		final int SIZE_4_BYTES = 4;

		// color palette
		int[] colors = new int[colorCount];
		for (int i = 0; i < colorCount; i++) {
			colors[i] = readInt();
		}
		
		// sanity check
		if (read!=start) throw new IOException("invalid bytes read: "+read);

		// buffer of byte data used to store each byte of data
		// when reading bits and compute the corresponding color
		// from that bit
		int buffer = -1; 
		// offset indicating the next bit to read. When this reaches 8
		// the buffer is filled with the next byte of data to read
		int offset = 0;
		// Rows are stored bottom-up, so the first row read is the last image row.
		for (int y = image.getHeight() - 1; y >= 0; --y) {
			for (int x = 0; x < image.getWidth(); ++x) {
				int index;
				
				if (bits==1 || bits==2 || bits==4) {
					if (buffer==-1 || offset==8) {
						buffer = readByte();
						offset = 0;
					}
					// shift bits to right place, ignoring most sign bits and then
					// shift again to have value at "right" place
					index = ((buffer<<offset)&0x000000FF)>>(8-bits);	
					offset+=bits;
				} else if (bits==8) {
					index = readByte();
				} else if (bits==16) {
					index = readShort(); // 0RRRRRGGGGGBBBBB: each 5-bit channel spread to 8 bits
					// Each channel is rounded to 0..255; for example 31 gives 255 and 16 gives
					// (4080+15)/31 = 132.
					index = 0xFF000000 | ((index>>10&31)*255+15)/31<<16 | ((index>>5&31)*255+15)/31<<8 | ((index&31)*255+15)/31;
				} else if (bits==24) {
					// Bytes are stored blue, green, red, so the third byte becomes red.
					index = read3Bytes();
				} else if (bits==32) {
					index = readInt();
				} else {
					// other bpp formats are not supported
					index = -1;
				}
				
				// Up to 8 bits the value indexes the palette; wider formats carry the colour
				// itself.
				image.setRGB(x, y, bits>8 ? index : colors[index]);
			}

			// padding bytes
			// bytes width must be divisible by 4
			// we skip bytes to fill the missing garbage at the end
			// of each line
			while (((read - start) % SIZE_4_BYTES) != 0) {
				readByte();
			}
			
			// reset the bits buffer before next line
			buffer = -1; 
			offset = 0;
		}

		// sanity check
		if (read!=size) throw new IOException("invalid bytes read: "+read);
		
	}
	
	/**
	 * Read an integer (4 bytes)
	 */
	private int readInt() throws IOException {
		int b1 = readByte();
		int b2 = readByte();
		int b3 = readByte();
		int b4 = readByte();
		// Little-endian: the first byte read is the least significant.
		return (b4 << 24) | (b3 << 16) | (b2 << 8) | b1;
	}
	
	/**
	 * Reads a 3 byte integer as an opaque color.
	 */
	private int read3Bytes() throws IOException {
		int b1 = readByte();
		int b2 = readByte();
		int b3 = readByte();
		return 0xFF000000 | (b3 << 16) | (b2 << 8) | b1;
	}
	
	/**
	 * Reads a 16 bit integer (2 bytes).
	 */
	private int readShort() throws IOException {
		int b1 = readByte();
		int b2 = readByte();
		return (b2 << 8) | b1;
	}

	/**
	 * Reads a single byte and updates our file counter.
	 */
	private int readByte() throws IOException {
		int b = in.read();
		if (b==-1) throw new EOFException("unexpected EOF");
		// Every header and offset check relies on this counter, so all reads must go through here.
		read++;
		return b;		
	}

	/**
	 * Closes the reader (and the stream being read).
	 */
	public void close() throws IOException {
		in.close();
	}
	
}
