/*
 * Turns an activity frame into records by cutting it into fixed 18-byte pieces. Each constructor
 * converts the start time to epoch milliseconds and reads the counts in layout order.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One 18-byte activity record: start (device time, 4 bytes), steps, distance in m, calories
 * (4 bytes each), duration in minutes (2 bytes).
 */
public class K6_Sport implements Serializable {
    long starTime;
    int walkSteps;
    int distance;
    int calories;
    int duration;

    public K6_Sport(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.starTime = TimeUtil.s2CForDev(b.readInt(4), true).getTimeInMillis();
        this.walkSteps = b.readInt(4);
        this.distance = b.readInt(4);
        this.calories = b.readInt(4);
        // Two bytes for duration, so it can reach at most 65535 minutes.
        this.duration = b.readInt(2);
    }

    public static ArrayList<K6_Sport> parse(byte[] b) {
        ArrayList<K6_Sport> list = new ArrayList<>();
        ByteReader in = new ByteReader(b);
        // The width sum is 4 + 4 × 3 + 2 = 18. A 40-byte frame gives 2 records, and its last 4
        // bytes are ignored.
        for (int i = 0; i < b.length / 18; i++) {
            list.add(new K6_Sport(in.readBytes(18)));
        }
        return list;
    }

    public long getStarTime() {
        return starTime;
    }

    public int getWalkSteps() {
        return walkSteps;
    }

    public int getDistance() {
        return distance;
    }

    public int getCalories() {
        return calories;
    }

    public int getDuration() {
        return duration;
    }
}
