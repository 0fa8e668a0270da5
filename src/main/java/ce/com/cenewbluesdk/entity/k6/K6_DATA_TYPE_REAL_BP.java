package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.d_2;

import java.io.Serializable;
import java.util.ArrayList;

/** One 6-byte blood-pressure record: device time (4 bytes), systolic, diastolic (1 byte each). */
public class K6_DATA_TYPE_REAL_BP implements Serializable {
    long time;
    int bp_sbp;
    int bp_dbp;

    public K6_DATA_TYPE_REAL_BP(byte[] data) {
        d_2 b = new d_2(data);
        this.time = TimeUtil.s2CForDev(b.c(4), true).getTimeInMillis();
        this.bp_sbp = b.c(1);
        this.bp_dbp = b.c(1);
    }

    public static ArrayList<K6_DATA_TYPE_REAL_BP> parse(byte[] b) {
        ArrayList<K6_DATA_TYPE_REAL_BP> list = new ArrayList<>();
        d_2 in = new d_2(b);
        for (int i = 0; i < b.length / 6; i++) {
            list.add(new K6_DATA_TYPE_REAL_BP(in.b(6)));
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
