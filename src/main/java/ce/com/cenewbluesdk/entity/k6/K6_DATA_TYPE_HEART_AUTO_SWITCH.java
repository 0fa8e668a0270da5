/*
 * Holds the watch's timed heart-rate and SpO2 switches and carries them both ways. The byte
 * constructor reads a frame from the watch, and toCEDevData writes the same four fields back in
 * the same order as one HEART_AUTO_SWITCH item.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseData;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.K6Protocol;

import java.io.Serializable;

/**
 * Timed heart-rate / SpO2 measuring, both ways: [auto HR on][24 h HR on][auto SpO2 on][interval
 * minutes].
 */
public class K6_DATA_TYPE_HEART_AUTO_SWITCH extends BaseData implements Serializable {
    int autoHROnoff;
    int hr24hOnoff;
    int o2Onoff;
    int interval;

    public K6_DATA_TYPE_HEART_AUTO_SWITCH(int autoHROnoff, int hr24hOnoff, int o2Onoff, int interval) {
        this.autoHROnoff = autoHROnoff;
        this.hr24hOnoff = hr24hOnoff;
        this.o2Onoff = o2Onoff;
        this.interval = interval;
    }

    public K6_DATA_TYPE_HEART_AUTO_SWITCH(byte[] b) {
        // Masking with 0xff reads each byte unsigned (0–255). Fewer than four bytes throws
        // ArrayIndexOutOfBoundsException, and any extra bytes are ignored.
        this(b[0] & 0xff, b[1] & 0xff, b[2] & 0xff, b[3] & 0xff);
    }

    public int getAutoHROnoff() {
        return autoHROnoff;
    }

    public int getHr24hOnoff() {
        return hr24hOnoff;
    }

    @Override
    public CEDevData toCEDevData() {
        // Each cast keeps only the low 8 bits, so an interval of 300 goes out as 44.
        return frame(K6Protocol.HEART_AUTO_SWITCH,
                new byte[]{(byte) autoHROnoff, (byte) hr24hOnoff, (byte) o2Onoff, (byte) interval});
    }
}
