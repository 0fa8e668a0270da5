/*
 * Holds one stress reading as a millisecond timestamp and a value, and converts it to and from a
 * 5-byte device record. parse cuts a buffer into records and decodes each through the byte-array
 * constructor, while getBytes writes the same layout back from the fields.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;

public class K6_StressStruct implements Serializable {
    long time;
    int stressValue;
    public K6_StressStruct(byte[] data) {
        ByteReader b = new ByteReader(data);
        // TimeUtil.s2CForDev turns the 4-byte seconds count into a calendar value whose
        // getTimeInMillis is stored, so the time field holds milliseconds, not device seconds.
        this.time = TimeUtil.s2CForDev(b.readInt(4),true).getTimeInMillis();
        this.stressValue = b.readInt(1);
    }

    public byte[] getBytes() {
        byte[] data = new byte[5];
        // The time goes as the watch's wall-clock seconds, little-endian, as the parsing constructor reads it.
        byte[] timeBytes = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt(TimeUtil.msToDevSeconds(time)).array();
        System.arraycopy(timeBytes, 0, data, 0, 4);
        // The cast keeps only the low 8 bits of stressValue.
        data[4] = (byte) stressValue;
        return data;
    }

    public K6_StressStruct(long time, int stressValue) {
        this.time = time;
        this.stressValue = stressValue;
    }

    public static ArrayList<K6_StressStruct> parse(byte[] b) {
        ArrayList<K6_StressStruct> list = new ArrayList<>();
        ByteReader b_in = new ByteReader(b);
        // Integer division drops a trailing partial record, so 12 bytes give 2 records and the
        // last 2 bytes are ignored.
        int count = b.length / 5;
        for (int i = 0; i < count; i++) {
            byte[] record = b_in.readBytes(5);
            list.add(new K6_StressStruct(record));
        }
        return list;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getStressValue() {
        return stressValue;
    }

    public void setStressValue(int stressValue) {
        this.stressValue = stressValue;
    }

    @Override
    public String toString() {
        return "K6_StressStruct{" +
                "time=" + time +
                ", stressValue=" + stressValue +
                ", time=" + TimeUtil.long2String(time) +
                '}';
    }
}
