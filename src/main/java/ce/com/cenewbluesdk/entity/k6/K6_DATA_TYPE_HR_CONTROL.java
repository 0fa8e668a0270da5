package ce.com.cenewbluesdk.entity.k6;

import java.io.Serializable;

/** The watch's heart-rate control: [mode], then the mode's bytes. */
public class K6_DATA_TYPE_HR_CONTROL implements Serializable {
    private final int mode;
    private final byte[] value;

    public K6_DATA_TYPE_HR_CONTROL(byte[] data) {
        this.mode = data.length > 0 ? data[0] & 0xff : 0;
        this.value = data.length > 1 ? java.util.Arrays.copyOfRange(data, 1, data.length) : new byte[0];
    }
}
