package ce.com.cenewbluesdk.proxy;

import ce.com.cenewbluesdk.entity.CEDevData;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

/**
 * The K6 link, in one place: GATT UUIDs, frame layout and data-type numbers.
 *
 * <p>GATT: one service with a write characteristic (phone to watch) and a notify characteristic
 * (watch to phone, enabled through its CCCD).
 *
 * <p>Frame, all integers little-endian: [cmd u8][data type u8][itemL u16][itemNumber u16]
 * [payload length u16][payload][sum u8], sum being the low byte of the sum of all bytes before
 * it. cmd is 1 from the phone and 2 from the watch. A frame longer than one write is sent in
 * consecutive chunks of (MTU - 3) bytes; the receiver joins chunks until the length is complete.
 *
 * <p>Payloads: integers little-endian, times as u32 device seconds (TimeUtil). A command and the
 * data it asks for share one data type: a switch [on] to 0x07 starts the live heart frames of
 * type 0x07, and so on; the watch streams samples while a switch is on. List payloads (heart, HRV, stress, SpO2, BP, temperature, activity, workouts)
 * start with a 3-byte header [packet index][record count u16] before their fixed-size records.
 */
public final class K6Protocol {
    public static final UUID SERVICE = UUID.fromString("c0a1e000-7e57-4b8d-9b1f-6d5f2f6a7c00");
    public static final UUID WRITE = UUID.fromString("c0a1e001-7e57-4b8d-9b1f-6d5f2f6a7c00");
    public static final UUID NOTIFY = UUID.fromString("c0a1e002-7e57-4b8d-9b1f-6d5f2f6a7c00");
    public static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    public static final int CMD_SEND = 1;
    public static final int CMD_RCVD = 2;
    public static final int HEADER = 8;
    public static final int LIST_HEADER = 3;

    // phone -> watch, [payload]
    public static final int SYNC_INFO = 0x01;         // [phone time, device seconds u32]; watch answers BATTERY, then (after a PAIR_FINISH) its stored history
    public static final int DEV_INFO = 0x02;          // [] ; watch answers DEV_INFO with K6_DevInfoStruct
    public static final int PAIR_FINISH = 0x04;       // [v]; watch answers PAIR_FINISH [v] and FUNCTION_CONTROL
    public static final int FIND_DEVICE = 0x06;       // [1]
    public static final int TIME_FORMAT = 0x08;       // [1 = 24 h, 0 = 12 h]
    public static final int HAND_RISE = 0x09;         // [on][start h][start m][end h][end m]
    public static final int NO_DISTURB = 0x0A;        // [on][start h][start m][end h][end m]
    public static final int DAILY_GOAL = 0x0B;        // [steps u32][distance u32][calories u32][sleep min u16][active h u16]
    public static final int RESTART = 0x0D;           // []
    public static final int SHUTDOWN = 0x0E;          // []
    public static final int FACTORY_RESET = 0x0F;     // []
    public static final int SETTING = 0x10;           // K6_SendDevSettingStruct
    public static final int USER_INFO = 0x11;         // K6_SendUserInfo
    public static final int PHOTO_SWITCH = 0x12;      // [camera open]
    public static final int CALL = 0x14;              // [call state]
    public static final int MESSAGE = 0x16;           // [type][time u32][title length][title utf-8][content utf-8]
    public static final int TEMPERATURE_REAL = 0x2E;  // [on]; records as HISTORY_TEMP
    // both ways
    public static final int APP_SPORT = 0x0C;         // K6_SEND_APP_SPORT_STRUCT
    public static final int HEART_AUTO_SWITCH = 0x17; // K6_DATA_TYPE_HEART_AUTO_SWITCH
    public static final int HEART_REAL = 0x07;        // phone [on]; watch list of K6_HeartStruct
    public static final int HRV_REAL = 0x2D;          // phone [on]; watch list of K6_HrvStruct
    public static final int O2_REAL = 0x1B;           // phone [on]; watch list of K6_DATA_TYPE_REAL_O2
    public static final int BP_REAL = 0x1D;           // phone [on]; watch list of K6_DATA_TYPE_REAL_BP
    // watch -> phone
    public static final int BATTERY = 0x03;           // [percent][charging]
    public static final int FUNCTION_CONTROL = 0x05;  // K6_DATA_TYPE_FUNCTION_CONTROL
    public static final int TAKE_PHOTO = 0x13;        // [1]
    public static final int DAILY_HEART = 0x18;       // list of K6_HeartStruct
    public static final int SPORT_HEART = 0x19;       // list of K6_HeartStruct
    public static final int MIX_SPORT = 0x1A;         // list of K6_Mix_sport_Struct
    public static final int O2_HISTORY = 0x1C;        // list of K6_DATA_TYPE_REAL_O2
    public static final int SPORT_DATA = 0x1E;        // list of K6_Sport
    public static final int SLEEP = 0x1F;             // K6_sleepData
    public static final int HRV_HISTORY = 0x2A;       // list of K6_HrvStruct
    public static final int STRESS_HISTORY = 0x2B;    // list of K6_StressStruct
    public static final int HISTORY_TEMP = 0x2F;      // list of 8-byte temperature records

