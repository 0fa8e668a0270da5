package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.d_2;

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
        d_2 b = new d_2(data);
        this.starTime = TimeUtil.s2CForDev(b.c(4), true).getTimeInMillis();
        this.walkSteps = b.c(4);
        this.distance = b.c(4);
        this.calories = b.c(4);
        this.duration = b.c(2);
    }

    public static ArrayList<K6_Sport> parse(byte[] b) {
        ArrayList<K6_Sport> list = new ArrayList<>();
        d_2 in = new d_2(b);
        for (int i = 0; i < b.length / 18; i++) {
            list.add(new K6_Sport(in.b(18)));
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
