/*
 * Builds the three-byte SETTING frame from values the caller has already narrowed to bytes.
 */
package ce.com.cenewbluesdk.entity.k6;

import ce.com.cenewbluesdk.entity.BaseData;
import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.proxy.K6Protocol;

/** Display settings: [screen-on seconds][vibration on][unit]. */
public class K6_SendDevSettingStruct extends BaseData {
    private final byte screenSeconds;
    private final byte vibration;
    private final byte unit;

    public K6_SendDevSettingStruct(byte screenSeconds, byte vibration, byte unit) {
        this.screenSeconds = screenSeconds;
        this.vibration = vibration;
        this.unit = unit;
    }

    @Override
    public CEDevData toCEDevData() {
        // Each field fills one payload byte, so a screen time above 127 seconds must be passed as
        // a negative byte.
        return frame(K6Protocol.SETTING, new byte[]{screenSeconds, vibration, unit});
    }
}