    private K6Protocol() {
    }

    public static byte[] encode(CEDevData d) {
        byte[] payload = d.getData() == null ? new byte[0] : d.getData();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(d.getCmd());
        out.write(d.getDataType());
        le16(out, d.getItemL());
        le16(out, d.getItemNumber());
        le16(out, payload.length);
        out.write(payload, 0, payload.length);
        byte[] head = out.toByteArray();
        out.write(sum(head, head.length));
        return out.toByteArray();
    }

    private static void le16(ByteArrayOutputStream out, int v) {
        out.write(v);
        out.write(v >> 8);
    }

    static int sum(byte[] b, int n) {
        int s = 0;
        for (int i = 0; i < n; i++) {
            s += b[i] & 0xff;
        }
        return s & 0xff;
    }

    /** Splits an encoded frame into writes of at most size bytes. */
    public static List<byte[]> chunks(byte[] frame, int size) {
        List<byte[]> out = new ArrayList<>();
        for (int i = 0; i < frame.length; i += size) {
            byte[] c = new byte[Math.min(size, frame.length - i)];
            System.arraycopy(frame, i, c, 0, c.length);
            out.add(c);
        }
        return out;
    }

    /** Joins notified chunks into frames; a frame with a wrong sum is dropped. */
    public static final class Decoder {
        private byte[] buf = new byte[0];

        public List<CEDevData> feed(byte[] chunk) {
            byte[] joined = new byte[buf.length + chunk.length];
            System.arraycopy(buf, 0, joined, 0, buf.length);
            System.arraycopy(chunk, 0, joined, buf.length, chunk.length);
            buf = joined;
            List<CEDevData> frames = new ArrayList<>();
            while (buf.length >= HEADER) {
                int len = (buf[6] & 0xff) | (buf[7] & 0xff) << 8;
                int total = HEADER + len + 1;
                if (buf.length < total) {
                    break;
                }
                if (sum(buf, total - 1) == (buf[total - 1] & 0xff)) {
                    CEDevData d = new CEDevData(buf[0] & 0xff, buf[1] & 0xff);
                    d.setItemL((buf[2] & 0xff) | (buf[3] & 0xff) << 8);
                    d.setItemNumber((buf[4] & 0xff) | (buf[5] & 0xff) << 8);
                    byte[] payload = new byte[len];
                    System.arraycopy(buf, HEADER, payload, 0, len);
                    d.setData(payload);
                    frames.add(d);
                }
                byte[] rest = new byte[buf.length - total];
                System.arraycopy(buf, total, rest, 0, rest.length);
                buf = rest;
            }
            return frames;
        }

        public void reset() {
            buf = new byte[0];
        }
    }
}
