/*
 * Turns a heart-rate frame into records by cutting it into fixed 5-byte pieces. Each piece's
 * constructor converts the device time to epoch milliseconds and reads the beats-per-minute byte.
 * toString shows the time formatted for logs.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/** One 5-byte heart-rate record: device time (4 bytes), then beats per minute (1 byte). */
public class K6_HeartStruct implements Serializable {
    long time;
    int heartNums;

    public K6_HeartStruct(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        this.heartNums = b.readInt(1);
    }

    public static ArrayList<K6_HeartStruct> parse(byte[] b) {
        ArrayList<K6_HeartStruct> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // The count is the floor of length over 5, so 11 bytes give 2 records and the final byte
        // is ignored.
        for (int i = 0; i < b.length / 5; i++) {
            list.add(new K6_HeartStruct(in.readBytes(5)));
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public int getHeartNums() {
        return heartNums;
    }

    @Override
    public String toString() {
        // The time is formatted by TimeUtil.long2String, and the raw milliseconds are not shown.
        return "K6_HeartStruct{time=" + TimeUtil.long2String(time) + ", heartNums=" + heartNums + '}';
    }
}
