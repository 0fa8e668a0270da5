package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.uitl.TimeUtil;
import ce.com.cenewbluesdk.uitl.d_2;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * One 31-byte workout record: sport type (1), start and end (device times, 4 each), total
 * seconds, steps, distance in m, calories (4 each), average and top speed in 0.1 km/h (2 each),
 * average and top heart rate (1 each).
 */
public class K6_Mix_sport_Struct implements Serializable {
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
        d_2 b = new d_2(data);
        sport_type = b.c(1);
        startTime = TimeUtil.s2CForDev(b.c(4), true).getTimeInMillis();
        endTime = TimeUtil.s2CForDev(b.c(4), true).getTimeInMillis();
        totalTime = b.c(4);
        step = b.c(4);
        distance = b.c(4);
        calories = b.c(4);
        avgSpeed = b.c(2);
        maxSpeed = b.c(2);
        avgHr = b.c(1);
        maxHr = b.c(1);
    }

    public static ArrayList<K6_Mix_sport_Struct> parse(byte[] b) {
        ArrayList<K6_Mix_sport_Struct> list = new ArrayList<>();
        d_2 in = new d_2(b);
        for (int i = 0; i < b.length / LEN; i++) {
            list.add(new K6_Mix_sport_Struct(in.b(LEN)));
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
