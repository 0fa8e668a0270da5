/*
 * Relays one device request's outcome over BLE to a DeviceDataCallback as onSuccess, onFail or
 * onResult. cmdMsgIds picks the command ids to listen for by testing which callback interface the
 * wrapped callback implements. onAnswer, onReceiveData and onFail do not call the callback
 * directly: each posts a numbered Message to a WeakHandler built around this object. onMessage
 * then dispatches on that number to the wrapped callback. Message 0 is a timeout: onMessage turns
 * it into failure code 6, and onReceiveData removes it when data arrives.
 */
package com.example.blesdk.blering;

import android.os.Message;

import com.example.blesdk.callback.data.AlarmCallback;
import com.example.blesdk.callback.data.BindInfoCallback;
import com.example.blesdk.callback.data.BoReminderCallback;
import com.example.blesdk.callback.data.BrightCallback;
import com.example.blesdk.callback.data.BrightLedLevelCallback;
import com.example.blesdk.callback.data.BrightTimeCallback;
import com.example.blesdk.callback.data.BtNameCallback;
import com.example.blesdk.callback.data.CallRemindCallback;
import com.example.blesdk.callback.data.DateFormatCallback;
import com.example.blesdk.callback.data.FactoryInCallback;
import com.example.blesdk.callback.data.FindDeviceCallback;
import com.example.blesdk.callback.data.FirmwareCallback;
import com.example.blesdk.callback.data.HealthDataBroCallback;
import com.example.blesdk.callback.data.HrBoActualReminderCallback;
import com.example.blesdk.callback.data.HrReminderCallback;
import com.example.blesdk.callback.data.LogCallback;
import com.example.blesdk.callback.data.LoginDeviceCallback;
import com.example.blesdk.callback.data.MuslimAlarmWakeupCallback;
import com.example.blesdk.callback.data.MuslimCountResetModeCallback;
import com.example.blesdk.callback.data.MuslimCountSwitchCallback;
import com.example.blesdk.callback.data.MuslimFlashCountCallback;
import com.example.blesdk.callback.data.MuslimGoalCallback;
import com.example.blesdk.callback.data.MuslimTimeDisplayModeCallback;
import com.example.blesdk.callback.data.PowerCallback;
import com.example.blesdk.callback.data.SensorRawDataCallback;
import com.example.blesdk.callback.data.Sport3ResultCallback;
import com.example.blesdk.callback.data.SportDataPushCallback;
import com.example.blesdk.callback.data.SportGetControlCallback;
import com.example.blesdk.callback.data.SupportCallback;
import com.example.blesdk.callback.data.SwitchStatusCallback;
import com.example.blesdk.callback.data.SyncBloodSugarCallback;
import com.example.blesdk.callback.data.SyncBoCallback;
import com.example.blesdk.callback.data.SyncBpCallback;
import com.example.blesdk.callback.data.SyncHeartRateCallback;
import com.example.blesdk.callback.data.SyncHrvCallback;
import com.example.blesdk.callback.data.SyncMuslimCountCallback;
import com.example.blesdk.callback.data.SyncPressureCallback;
import com.example.blesdk.callback.data.SyncSleepJLCallback;
import com.example.blesdk.callback.data.SyncStepJL2Callback;
import com.example.blesdk.callback.data.SyncStepJLCallback;
import com.example.blesdk.callback.data.SyncTempCallback;
import com.example.blesdk.callback.data.TakePhotoCallback;
import com.example.blesdk.callback.data.TimedBloodOxygenCallback;
import com.example.blesdk.callback.data.TimedBloodPressureCallback;
import com.example.blesdk.callback.data.TimedBloodSugarCallback;
import com.example.blesdk.callback.data.TimedBodyTemperatureCallback;
import com.example.blesdk.callback.data.TimedHeartRateCallback;
import com.example.blesdk.callback.data.TimedHrvCallback;
import com.example.blesdk.callback.data.TimedStressCallback;
import com.example.blesdk.callback.data.VibrationCountCallback;
import com.example.blesdk.callback.data.VideoHidCallback;
import com.example.blesdk.callback.data.WearHandCallback;
import com.example.blesdk.callback.status.DeviceControlCallback;
import com.example.blesdk.callback.status.FindDeviceControlCallback;
import com.example.blesdk.callback.status.HealthDataControlCallback;
import com.example.blesdk.callback.status.MsgPushSettingCallback;
import com.example.blesdk.callback.status.MusicPushSettingCallback;
import com.example.blesdk.callback.status.MuslimCountCleanCallback;
import com.example.blesdk.callback.status.MuslimCountControlCallback;
import com.example.blesdk.callback.status.MuslimCountDebugCallback;
import com.example.blesdk.callback.status.RemindCallControlCallback;
import com.example.blesdk.callback.status.SportControlCallback;
import com.example.blesdk.rwbaselibrary.HandlerCallback;
import com.example.blesdk.rwbaselibrary.WeakHandler;
import com.example.blesdk.rwbaselibrary.XLogUtils;
import com.example.blesdk.utils.ByteConvertUtil;

