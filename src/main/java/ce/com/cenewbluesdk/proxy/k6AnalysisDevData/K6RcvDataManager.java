/*
 * Routes incoming frames to processors and connects posted results to listeners. The constructor
 * registers this manager on the proxy and fills a fixed processor list, mixing dedicated processor
 * classes with generic STRUCT and RECORDS processors built from a data type, a key and a parser.
 * dispatch runs a frame through each processor whose data types include its type, in list order,
 * and deliver hands a result to every listener registered for its key. Failures in a processor or
 * listener are logged and do not stop the others.
 */
package ce.com.cenewbluesdk.proxy.k6AnalysisDevData;

import android.util.Log;

import ce.com.cenewbluesdk.entity.CEDevData;
import ce.com.cenewbluesdk.entity.K6_sleepData;
import ce.com.cenewbluesdk.entity.k6.K6_Action.RCVD;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_BATTERY_INFO;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_FUNCTION_CONTROL;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_HEART_AUTO_SWITCH;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_BP;
import ce.com.cenewbluesdk.entity.k6.K6_DATA_TYPE_REAL_O2;
import ce.com.cenewbluesdk.entity.k6.K6_HeartStruct;
import ce.com.cenewbluesdk.entity.k6.K6_Mix_sport_Struct;
import ce.com.cenewbluesdk.entity.k6.K6_SEND_APP_SPORT_STRUCT;
import ce.com.cenewbluesdk.entity.k6.K6_Sport;
import ce.com.cenewbluesdk.proxy.CEDevK6Proxy;
import ce.com.cenewbluesdk.proxy.K6Protocol;
import ce.com.cenewbluesdk.proxy.interfaces.BleDataResultListener;
import ce.com.cenewbluesdk.proxy.k6AnalysisDevData.AnalysisReceiveDataHelper.BlueProcessBean.*;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The receive side: each frame goes to every processor whose data types hold its type (read at
 * dispatch, so types added later count), and each posted result to the listeners of its key.
 */
public class K6RcvDataManager {
    private static final String TAG = "K6RcvDataManager";
    /**
     * Filled only in the constructor and only read afterwards, so dispatch iterates it without
     * locking.
     */
    private final List<BaseK6AnalysiDevData<?>> processors = new ArrayList<>();
    /**
     * Each key maps to its listeners in registration order; the same listener added twice is
     * called twice.
     */
    private final Map<String, List<BleDataResultListener<Object>>> listeners = new ConcurrentHashMap<>();

