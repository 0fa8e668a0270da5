package com.lanriren.ble.base.communication;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.lanriren.ble.base.bean.SleepDisplay;
import com.lanriren.ble.base.bluetooth.BleBaseControl;
import com.lanriren.ble.base.bluetooth.BleOperateManager;
import com.lanriren.ble.base.bluetooth.LargeDataParser;
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback;
import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity;
import com.lanriren.ble.base.communication.bigData.bean.IntervalTemperatureEntity;
import com.lanriren.ble.base.communication.bigData.bean.ManualBloodOxygen;
import com.lanriren.ble.base.communication.bigData.bean.ManualHeartRate;
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualBloodOxygenResponse;
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualHeartRateResponse;
import com.lanriren.ble.base.communication.rsp.SleepNewProtoResp;
import com.lanriren.ble.base.communication.utils.ByteUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Large-data requests and their answers. Each request is a large-data frame of one type (Constants.BIG_*); the
 * answer frames of that type go to the listener the last request of the type registered, until it is replaced or
 * the link drops ({@link #cleanMap()}). Payloads (after the 6-byte header):
 * <ul>
 * <li>manual heart rate / SpO2: {@code [day, (minute u16, value) × n]}</li>
 * <li>sleep: records {@code [kind 0 night / 1 nap, start u32 (epoch s), n, (type, minutes) × n]}</li>
 * <li>interval SpO2: {@code [day, interval minutes, value × n]}</li>
 * <li>interval temperature: {@code [day, code, interval minutes, (°C × 100 u16) × n]}</li>
 * </ul>
 */
public final class LargeDataHandler {
    private static final String TAG = "LargeDataHandler";
    /** How long an interval-temperature request waits for its answer. */
    public static final long TEMPERATURE_TIMEOUT_MS = 10_000;
    private static final LargeDataHandler INSTANCE = new LargeDataHandler();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final ConcurrentHashMap<Integer, FrameListener> listeners = new ConcurrentHashMap<>();
    private Runnable temperatureTimeout;

    /** Receives the whole frames of one type. */
    public interface FrameListener {
        void onFrame(byte[] frame);

        /** Share (percent) of a frame received so far. */
        default void onProgress(int percent) {
        }
    }

    public static LargeDataHandler getInstance() {
        return INSTANCE;
    }

    /** Turns on the large-data notifications; the link's services must be known. */
    public void initEnable() {
        requireLink();
        BleBaseControl.getInstance().setNotify(Constants.UUID_LARGE_SERVICE, Constants.UUID_LARGE_READ, true);
    }

    public void disEnable() {
        if (BleOperateManager.getInstance().isConnected()) {
            BleBaseControl.getInstance().setNotify(Constants.UUID_LARGE_SERVICE, Constants.UUID_LARGE_READ, false);
        }
        cleanMap();
    }

    /** Forgets every waiting listener and any partial frame. */
    public void cleanMap() {
        listeners.clear();
        cancelTemperatureTimeout();
        LargeDataParser.getInstance().reset();
    }

    private static void requireLink() {
        if (!BleOperateManager.getInstance().isConnected()) {
            throw new IllegalStateException("ring not connected");
        }
    }

    /** Listens to the frames of {@code type}. */
    public void listen(int type, FrameListener listener) {
        listeners.put(type, listener);
    }

    /** Sends a large-data request. */
    public void write(int type, byte[] payload) {
        BleBaseControl.getInstance().write(Constants.UUID_LARGE_SERVICE, Constants.UUID_LARGE_WRITE,
                LargeDataParser.frame(type, payload));
    }

    private void request(int type, byte[] payload, FrameListener listener) {
        listen(type, listener);
        write(type, payload);
    }

    /** A whole frame arrived (from LargeDataParser). */
    public void onFrame(int type, byte[] frame) {
        FrameListener l = listeners.get(type);
        if (l == null) {
            Log.d(TAG, "no listener for large-data type " + type);
            return;
        }
        try {
            l.onFrame(frame);
        } catch (RuntimeException e) {
            Log.w(TAG, "large-data type " + type + " failed: " + e);
        }
    }

    public void onProgress(int type, int percent) {
        FrameListener l = listeners.get(type);
        if (l != null) {
            l.onProgress(percent);
        }
    }

    private static byte[] payload(byte[] frame) {
        byte[] p = new byte[frame.length - Constants.BIG_HEADER];
        System.arraycopy(frame, Constants.BIG_HEADER, p, 0, p.length);
        return p;
    }

    private static List<ManualHeartRate.Item> items(byte[] p) {
        List<ManualHeartRate.Item> list = new ArrayList<>();
        for (int off = 1; off + 3 <= p.length; off += 3) {
            list.add(new ManualHeartRate.Item(ByteUtil.toInt(p, off, 2), p[off + 2] & 0xFF));
        }
        return list;
    }

    public void syncManualHeartRateList(int offset, ILargeDataManualHeartRateResponse response) {
        request(Constants.BIG_MANUAL_HEART, new byte[]{(byte) offset}, frame -> {
            byte[] p = payload(frame);
            response.manualHeart(new ManualHeartRate(p.length > 0 ? p[0] & 0xFF : offset, items(p)));
        });
    }

    public void syncManualBloodOxygenList(int offset, ILargeDataManualBloodOxygenResponse response) {
        request(Constants.BIG_MANUAL_SPO2, new byte[]{(byte) offset}, frame -> {
            byte[] p = payload(frame);
            response.manualBloodOxygen(new ManualBloodOxygen(p.length > 0 ? p[0] & 0xFF : offset, items(p)));
        });
    }

    /** Nights go to {@code sleep} (null when the answer holds none), naps to {@code nap}. */
    public void syncSleepList(int offset, ILargeDataSleepResponse sleep, ILargeDataLaunchSleepResponse nap) {
        request(Constants.BIG_SLEEP, new byte[]{(byte) offset}, frame -> {
            byte[] p = payload(frame);
            boolean night = false;
            int off = 0;
            while (off + 6 <= p.length) {
                int kind = p[off];
                long start = ByteUtil.toInt(p, off + 1, 4) & 0xFFFFFFFFL;
                int n = p[off + 5] & 0xFF;
                off += 6;
                List<SleepDisplay.Segment> segments = new ArrayList<>();
                List<SleepNewProtoResp.Segment> naps = new ArrayList<>();
                long t = start;
                for (int i = 0; i < n && off + 2 <= p.length; i++, off += 2) {
                    int type = p[off] & 0xFF;
                    int minutes = p[off + 1] & 0xFF;
                    segments.add(new SleepDisplay.Segment(t, t + minutes * 60L, type));
                    naps.add(new SleepNewProtoResp.Segment(minutes, type));
                    t += minutes * 60L;
                }
                if (kind == 0) {
                    night = true;
                    sleep.sleepData(new SleepDisplay(segments, t));
                } else if (nap != null) {
                    nap.sleepData(new SleepNewProtoResp(true, naps, t));
                }
            }
            if (!night) {
                sleep.sleepData(null);
            }
        });
    }

    public void syncIntervalBloodOxygenWithCallback(int dayIndex, IIntervalBloodOxygenCallback callback) {
        request(Constants.BIG_INTERVAL_SPO2, new byte[]{(byte) dayIndex}, frame -> {
            byte[] p = payload(frame);
            int[] values = new int[Math.max(0, p.length - 2)];
            for (int i = 0; i < values.length; i++) {
                values[i] = p[2 + i] & 0xFF;
            }
            callback.readIntervalBloodOxygen(
                    new IntervalBloodOxygenEntity(p.length > 0 ? p[0] & 0xFF : dayIndex, p.length > 1 ? p[1] & 0xFF : 0,
                            values));
        });
    }

    /** The whole frame goes to {@code response} (SpO2: 49-byte day blocks, see Constants). */
    public void syncBloodOxygen(ILargeDataResponse response) {
        request(Constants.BIG_SPO2, new byte[0], frame -> response.parseData(frame[1] & 0xFF, frame));
    }

    /** Interval temperature of one day; see IIntervalTemperatureCallback for the order of the calls. */
    public void syncIntervalTemperatureWithCallback(int dayIndex, IIntervalTemperatureCallback callback) {
        cancelTemperatureTimeout();
        Runnable timeout = () -> {
            listeners.remove(Constants.BIG_INTERVAL_TEMPERATURE);
            callback.timeOut(1);
        };
        temperatureTimeout = timeout;
        handler.postDelayed(timeout, TEMPERATURE_TIMEOUT_MS);
        request(Constants.BIG_INTERVAL_TEMPERATURE, new byte[]{(byte) dayIndex}, new FrameListener() {
            @Override
            public void onFrame(byte[] frame) {
                cancelTemperatureTimeout();
                byte[] p = payload(frame);
                if (p.length < 3) {
                    callback.fail(2, "short answer");
                    return;
                }
                int day = p[0] & 0xFF;
                int code = p[1] & 0xFF;
                int interval = p[2] & 0xFF;
                int n = (p.length - 3) / 2;
                float[] celsius = new float[n];
                int[] hundredths = new int[n];
                for (int i = 0; i < n; i++) {
                    hundredths[i] = ByteUtil.toInt(p, 3 + 2 * i, 2);
                    celsius[i] = hundredths[i] / 100f;
                }
                callback.readIntervalTemperature(new IntervalTemperatureEntity(day, interval, code, celsius));
                if (code != 0) {
                    callback.fail(code, "ring error " + code);
                } else if (n == 0) {
                    callback.noData();
                } else {
                    callback.complete(Collections.singletonList(new IntervalBloodOxygenEntity(day, interval, hundredths)));
                }
            }

            @Override
            public void onProgress(int percent) {
                callback.progress(percent);
            }
        });
    }

    private void cancelTemperatureTimeout() {
        if (temperatureTimeout != null) {
            handler.removeCallbacks(temperatureTimeout);
            temperatureTimeout = null;
        }
    }
}