/**
 * Implements both sides of the handler round trip: the BLE layer calls the BleDataCallback
 * methods, and this object is passed to its own WeakHandler as the HandlerCallback whose onMessage
 * receives the posted events.
 */
public class DataInfoBaseCallback<T> implements BleDataCallback<T>, HandlerCallback {

    /**
     * Created once in the constructor around this instance. Every event passes through it as a
     * Message, and removeMessages(0) cancels a pending timeout.
     */
    private WeakHandler<DataInfoBaseCallback<T>> weakHandler;
    /**
     * May be null. onMessage checks it before each call. cmdMsgIds then returns an empty array,
     * because instanceof is false for null.
     */
    private DeviceDataCallback<T> callback;

    public DataInfoBaseCallback(DeviceDataCallback<T> callback) {
        weakHandler = new WeakHandler<>(this);
        this.callback = callback;
    }


    @Override
    public void onAnswer(int msgId, byte error) {
        // A nonzero status byte is a device-side failure. It goes straight to onFail with the byte
        // converted to int, so it never reaches the success or timeout handling below.
        if (error != 0) {
            onFail(msgId, ByteConvertUtil.Byte2Int(error));
        } else {
            // isAnswerCallback returns true for every msgId, so a zero status is posted as message
            // 1 and ends in callback.onSuccess().
            if (isAnswerCallback(msgId)) {
                weakHandler.sendEmptyMessage(1);
                return;
            }
            String string = "等待数据返回 " + (0xFF & msgId);
            XLogUtils.saveAPPLog("DataInfoBaseCallback", "onAnswer " + string);
            weakHandler.removeMessages(0);
            weakHandler.sendEmptyMessageDelayed(0, 15 * 1000);
        }
    }

    @Override
    public int[] cmdMsgIds() {
        return cmdMsgIdsRing();
    }

