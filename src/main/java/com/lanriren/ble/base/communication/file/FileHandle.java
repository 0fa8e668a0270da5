package com.lanriren.ble.base.communication.file;

import com.lanriren.ble.base.communication.Constants;
import com.lanriren.ble.base.communication.LargeDataHandler;
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureEntity;
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The temperature file (large-data type {@link Constants#BIG_TEMPERATURE_SERIES}): request {@code [last day]}; the
 * ring answers one frame per day {@code [0, day, minutes per value, (°C × 100 u16) × n]} and one frame of single
 * readings {@code [1, (time u32 epoch s, °C × 100 u16) × n]}.
 */
public final class FileHandle {
    private static final FileHandle INSTANCE = new FileHandle();
    private final List<SimpleCallback> callbacks = new CopyOnWriteArrayList<>();

    public static FileHandle getInstance() {
        return INSTANCE;
    }

    public void clearCallback() {
        callbacks.clear();
    }

    public void registerCallback(SimpleCallback callback) {
        callbacks.add(callback);
    }

    /** Starts listening to the temperature file's frames. */
    public void initRegister() {
        LargeDataHandler.getInstance().listen(Constants.BIG_TEMPERATURE_SERIES, this::onFrame);
    }

    /** Asks for the series of days 0 (today) .. {@code lastDay}. */
    public void startObtainTemperatureSeries(int lastDay) {
        LargeDataHandler.getInstance().write(Constants.BIG_TEMPERATURE_SERIES, new byte[]{(byte) lastDay});
    }

    private void onFrame(byte[] frame) {
        int off = Constants.BIG_HEADER;
        if (frame.length <= off) {
            return;
        }
        if (frame[off] == 0 && frame.length >= off + 3) {
            TemperatureEntity e = new TemperatureEntity();
            e.mIndex = frame[off + 1] & 0xFF;
            e.mTimeSpan = frame[off + 2] & 0xFF;
            e.mValues = new float[(frame.length - off - 3) / 2];
            for (int i = 0; i < e.mValues.length; i++) {
                e.mValues[i] = ByteUtil.toInt(frame, off + 3 + 2 * i, 2) / 100f;
            }
            for (SimpleCallback cb : callbacks) {
                cb.onUpdateTemperature(e);
            }
        } else if (frame[off] == 1) {
            List<TemperatureOnceEntity> list = new ArrayList<>();
            for (int p = off + 1; p + 6 <= frame.length; p += 6) {
                TemperatureOnceEntity e = new TemperatureOnceEntity();
                e.mTime = (ByteUtil.toInt(frame, p, 4) & 0xFFFFFFFFL) * 1000L;
                e.mValue = ByteUtil.toInt(frame, p + 4, 2) / 100f;
                list.add(e);
            }
            for (SimpleCallback cb : callbacks) {
                cb.onUpdateTemperatureList(list);
            }
        }
    }
}
