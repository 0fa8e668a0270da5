/*
 * Each notification of the large-data read characteristic is appended to one shared buffer, and
 * parseBigLargeData then loops. It skips to the next 0xBC byte and stops while the header or the
 * declared payload is still short. Otherwise it cuts one frame off the front, checks its sum
 * outside the lock and passes the frame to LargeDataHandler.onFrame. The buffer is only touched
 * under this object's lock; onProgress is called while that lock is held, onFrame after it is
 * released. frame() builds the same layout for outgoing requests, and reset() empties the buffer.
 */
package com.lanriren.ble.base.bluetooth;

import android.util.Log;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.LargeDataHandler;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;

/**
 * Joins large-data notifications into frames {@code [0xBC][type][len u16][sum u16][payload]} (see Constants) and
 * hands each whole frame with a good sum to LargeDataHandler.
 */
public final class LargeDataParser {
    private static final String TAG = "LargeDataParser";
    private static final LargeDataParser INSTANCE = new LargeDataParser();
    /**
     * Bytes received but not yet consumed; each pass leaves it starting at a 0xBC byte, or empty.
     */
    private byte[] buffer = new byte[0];

    public static LargeDataParser getInstance() {
        return INSTANCE;
    }

    /** A large-data frame around {@code payload}. */
    public static byte[] frame(int type, byte[] payload) {
        byte[] f = new byte[Constants.BIG_HEADER + payload.length];
        f[0] = (byte) Constants.BIG_MAGIC;
        f[1] = (byte) type;
        ByteUtil.putInt(f, 2, 2, payload.length);
        ByteUtil.putInt(f, 4, 2, sum(payload, 0, payload.length));
        System.arraycopy(payload, 0, f, Constants.BIG_HEADER, payload.length);
        return f;
    }

    private static int sum(byte[] b, int off, int len) {
        int s = 0;
        for (int i = off; i < off + len; i++) {
            s += b[i] & 0xFF;
        }
        // Bytes are summed as 0..255 and cut to 16 bits: 300 bytes of 0xFF give 76500, kept as
        // 76500 & 0xFFFF = 10964.
        return s & 0xFFFF;
    }

    /** One notification of any characteristic; only the large-data one is taken. */
    public void parseBigLargeData(String uuid, byte[] value) {
        if (value == null || !Constants.UUID_LARGE_READ.toString().equalsIgnoreCase(uuid)) {
            return;
        }
        synchronized (this) {
            ByteArrayOutputStream joined = new ByteArrayOutputStream();
            joined.write(buffer, 0, buffer.length);
            joined.write(value, 0, value.length);
            buffer = joined.toByteArray();
        }
        while (true) {
            byte[] frame;
            synchronized (this) {
                int start = 0;
                while (start < buffer.length && (buffer[start] & 0xFF) != Constants.BIG_MAGIC) {
                    start++;
                }
                // Bytes before the first 0xBC are dropped as noise; with no 0xBC at all the buffer
                // becomes empty.
                buffer = Arrays.copyOfRange(buffer, start, buffer.length);
                if (buffer.length < Constants.BIG_HEADER) {
                    return;
                }
                int total = Constants.BIG_HEADER + ByteUtil.toInt(buffer, 2, 2);
                if (buffer.length < total) {
                    // For an incomplete frame, progress is the integer share of bytes held under
                    // the type in byte 1: 40 bytes of a 100-byte frame (length field 94) report
                    // 40.
                    LargeDataHandler.getInstance().onProgress(buffer[1] & 0xFF, buffer.length * 100 / total);
                    return;
                }
                frame = Arrays.copyOfRange(buffer, 0, total);
                // The frame leaves the buffer before its sum is checked, so a bad frame is
                // discarded rather than parsed again, and the loop goes on with any bytes after
                // it.
                buffer = Arrays.copyOfRange(buffer, total, buffer.length);
            }
            if (ByteUtil.toInt(frame, 4, 2) != sum(frame, Constants.BIG_HEADER, frame.length - Constants.BIG_HEADER)) {
                Log.w(TAG, "large-data frame of type " + (frame[1] & 0xFF) + " has a bad sum, dropped");
                continue;
            }
            LargeDataHandler.getInstance().onFrame(frame[1] & 0xFF, frame);
        }
    }

    /** Drops a partly received frame. */
    public synchronized void reset() {
        buffer = new byte[0];
    }
}
