package com.lanriren.ble.base.communication.utils;

/** Byte helpers; multi-byte numbers are little-endian (see Constants). */
public final class ByteUtil {
    private ByteUtil() {
    }

    /** Little-endian unsigned value of up to 4 bytes. */
    public static int bytesToInt(byte[] bytes) {
        int v = 0;
        for (int i = Math.min(bytes.length, 4) - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[i] & 0xFF);
        }
        return v;
    }

    /** Little-endian unsigned value of {@code len} bytes at {@code off}. */
    public static int toInt(byte[] bytes, int off, int len) {
        int v = 0;
        for (int i = len - 1; i >= 0; i--) {
            v = (v << 8) | (bytes[off + i] & 0xFF);
        }
        return v;
    }

    /** Writes {@code len} little-endian bytes of {@code value} at {@code off}. */
    public static void putInt(byte[] bytes, int off, int len, long value) {
        for (int i = 0; i < len; i++) {
            bytes[off + i] = (byte) (value >> (8 * i));
        }
    }

    public static int loword(int value) {
        return value & 0xFF;
    }

    public static int hiword(int value) {
        return (value >> 8) & 0xFF;
    }

    public static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            sb.append(String.format("%02X", b & 0xFF));
        }
        return sb.toString();
    }

    public static byte toBcd(int value) {
        return (byte) (((value / 10) << 4) | (value % 10));
    }

    public static int fromBcd(byte b) {
        return ((b & 0xFF) >> 4) * 10 + (b & 0x0F);
    }
}