    /**
     * The checks run top to bottom and the first match returns. A callback implementing several of
     * these interfaces therefore gets the ids of the earliest matching branch. Most branches
     * return a single id; a few return several.
     */
    private int[] cmdMsgIdsRing() {
        if (callback instanceof BindInfoCallback) {
            return new int[]{BleKey.BLE_KEY_IDENTITY.getCode()};
        }
        if (callback instanceof LoginDeviceCallback) {
            return new int[]{BleKey.BLE_KEY_SESSION.getCode()};
        }
        if (callback instanceof SupportCallback) {
            return new int[]{BleKey.BLE_KEY_FUNCTION_LIST_V2.getCode()};
        }
        if (callback instanceof PowerCallback) {
            return new int[]{BleKey.BLE_KEY_POWER.getCode()};
        }
        if (callback instanceof FirmwareCallback) {
            return new int[]{BleKey.BLE_KEY_FIRMWARE_VERSION.getCode()};
        }
        if (callback instanceof DeviceControlCallback) {
            return new int[]{BleKey.BLE_KEY_SHUT_DOWN.getCode()};
        }
        if (callback instanceof SyncStepJL2Callback) {
            return new int[]{BleKey.BLE_KEY_ACTIVITY_CURRENT_DAY.getCode()};
        }
        if (callback instanceof SyncStepJLCallback) {
            return new int[]{BleKey.BLE_KEY_ACTIVITY.getCode()};
        }
        if (callback instanceof SyncSleepJLCallback) {
            return new int[]{BleKey.BLE_KEY_SLEEP.getCode()};
        }
        if (callback instanceof SyncHeartRateCallback) {
            return new int[]{BleKey.BLE_KEY_HEART_RATE.getCode()};
        }
        if (callback instanceof SyncBpCallback) {
            return new int[]{BleKey.BLE_KEY_BLOOD_PRESSURE.getCode()};
        }
        if (callback instanceof SyncBoCallback) {
            return new int[]{BleKey.BLE_KEY_BLOOD_OXYGEN.getCode()};
        }
        if (callback instanceof SyncTempCallback) {
            return new int[]{BleKey.BLE_KEY_TEMPERATURE.getCode()};
        }
        if (callback instanceof SyncHrvCallback) {
            return new int[]{BleKey.BLE_KEY_HRV.getCode()};
        }
        if (callback instanceof SyncPressureCallback) {
            return new int[]{BleKey.BLE_KEY_STRESS.getCode()};
        }
        if (callback instanceof SyncBloodSugarCallback) {
            return new int[]{BleKey.BLE_KEY_BLOOD_SUGAR.getCode()};
        }
        if (callback instanceof SyncMuslimCountCallback) {
            return new int[]{BleKey.BLE_KEY_MUSLIM_COUNT.getCode()};
        }
        // Both find-device callback types listen on the same find-watch id, so the control variant
        // and the data variant cannot be told apart by id.
        if (callback instanceof FindDeviceControlCallback) {
            return new int[]{BleKey.BLE_KEY_FIND_WATCH.getCode()};
        }
        if (callback instanceof FindDeviceCallback) {
            return new int[]{BleKey.BLE_KEY_FIND_WATCH.getCode()};
        }
        if (callback instanceof BrightLedLevelCallback) {
            return new int[]{BleKey.BLE_KEY_RING_LED_LIGHT.getCode()};
        }
        if (callback instanceof VideoHidCallback) {
            return new int[]{BleKey.BLE_KEY_RING_HID.getCode()};
        }
        if (callback instanceof WearHandCallback) {
            return new int[]{BleKey.BLE_KEY_RING_WEAR_HAND.getCode()};
        }
        if (callback instanceof MuslimCountSwitchCallback) {
            return new int[]{BleKey.BLE_KEY_SET_COUNT_SWITCH.getCode()};
        }
        if (callback instanceof MuslimCountResetModeCallback) {
            return new int[]{BleKey.BLE_KEY_MUSLIM_COUNT_RESET_MODE.getCode()};
        }
        if (callback instanceof TimedHeartRateCallback) {
            return new int[]{BleKey.BLE_KEY_HR_MONITORING.getCode()};
        }
        if (callback instanceof TimedBloodOxygenCallback) {
            return new int[]{BleKey.BLE_KEY_SPO2_MONITORING.getCode()};
        }
        if (callback instanceof TimedHrvCallback) {
            return new int[]{BleKey.BLE_KEY_HRV_MONITORING.getCode()};
        }
        if (callback instanceof TimedStressCallback) {
            return new int[]{BleKey.BLE_KEY_STRESS_MONITORING.getCode()};
        }
        if (callback instanceof TimedBloodSugarCallback) {
            return new int[]{BleKey.BLE_KEY_BLOOD_SUGAR_MONITORING.getCode()};
        }
        if (callback instanceof TimedBloodPressureCallback) {
            return new int[]{BleKey.BLE_KEY_BLOOD_PRESSURE_MONITORING.getCode()};
        }
        if (callback instanceof MuslimTimeDisplayModeCallback) {
            return new int[]{BleKey.BLE_KEY_MUSLIM_TIME_DISPLAY_MODE.getCode()};
        }
        // Returns two ids, the plain backlight key and the spec backlight key, so this one
        // callback is tied to either form of the setting.
        if (callback instanceof BrightTimeCallback) {
            return new int[]{BleKey.BLE_KEY_BACK_LIGHT.getCode(), BleKey.BLE_KEY_BACK_LIGHT_SPEC.getCode()};
        }
        if (callback instanceof HrReminderCallback) {
            return new int[]{BleKey.BLE_KEY_SET_HR_ALERT.getCode()};
        }
        if (callback instanceof BoReminderCallback) {
            return new int[]{BleKey.BLE_KEY_SET_SPO2_ALERT.getCode()};
        }
        // Returns two ids for the workout push: entering or leaving a workout, and the workout
        // data stream.
        if (callback instanceof SportDataPushCallback) {
            return new int[]{BleKey.BLE_KEY_ENTER_OR_EXIT_WORKOUT.getCode(), BleKey.BLE_KEY_APP_WORKOUT_DATA.getCode()};
        }
        if (callback instanceof Sport3ResultCallback) {
            return new int[]{BleKey.BLE_KEY_WORKOUT3.getCode()};
        }
        if (callback instanceof LogCallback) {
            return new int[]{BleKey.BLE_KEY_LOG.getCode()};
        }
        if (callback instanceof RemindCallControlCallback) {
            return new int[]{BleKey.BLE_KEY_NOTIFICATION2.getCode()};
        }
        if (callback instanceof MuslimCountControlCallback) {
            return new int[]{BleKey.BLE_KEY_APP_CONTROL_COUNT.getCode()};
        }
        if (callback instanceof HealthDataControlCallback) {
            return new int[]{BleKey.BLE_KEY_APP_DATA_CONTROL.getCode()};
        }



        // Must stay above the SportControlCallback branch. The id is the workout-control code
        // times 256 plus 1: a code c becomes c * 256 + 1. That keeps it distinct from the plain
        // code the next branch returns.
        if (callback instanceof SportGetControlCallback) {
            return new int[]{((BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode() << 8) + 1)};
        }
        if (callback instanceof SportControlCallback) {
            return new int[]{BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode()};
        }



        if (callback instanceof CallRemindCallback) {
            return new int[]{BleKey.BLE_KEY_CALL.getCode()};
        }
        if (callback instanceof TakePhotoCallback) {
            return new int[]{BleKey.BLE_KEY_CAMERA.getCode()};
        }
        if (callback instanceof MusicPushSettingCallback) {
            return new int[]{BleKey.BLE_KEY_MUSIC_CONTROL.getCode()};
        }
        if (callback instanceof MsgPushSettingCallback) {
            return new int[]{BleKey.BLE_KEY_NOTIFICATION.getCode()};
        }
        if (callback instanceof SwitchStatusCallback) {
            return new int[]{BleKey.BLE_KEY_NOTIFICATION_REMINDER.getCode()};
        }
        if (callback instanceof VibrationCountCallback) {
            return new int[]{BleKey.BLE_KEY_VIBRATION.getCode()};
        }
        if (callback instanceof BtNameCallback) {
            return new int[]{BleKey.BLE_KEY_RING_BT_NAME.getCode()};
        }
        if (callback instanceof FactoryInCallback) {
            return new int[]{BleKey.BLE_KEY_RING_FACTORY_IN.getCode()};
        }
        if (callback instanceof BrightCallback) {
            return new int[]{BleKey.BLE_KEY_GESTURE_WAKE.getCode()};
        }
        if (callback instanceof AlarmCallback) {
            return new int[]{BleKey.BLE_KEY_ALARM.getCode()};
        }
        if (callback instanceof DateFormatCallback) {
            return new int[]{BleKey.BLE_KEY_DATE_FORMAT.getCode()};
        }
        if (callback instanceof MuslimFlashCountCallback) {
            return new int[]{BleKey.BLE_KEY_REMIND_TIME.getCode()};
        }
        if (callback instanceof MuslimCountCleanCallback) {
            return new int[]{BleKey.BLE_KEY_MUSLIM_COUNT_CLEAR.getCode()};
        }
        if (callback instanceof MuslimGoalCallback) {
            return new int[]{BleKey.BLE_KEY_MUSLIM_COUNT_GOAL.getCode()};
        }
        if (callback instanceof TimedBodyTemperatureCallback) {
            return new int[]{BleKey.BLE_KEY_TEMPERATURE_DETECTING.getCode()};
        }

        // The real-time broadcast callback listens on eight real-time data keys at once, from
        // heart rate through blood pressure, so any of them is routed to it.
        if (callback instanceof HealthDataBroCallback) {
            return new int[]{BleKey.BLE_KEY_APP_REAL_TIME_HR_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_ACTIVITY_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_BLOOD_OXYGEN_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_STRESS_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_HRV_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_BLOOD_SUGAR_DATA.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_MUSLIM_COUNT.getCode(),
                    BleKey.BLE_KEY_APP_REAL_TIME_BP_DATA.getCode()
            };
        }
        if (callback instanceof SensorRawDataCallback) {
            return new int[]{BleKey.BLE_KEY_GSENSOR_RAW.getCode()};
        }
        if (callback instanceof HrBoActualReminderCallback) {
            return new int[]{BleKey.BLE_KEY_APP_REAL_ALERT.getCode()};
        }
        if (callback instanceof MuslimAlarmWakeupCallback) {
            return new int[]{BleKey.BLE_KEY_IS_PRAYER_AWAKE.getCode()};
        }
        if (callback instanceof MuslimCountDebugCallback) {
            return new int[]{BleKey.BLE_KEY_SET_COUNT.getCode()};
        }
        // No interface matched, or callback is null. The timeout path in onMessage reads
        // cmdMsgIds()[0], so it needs at least one id here.
        return new int[0];
    }

