/*
 * Builds a do-not-disturb write request: sub-command 02, the on flag, then the window's four
 * bytes.
 */
package com.lanriren.ble.base.communication.req;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity;

/** Do-not-disturb window: {@code [02, on ? 1 : 0, sh, sm, eh, em]}. */
public class DndReq extends MixtureReq {
    private DndReq(boolean on, StartEndTimeEntity time) {
        super((byte) Constants.CMD_DND);
        this.subData = new byte[6];
        subData[0] = 0x02;
        subData[1] = (byte) (on ? 1 : 0);
        // The window starts at offset 2 and fills the six-byte array exactly; a null time throws
        // NullPointerException.
        time.write(subData, 2);
    }

    public static DndReq getWriteInstance(boolean on, StartEndTimeEntity time) {
        return new DndReq(on, time);
    }
}
