/*
 * Turns a workout frame into records by cutting it into LEN-byte pieces. Each constructor reads
 * the fields in the fixed order of the layout, converting the two device times to epoch
 * milliseconds and keeping all other values raw. Changing the field order or any field's width
 * means LEN must change with it.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One 31-byte workout record: sport type (1), start and end (device times, 4 each), total
 * seconds, steps, distance in m, calories (4 each), average and top speed in 0.1 km/h (2 each),
 * average and top heart rate (1 each).
 */
public class K6_Mix_sport_Struct implements Serializable {
    /**
     * The width sum is 1 + 4 + 4 + 4 × 4 + 2 × 2 + 1 + 1 = 31.
     */
    public static final int LEN = 31;
    int sport_type;
    long startTime;
    long endTime;
    int totalTime;
    int step;
    int distance;
    int calories;
    int avgSpeed;
    int maxSpeed;
    int avgHr;
    int maxHr;

    public K6_Mix_sport_Struct(byte[] data) {
        ByteReader b = new ByteReader(data);
        sport_type = b.readInt(1);
        // Both times go through TimeUtil.s2CForDev, so they are epoch milliseconds and not raw
        // device seconds.
        startTime = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        endTime = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        // totalTime is kept as the watch's total seconds. It is not recomputed from endTime minus
        // startTime.
        totalTime = b.readInt(4);
        step = b.readInt(4);
        distance = b.readInt(4);
        calories = b.readInt(4);
        // The speeds stay in tenths of a km/h, so a raw 95 means 9.5 km/h.
        avgSpeed = b.readInt(2);
        maxSpeed = b.readInt(2);
        avgHr = b.readInt(1);
        maxHr = b.readInt(1);
    }

    public static ArrayList<K6_Mix_sport_Struct> parse(byte[] b) {
        ArrayList<K6_Mix_sport_Struct> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // A trailing partial record is skipped. A 70-byte frame gives 2 records, and its last 8
        // bytes are ignored.
        for (int i = 0; i < b.length / LEN; i++) {
            list.add(new K6_Mix_sport_Struct(in.readBytes(LEN)));
        }
        return list;
    }

    public int getSport_type() {
        return sport_type;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public int getTotalTime() {
        return totalTime;
    }

    public int getStep() {
        return step;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    public int getAvgSpeed() {
        return avgSpeed;
    }

    public int getMaxSpeed() {
        return maxSpeed;
    }

    public int getAvgHr() {
        return avgHr;
    }

    public int getMaxHr() {
        return maxHr;
    }
}
