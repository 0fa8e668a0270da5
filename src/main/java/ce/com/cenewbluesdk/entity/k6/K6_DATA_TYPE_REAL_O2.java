package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.d_2;

import java.io.Serializable;
import java.util.ArrayList;

/** One 5-byte SpO2 record: device time (4 bytes), then saturation in percent (1 byte). */
public class K6_DATA_TYPE_REAL_O2 implements Serializable {
    long time;
    int value;

    public K6_DATA_TYPE_REAL_O2(byte[] data) {
        d_2 b = new d_2(data);
        this.time = TimeUtil.s2CForDev(b.c(4), true).getTimeInMillis();
        this.value = b.c(1);
    }

    public static ArrayList<K6_DATA_TYPE_REAL_O2> parse(byte[] b) {
        ArrayList<K6_DATA_TYPE_REAL_O2> list = new ArrayList<>();
        d_2 in = new d_2(b);
        for (int i = 0; i < b.length / 5; i++) {
            list.add(new K6_DATA_TYPE_REAL_O2(in.b(5)));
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
