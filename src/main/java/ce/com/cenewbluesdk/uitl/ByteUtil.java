package ce.com.cenewbluesdk.uitl;

import java.io.ByteArrayOutputStream;

/** Little-endian conversions between ints and bytes, the byte order of every K6 field. */
public class ByteUtil {

    public static int byteToInt(byte b) {
        return b & 0xff;
    }

    public static int byte2ToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8;
    }

    public static int byte4ToInt(byte[] b) {
        return (b[0] & 0xff) | (b[1] & 0xff) << 8 | (b[2] & 0xff) << 16 | (b[3] & 0xff) << 24;
    }

    /** Appends the low n bytes of v, least significant first. */
    public static void put(ByteArrayOutputStream out, int v, int n) {
        for (int i = 0; i < n; i++) {
            out.write(v >> (8 * i));
        }
    }
}
