/*
 * Turns a blood-pressure frame into records by cutting it into fixed 6-byte pieces. Each piece is
 * handed to the constructor, which reads the time as epoch milliseconds and then the two pressures
 * as single bytes.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/** One 6-byte blood-pressure record: device time (4 bytes), systolic, diastolic (1 byte each). */
public class K6_DATA_TYPE_REAL_BP implements Serializable {
    long time;
    int bp_sbp;
    int bp_dbp;

    public K6_DATA_TYPE_REAL_BP(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        this.bp_sbp = b.readInt(1);
        this.bp_dbp = b.readInt(1);
    }

    public static ArrayList<K6_DATA_TYPE_REAL_BP> parse(byte[] b) {
        ArrayList<K6_DATA_TYPE_REAL_BP> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // Integer division drops a trailing partial record. A 20-byte frame gives 3 records, and
        // its last 2 bytes are ignored.
        for (int i = 0; i < b.length / 6; i++) {
            list.add(new K6_DATA_TYPE_REAL_BP(in.readBytes(6)));
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public int getBp_sbp() {
        return bp_sbp;
    }

    public int getBp_dbp() {
        return bp_dbp;
    }
}