    public K6RcvDataManager(CEDevK6Proxy proxy) {
        // The proxy is given this manager before any processor is built with that proxy.
        proxy.setRcvDataManager(this);
        processors.add(new ProcessDATA_TYPE_DEVINFO(proxy));
        processors.add(new ProcessDATA_TYPE_HEART_REAL(proxy));
        processors.add(new ProcessDATA_TYPE_HR_CONTROL(proxy));
        processors.add(new ProcessDATA_TYPE_HISTORY_HEART_REAL_V(proxy));
        processors.add(new ProcessDATA_TYPE_HISTORY_STRESS(proxy));
        processors.add(new ProcessDATA_TYPE_HEART_REAL_V(proxy));
        processors.add(new ProcessDATA_TYPE_HISTORY_REAL_TEMP(proxy));
        processors.add(new ProcessDATA_TYPE_HEART_PPG(proxy));
        processors.add(new ProcessDATA_TYPE_AI_WATCHFACE_CMD(proxy));
        processors.add(new ProcessDATA_TYPE_MAP_NAVIGATION_CMD(proxy));
        processors.add(new ProcessDATA_TYPE_AI_TR_CMD2(proxy));
        // Pair finish, and take photo below, post the first payload byte as an int, or 0 for an
        // empty payload.
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.PAIR_FINISH, RCVD.RCVD_PAIR_FINISH,
                b -> b.length > 0 ? b[0] & 0xff : 0));
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.FUNCTION_CONTROL,
                RCVD.RCVD_DATA_TYPE_FUNCTION_CONTROL, K6_DATA_TYPE_FUNCTION_CONTROL::new));
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.HEART_AUTO_SWITCH,
                RCVD.RCVD_K6_DATA_TYPE_HEART_AUTO_SWITCH, K6_DATA_TYPE_HEART_AUTO_SWITCH::new));
        // Needs at least 2 payload bytes; a shorter payload throws ArrayIndexOutOfBoundsException,
        // which dispatch catches and logs, so no battery result is posted.
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.BATTERY, RCVD.RCVD_BATTERY,
                b -> new K6_DATA_TYPE_BATTERY_INFO(b[0] & 0xff, b[1] != 0)));
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.APP_SPORT, RCVD.RCVD_APP_SPORT,
                K6_SEND_APP_SPORT_STRUCT::new));
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.TAKE_PHOTO, RCVD.RCVD_TAKE_PHOTOS,
                b -> b.length > 0 ? b[0] & 0xff : 0));
        processors.add(new ProcessDATA_TYPE_STRUCT<>(proxy, K6Protocol.SLEEP, RCVD.RCVD_K6_SLEEP_DATA,
                K6_sleepData::parse));
        // Daily and sport heart lists share K6_HeartStruct::parse but post under different keys,
        // so listeners can tell them apart; the two SpO2 types below are split the same way.
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.DAILY_HEART, RCVD.RCVD_DAILY_HEART,
                K6_HeartStruct::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.SPORT_HEART, RCVD.RCVD_SPORT_HEART,
                K6_HeartStruct::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.MIX_SPORT, RCVD.RCVD_MIX_SPORT_DATA,
                K6_Mix_sport_Struct::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.O2_REAL, RCVD.RCVD_DATA_TYPE_REAL_O2,
                K6_DATA_TYPE_REAL_O2::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.O2_HISTORY,
                RCVD.RCVD_DATA_TYPE_REAL_O2_HISTORY, K6_DATA_TYPE_REAL_O2::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.BP_REAL, RCVD.RCVD_DATA_TYPE_REAL_BP,
                K6_DATA_TYPE_REAL_BP::parse));
        processors.add(new ProcessDATA_TYPE_RECORDS<>(proxy, K6Protocol.SPORT_DATA, RCVD.RCVD_SPORT_DATA,
                K6_Sport::parse));
    }

    @SuppressWarnings("unchecked")
    public <T> void addBleDataResultListener(String key, BleDataResultListener<T> listener) {
        listeners.computeIfAbsent(key, k -> new CopyOnWriteArrayList<>()).add((BleDataResultListener<Object>) listener);
    }

    /** The first processor posting under key, or null. */
    public BaseK6AnalysiDevData<?> getResultListenerByDataTypeStr(String key) {
        // Linear search in registration order; key must not be null because key.equals is called,
        // while processors with a null key simply never match.
        for (BaseK6AnalysiDevData<?> p : processors) {
            if (key.equals(p.getDataTypeStr())) {
                return p;
            }
        }
        return null;
    }

    /** Runs the frame through every processor of its type; a processor that throws is logged and skipped. */
    public void dispatch(CEDevData data) {
        // Every matching processor runs, not just the first; a frame whose type no processor holds
        // is ignored without a log.
        for (BaseK6AnalysiDevData<?> p : processors) {
            if (p.handles(data.getDataType())) {
                try {
                    p.process(data);
                } catch (RuntimeException e) {
                    Log.w(TAG, p.getClass().getSimpleName() + " failed on type " + data.getDataType() + ": " + e);
                }
            }
        }
    }

    public void deliver(String key, Object data) {
        // A key with no registered listener drops the result.
        List<BleDataResultListener<Object>> list = listeners.get(key);
        if (list == null) {
            return;
        }
        // Listeners run in registration order on the calling thread, and the boolean from onResult
        // is ignored.
        for (BleDataResultListener<Object> l : list) {
            try {
                l.onResult(data);
            } catch (RuntimeException e) {
                Log.w(TAG, "listener of " + key + " failed: " + e);
            }
        }
    }
}
