package ce.com.cenewbluesdk.uitl;

/**
 * A read cursor over a K6 payload: fields are read in order, multi-byte integers little-endian.
 */
public class ByteReader {
    private final byte[] data;
    private int pos;

    public ByteReader(byte[] data) {
        this.data = data;
    }

    /** Reads an n-byte little-endian unsigned integer (n up to 4) and advances past it. */
    public int readInt(int n) {
        int v = 0;
        for (int i = 0; i < n; i++) {
            v |= (data[pos++] & 0xff) << (8 * i);
        }
        return v;
    }

    /** Returns the next n bytes and advances past them. */
    public byte[] readBytes(int n) {
        byte[] out = new byte[n];
        System.arraycopy(data, pos, out, 0, n);
        pos += n;
        return out;
    }

    public int remaining() {
        return data.length - pos;
    }
}
