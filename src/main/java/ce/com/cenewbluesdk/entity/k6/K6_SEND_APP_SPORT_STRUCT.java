/*
 * Holds a phone-driven workout's state and carries it both ways. The byte constructor reads the
 * watch's frame, and toCEDevData writes the same four fields in the same order and widths as one
 * APP_SPORT item. The two sides must stay in step, since a field added to one but not the other
 * shifts every later field.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseData;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.uitl.ByteUtil;
import ce.com.cenewbluesdk.uitl.ByteReader;

import java.io.ByteArrayOutputStream;
import java.io.Serializable;

/**
 * A phone-driven workout's state, both ways: [sport type][status][seconds u32][distance m u32].
 */
public class K6_SEND_APP_SPORT_STRUCT extends BaseData implements Serializable {
    int type;
    int status;
    int time;
    int distance;

    public K6_SEND_APP_SPORT_STRUCT(int type, int status, int time, int distance) {
        this.type = type;
        this.status = status;
        this.time = time;
        this.distance = distance;
    }

    /**
     * The reads take 1 + 1 + 4 + 4 = 10 bytes, the same layout that toCEDevData writes.
     */
    public K6_SEND_APP_SPORT_STRUCT(byte[] data) {
        ByteReader b = new ByteReader(data);
        this.type = b.readInt(1);
        this.status = b.readInt(1);
        this.time = b.readInt(4);
        this.distance = b.readInt(4);
    }

    public int getType() {
        return type;
    }

    public int getStatus() {
        return status;
    }

    public int getTime() {
        return time;
    }

    public int getDistance() {
        return distance;
    }

    @Override
    public CEDevData toCEDevData() {
        // The fields are written in the constructor's read order and widths, giving a 10-byte
        // payload.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ByteUtil.put(out, type, 1);
        ByteUtil.put(out, status, 1);
        ByteUtil.put(out, time, 4);
        ByteUtil.put(out, distance, 4);
        return frame(K6Protocol.APP_SPORT, out.toByteArray());
    }
}