    @Override
    public DeviceDataCallback<T> invokeCallback() {
        return callback;
    }

    @Override
    public void onReceiveData(T t) {
        // Clears a pending timeout before posting the data. Otherwise message 0 could still fire
        // and report failure code 6 after onResult has delivered the payload.
        weakHandler.removeMessages(0);
        // Message 3 carries the payload in obj. onMessage casts it back to T for onResult.
        Message message = new Message();
        message.what = 3;
        message.obj = t;
        weakHandler.sendMessage(message);
    }

    @Override
    public void onFail(int msgId, int error) {
        // Posted as message 2 with the code boxed in obj. msgId is not carried, because
        // DeviceDataCallback.onFail takes only the error code.
        Message message = new Message();
        message.what = 2;
        message.obj = error;
        weakHandler.sendMessage(message);
    }

    /**
     * Dispatches by message number: 0 is the timeout, 1 success, 2 failure and 3 data. Other
     * numbers are ignored.
     */
    @Override
    public void onMessage(Message message) {
        if (message.what == 0) {
            // Does not call the callback itself. It goes back through onFail, which posts a new
            // message 2 carrying code 6, so the timeout reaches callback.onFail(6) one handler
            // turn later.
            onFail(cmdMsgIds()[0], 6);
            return;
        }
        if (message.what == 1) {
            // With a null callback, messages 1 to 3 are consumed without effect, so the outcome is
            // dropped silently.
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (message.what == 2) {
            if (callback != null) {
                // obj holds the Integer that onFail boxed, so this cast unboxes the error code.
                callback.onFail((int) message.obj);
            }
            return;
        }
        if (message.what == 3) {
            if (callback != null) {
                // Unchecked cast. obj is always the T that onReceiveData stored, because only that
                // method posts message 3.
                callback.onResult((T) message.obj);
            }
        }
    }

    private boolean isAnswerCallback(int msgId) {
        return true;
    }
}
