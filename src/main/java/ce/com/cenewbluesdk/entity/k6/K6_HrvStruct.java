/*
 * Turns an HRV frame into records by cutting it into fixed 5-byte pieces. Each piece's constructor
 * converts the device time to epoch milliseconds and reads the one-byte value. toString shows the
 * time formatted for logs.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/** One 5-byte HRV record: device time (4 bytes), then the HRV value in ms (1 byte). */
public class K6_HrvStruct implements Serializable {
    long time;
    int hrvNums;

    public K6_HrvStruct(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        this.hrvNums = b.readInt(1);
    }

    public static ArrayList<K6_HrvStruct> parse(byte[] b) {
        ArrayList<K6_HrvStruct> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // Only whole 5-byte records are read. A 14-byte frame yields 2, and its last 4 bytes are
        // dropped.
        for (int i = 0; i < b.length / 5; i++) {
            list.add(new K6_HrvStruct(in.readBytes(5)));
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public int getHrvNums() {
        return hrvNums;
    }

    @Override
    public String toString() {
        return "K6_HrvStruct{time=" + TimeUtil.long2String(time) + ", hrvNums=" + hrvNums + '}';
    }
}
