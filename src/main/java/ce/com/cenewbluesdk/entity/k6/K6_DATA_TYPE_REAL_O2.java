/*
 * Turns an SpO2 frame into records by cutting it into fixed 5-byte pieces. Each piece's
 * constructor converts the device time to epoch milliseconds and reads the percentage byte.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/** One 5-byte SpO2 record: device time (4 bytes), then saturation in percent (1 byte). */
public class K6_DATA_TYPE_REAL_O2 implements Serializable {
    long time;
    int value;

    public K6_DATA_TYPE_REAL_O2(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        this.value = b.readInt(1);
    }

    public static ArrayList<K6_DATA_TYPE_REAL_O2> parse(byte[] b) {
        ArrayList<K6_DATA_TYPE_REAL_O2> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // A trailing partial record is skipped. For example, 12 bytes give 2 records, and the last
        // 2 bytes are unread.
        for (int i = 0; i < b.length / 5; i++) {
            list.add(new K6_DATA_TYPE_REAL_O2(in.readBytes(5)));
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public int getValue() {
        return value;
    }
}
