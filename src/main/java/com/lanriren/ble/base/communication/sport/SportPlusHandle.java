package com.lanriren.ble.base.communication.sport;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.LargeDataHandler;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Recorded workouts (large-data type {@link Constants#BIG_SPORT_PLUS}): request {@code [index]}; answer
 * {@code [count, records]}, a record being {@code [type, start u32 (epoch s), duration s u32, distance m u32,
 * kcal u16, avg, min, max bpm, steps u32]} (22 bytes).
 */
public class SportPlusHandle {
    public static final int RECORD = 22;
    private String timeFormat = "yyyy-MM-dd HH:mm:ss";
    private BaseCallback<List<SportPlusEntity>> callback;

    public String getTimeFormat() {
        return timeFormat;
    }

    /** The pattern mStartDate is written with. */
    public void setTimeFormat(String timeFormat) {
        this.timeFormat = timeFormat;
    }

    /** The next summary answer goes to {@code callback}, once. */
    public void syncSportPlus(BaseCallback<List<SportPlusEntity>> callback) {
        this.callback = callback;
        LargeDataHandler.getInstance().listen(Constants.BIG_SPORT_PLUS, this::onFrame);
    }

    public void cmdSummary(int index) {
        LargeDataHandler.getInstance().write(Constants.BIG_SPORT_PLUS, new byte[]{(byte) index});
    }

    private void onFrame(byte[] frame) {
        BaseCallback<List<SportPlusEntity>> cb = callback;
        callback = null;
        if (cb == null) {
            return;
        }
        int off = Constants.BIG_HEADER;
        int count = frame.length > off ? frame[off] & 0xFF : 0;
        SimpleDateFormat format = new SimpleDateFormat(timeFormat, Locale.US);
        List<SportPlusEntity> list = new ArrayList<>();
        for (int i = 0, p = off + 1; i < count && p + RECORD <= frame.length; i++, p += RECORD) {
            SportPlusEntity e = new SportPlusEntity();
            e.mSportType = frame[p] & 0xFF;
            e.mStartTime = ByteUtil.toInt(frame, p + 1, 4) & 0xFFFFFFFFL;
            e.mStartDate = format.format(new Date(e.mStartTime * 1000L));
            e.mDuration = ByteUtil.toInt(frame, p + 5, 4);
            e.mDistance = ByteUtil.toInt(frame, p + 9, 4);
            e.mCalories = ByteUtil.toInt(frame, p + 13, 2);
            e.mRateAvg = frame[p + 15] & 0xFF;
            e.mRateMin = frame[p + 16] & 0xFF;
            e.mRateMax = frame[p + 17] & 0xFF;
            e.steps = ByteUtil.toInt(frame, p + 18, 4);
            list.add(e);
        }
        cb.result(0, list);
    }
}
