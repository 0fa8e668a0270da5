package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

public class K6_TempStruct implements Serializable {
    long time;
    float tempValue;
    public K6_TempStruct(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4),true).getTimeInMillis();
        // The raw value is divided by 10, so a raw 365 gives 36.5.
        this.tempValue = b.readInt(2)/10f;
    }

    // Reads the same fields as the single-argument constructor; the int is not used.
    public K6_TempStruct(byte[] data, int i) {
        ByteReader b = new ByteReader(data);
        this.time = TimeUtil.s2CForDev(b.readInt(4),true).getTimeInMillis();
        this.tempValue = b.readInt(2)/10f;
    }

    public static ArrayList<K6_TempStruct> parse(byte[] b) {
        ArrayList<K6_TempStruct> list = new ArrayList<>();
        ByteReader b_in = new ByteReader(b);
        // The input is taken in 6-byte chunks (4-byte time, 2-byte value); a trailing partial
        // chunk is skipped and input shorter than 6 bytes yields an empty list.
        int count = b.length / 6;
        for (int i = 0; i < count; i++) {
            byte[] record = b_in.readBytes(6);
            list.add(new K6_TempStruct(record));
        }
        return list;
    }

    public static ArrayList<K6_TempStruct> parseFloat(byte[] b) {
        ArrayList<K6_TempStruct> list = new ArrayList<>();
        ByteReader b_in = new ByteReader(b);
        // Same as parse but with 8-byte chunks, e.g. 20 bytes give 2 entries, each built by the
        // two-argument constructor.
        int count = b.length / 8;
        for (int i = 0; i < count; i++) {
            byte[] record = b_in.readBytes(8);
            list.add(new K6_TempStruct(record,0));
        }
        return list;
    }



    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public float getTempValue() {
        return tempValue;
    }

    @Override
    public String toString() {
        return "K6_TempStruct{" +
                "time=" + time +
                ", tempValue=" + tempValue +
                ", timeStr=" + TimeUtil.long2String(time) +
                '}';
    }
}
