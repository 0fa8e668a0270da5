/*
 * Turns the joined paged data into blood-pressure records. Byte 0 holds the count and six-byte
 * records follow; each complete reply replaces the earlier list.
 */
package com.lanriren.ble.base.communication.rsp;

import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;

/** Blood-pressure readings, paged: data {@code [count, (time u32 epoch s, sbp, dbp) × count]}. */
public class ReadBlePressureRsp extends PagedRsp {
    private List<Item> valueList = new ArrayList<>();

    @Override
    protected void parse(byte[] data) {
        List<Item> list = new ArrayList<>();
        // An empty buffer gives count 0 and therefore an empty list.
        int count = data.length > 0 ? data[0] & 0xFF : 0;
        // The loop stops at the stated count or when a whole record no longer fits. For example,
        // 25 bytes with count 5 yields 4 items, at offsets 1, 7, 13 and 19.
        for (int i = 0, off = 1; i < count && off + 6 <= data.length; i++, off += 6) {
            // The time is masked to an unsigned 32-bit value, so epochs past 2^31 stay positive.
            list.add(new Item(ByteUtil.toInt(data, off, 4) & 0xFFFFFFFFL, data[off + 4] & 0xFF, data[off + 5] & 0xFF));
        }
        valueList = list;
    }

    public List<Item> getValueList() {
        return valueList;
    }

    public static class Item {
        private final long time;
        private final int sbp;
        private final int dbp;

        public Item(long time, int sbp, int dbp) {
            this.time = time;
            this.sbp = sbp;
            this.dbp = dbp;
        }

        public long getTime() {
            return time;
        }

        public int getSbp() {
            return sbp;
        }

        public int getDbp() {
            return dbp;
        }
    }
}
