package pt.opensoft.util;

import java.util.Random;

/**
 * Only version 4 is generated; the other getters always throw.
 */
public final class UUIDUtil {
    private UUIDUtil() {
    }
    
    /** Our Random number generator. */
	private static Random random = new Random();

    /** the hexadecimal digits. */

    final static char[] HEX_CHARS = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };

    /**
     * Returns a type 1 UUID.
     * (not yet implemented)
     * 
     * @return the version 1 UUID.
     */
    public static String getVersion1() {
    	throw new RuntimeException("Not yet implemented.");
    }

    /**
     * Returns a type 2 UUID.
     * (not yet implemented)
     * 
     * @return the version 2 UUID.
     */
    public static String getVersion2() {
    	throw new RuntimeException("Not yet implemented.");
    }

    /**
     * Returns a type 3 UUID.
     * (not yet implemented)
     * 
     * @return the version 3 UUID.
     */
    public static String getVersion3() {
    	throw new RuntimeException("Not yet implemented.");
    }

    /**
     * Returns a type 4 UUID.
     * 
     * @return the version 4 UUID.
     */
    public static String getVersion4() {
        StringBuffer hex;

        // Generate an array of 16 bytes to hold the new UUID.

        byte[] bytes = new byte[16];

        // Pick a batch of random numbers to make up our UUID, and put
        // them into our array of bytes.

        random.nextBytes(bytes);

        // Now set fixed marker bits in bytes 6 and 8.

        bytes[6] = (byte) ((bytes[6] & 0x0f) | 0x40);
        // Byte 6's high nibble is now 4, the version. Here the top two bits of byte 8 become 10,
        // the variant, so that hex digit is always 8, 9, a or b.
        bytes[8] = (byte) ((bytes[8] & 0x3f) | 0x80);

        // Now format the resulting array into a hex string by iterating
        // through the array and writing the high and low nybble of each byte.
        // The resulting hex string needs to be split into blocks to have
        // the conventional hypen separators.

        hex = new StringBuffer(2 * bytes.length + 4);

        // Bytes go out in groups of 4, 2, 2, 2 and 6, giving the 8-4-4-4-12 layout: 32 digits plus
        // 4 hyphens, the 36-char capacity above.
        int nbb = 4;
        int offset = 0;

        // The shift sign-extends negative bytes; masking with 0x0f keeps the index in 0..15.
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);

        hex.append("-");

        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);

        hex.append("-");

        // This group starts at byte 6, so its first digit is always 4.
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);

        hex.append("-");

        // This group starts at byte 8, the variant byte.
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);

        hex.append("-");

        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset] >> nbb) & 0x0f]);
        hex.append(HEX_CHARS[(bytes[offset++]) & 0x0f]);

        return hex.toString();
    }

    /**
     * Returns a type 5 UUID.
     * (not yet implemented)
     * 
     * @return the version 5 UUID.
     */
    public static String getVersion5() {
    	throw new RuntimeException("Not yet implemented.");
    }

}
