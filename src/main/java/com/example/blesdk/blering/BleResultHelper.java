/*
 * Decodes replies and notifications from a BLE ring into bean objects and hands them to registered
 * callbacks. ringAnalysisData is the entry point. It sends frames whose payload length is 3, and
 * identity frames with the CREATE flag, to analysisAnswer as acknowledgements. Every other frame
 * goes through an if-else chain, keyed on the command code, to one analysis method. Each method
 * reads fixed offsets, mostly after a three-byte header at index 3, builds a bean or list and
 * calls onReceiveData on every callback whose cmdMsgIds contain the command id. The class is a
 * single shared instance, and one callback list is used by registration, lookup and the failure
 * entry points, so a callback must be registered before its reply arrives.
 */
package com.example.blesdk.blering;

import android.util.Log;

import com.example.blesdk.bean.function.AerobicExerciseBean;
import com.example.blesdk.bean.function.AlarmRemainderBean;
import com.example.blesdk.bean.function.BaseAnswerBean;
import com.example.blesdk.bean.function.BindInfoBean;
import com.example.blesdk.bean.function.BlueToothBean;
import com.example.blesdk.bean.function.BoReminderBean;
import com.example.blesdk.bean.function.BreatheBean;
import com.example.blesdk.bean.function.BrightScreenBean;
import com.example.blesdk.bean.function.BrightScreenLedBean;
import com.example.blesdk.bean.function.BrightScreenTimeBean;
import com.example.blesdk.bean.function.BrightVibrationBean;
import com.example.blesdk.bean.function.BtNameBean;
import com.example.blesdk.bean.function.CustomDialInfoBean;
import com.example.blesdk.bean.function.DNDModelBean;
import com.example.blesdk.bean.function.DialBean;
import com.example.blesdk.bean.function.DialInfoBean;
import com.example.blesdk.bean.function.DrinkReminderBean;
import com.example.blesdk.bean.function.FactoryInBean;
import com.example.blesdk.bean.function.FirmVersionBean;
import com.example.blesdk.bean.function.GameChildAppBean;
import com.example.blesdk.bean.function.HrBoActualReminderBean;
import com.example.blesdk.bean.function.HrMonitorBean;
import com.example.blesdk.bean.function.HrReminderBean;
import com.example.blesdk.bean.function.JLWomenHealthBean;
import com.example.blesdk.bean.function.MuslimAlarmWakeupBean;
import com.example.blesdk.bean.function.MuslimFlashCountBean;
import com.example.blesdk.bean.function.MuslimGoalModeBean;
import com.example.blesdk.bean.function.OTAStatusBean;
import com.example.blesdk.bean.function.PowerBean;
import com.example.blesdk.bean.function.PrayerClockBean;
import com.example.blesdk.bean.function.ReminderModeBean;
import com.example.blesdk.bean.function.SedentaryReminderBean;
import com.example.blesdk.bean.function.SensorRawDataBean;
import com.example.blesdk.bean.function.SupportMenuBean;
import com.example.blesdk.bean.function.SwitchStatusBean;
import com.example.blesdk.bean.function.VaperPowerBean;
import com.example.blesdk.bean.function.VaperPowerOHMBean;
import com.example.blesdk.bean.function.VaperWallpaperBean;
import com.example.blesdk.bean.function.VideoHidBean;
import com.example.blesdk.bean.function.WomenHealthBean;
import com.example.blesdk.bean.sync.BloodOxyItemBean;
import com.example.blesdk.bean.sync.BloodOxySyncBean;
import com.example.blesdk.bean.sync.BloodPressItemBean;
import com.example.blesdk.bean.sync.BloodPressSyncBean;
import com.example.blesdk.bean.sync.BloodSugarItemBean;
import com.example.blesdk.bean.sync.BloodSugarSyncBean;
import com.example.blesdk.bean.sync.BoPartData;
import com.example.blesdk.bean.sync.BodyTempItemBean;
import com.example.blesdk.bean.sync.BodyTempSyncBean;
import com.example.blesdk.bean.sync.BpPartData;
import com.example.blesdk.bean.sync.HealthDataSyncBean;
import com.example.blesdk.bean.sync.HealthSyncBean;
import com.example.blesdk.bean.sync.HeartRateItemBean;
import com.example.blesdk.bean.sync.HeartRateSyncBean;
import com.example.blesdk.bean.sync.HrPartData;
import com.example.blesdk.bean.sync.HrvItemBean;
import com.example.blesdk.bean.sync.HrvSyncBean;
import com.example.blesdk.bean.sync.JLSleepSyncBean;
import com.example.blesdk.bean.sync.JLStepSyncBean;
import com.example.blesdk.bean.sync.LogInfoBean;
import com.example.blesdk.bean.sync.MuslimCountItemBean;
import com.example.blesdk.bean.sync.MuslimCountSyncBean;
import com.example.blesdk.bean.sync.NewSportBean;
import com.example.blesdk.bean.sync.PressureItemBean;
import com.example.blesdk.bean.sync.PressurePartData;
import com.example.blesdk.bean.sync.PressureSyncBean;
import com.example.blesdk.bean.sync.SportDataPushBean;
import com.example.blesdk.bean.sync.SportResultBean;
import com.example.blesdk.bean.sync.SportSyncBean;
import com.example.blesdk.bean.sync.StepItemBean;
import com.example.blesdk.bean.sync.StepSyncBean;
import com.example.blesdk.bean.sync.TempPartData;
import com.example.blesdk.bean.sync.VaperDetailItemBean;
import com.example.blesdk.rwbaselibrary.DateUtils;
import com.example.blesdk.rwbaselibrary.XLogUtils;
import com.example.blesdk.utils.BleActivityMode;
import com.example.blesdk.utils.ByteConvertUtil;
import com.example.blesdk.utils.ParserUtils;
import com.example.blesdk.utils.WorkoutControlType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

/**
 * Holds the only mutable state used by the parsers, the callback list. Every analysis method
 * receives the already filtered callback list as a parameter and never touches the field directly,
 * so only the public entry points and the register and unregister methods read or change it.
 */
public class BleResultHelper {
    private static final String TAG = "BleResultHelper";

    /**
     * Created lazily by getHelper and never cleared in this class, so every caller after the first
     * shares the same callback list.
     */
    private static BleResultHelper analysisHelper;
    /**
     * Every registered wrapper, kept in registration order. getAnalysisCallback scans it in that
     * order, so callbacks interested in the same id are notified in the order they were
     * registered. Null entries are tolerated by every scan.
     */
    private LinkedList<BleDataCallback<?>> callbacks;
    /**
     * Both start at -1 and onReset puts them back to -1.
     */
    private int currentSerialNumber = -1, currentReceiveSerialNumber = -1;

    /**
     * Private, so the only instance comes from getHelper. It starts with an empty callback list,
     * so nothing is delivered until something registers.
     */
    private BleResultHelper() {
        callbacks = new LinkedList<>();
    }

    /**
     * The first null test avoids taking the class lock once the instance exists. The second test
     * inside the lock stops a thread that waited on the lock from building a second instance after
     * another thread already built one.
     */
    public static BleResultHelper getHelper() {
        if (analysisHelper == null) {
            synchronized (BleResultHelper.class) {
                if (analysisHelper == null) {
                    analysisHelper = new BleResultHelper();
                }
            }
        }
        return analysisHelper;
    }

    /**
     * Restores both serial counters to their initial -1. It leaves the registered callbacks
     * untouched.
     */
    public void onReset() {
        currentSerialNumber = -1;
        currentReceiveSerialNumber = -1;
    }


    /**
     * Routes one decoded frame. An acknowledgement-shaped frame goes to analysisAnswer, keyed by
     * the raw command code. Any other frame has its callbacks looked up first and is then parsed
     * by the method matching its key. A parse exception inside the chain is logged and reported as
     * onFail with code 4, so callers get a failure instead of the exception reaching the transport
     * layer.
     */
    public void ringAnalysisData(BleProtocolFrame frame) {
        // A frame is treated as a set-command answer when it is an identity CREATE frame or its
        // payload is exactly three bytes long, meaning it has a header and no data. Such frames
        // never reach a parser.
        if (isRingSetCmd(frame)) {
            XLogUtils.saveDeviceLog(TAG, "设置指令收到应答 --> CMD = ", frame.getBleKey(), " payload = ", ByteConvertUtil.bytesToHexString(frame.getPayload()));
            analysisAnswer(frame.getBleKey().getCode(), frame.getPayload());
        } else {
            // The id used to select callbacks. It differs from the raw key only for the
            // workout-control READ case below.
            int cmdId;

            // A workout-control READ is given its own id, the code shifted left eight bits plus 1,
            // so read listeners and control listeners register different ids. For example, a code
            // of 5 gives 5 * 256 + 1 = 1281, while a plain control frame uses 5.
            if (frame.getBleKey() == BleKey.BLE_KEY_APP_WORKOUT_CONTROL && frame.getKeyFlag() == BleKeyFlag.READ) {
                cmdId = (BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode() << 8) + 1;
            } else {
                cmdId = frame.getBleKey().getCode();
            }

            // Callbacks are chosen by cmdId, but the branches below test key, the raw code. Both
            // workout-control variants therefore share a key yet reach different callback sets.
            List<BleDataCallback<?>> analysisCallback = getAnalysisCallback(cmdId);
            int key = frame.getBleKey().getCode();
            byte[] payload = frame.getPayload();
            // Everything from here to the end of the chain runs inside one try. An index past the
            // end of a short payload, or any other exception from a parser, lands in the catch and
            // becomes onFail code 4.
            try {
                // Branches are tested top to bottom and the first match wins. The READ-flagged
                // workout-control branch must stay above the unflagged one, or read replies would
                // be parsed as control replies. A key that matches no branch reaches no callback
                // at all.
                if (key == BleKey.BLE_KEY_IDENTITY.getCode()) {
                    //绑定信息
                    analysisJLBindInfo(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_VIBRATION.getCode()) {
                    //戒指震动等级
                    analysisRingVibrationLevel(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SESSION.getCode()) {
                    //登录
                    analysisJLLogin(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_FIRMWARE_VERSION.getCode()) {
                    //版本号
                    analysisJLFirmware(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_POWER.getCode()) {
                    //电量信息
                    analysisJLPower(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_FUNCTION_LIST_V2.getCode()) {
                    //设备支持菜单
                    analysisDeviceSupportV2(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_POWER.getCode()) {
                    //电量
                    analysisJLPower(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_FIRMWARE_VERSION.getCode()) {
                    //版本信息
                    analysisJLFirmware(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_ACTIVITY_CURRENT_DAY.getCode()) {
                    //当天的运动数据同步
                    analysisJL2SyncTodayStep(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_ACTIVITY.getCode()) {
                    //运动数据同步
                    analysisJLSyncStep(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SLEEP.getCode()) {
                    //睡眠数据同步
                    analysisJLSyncSleep(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_HEART_RATE.getCode()) {
                    //心率数据同步
                    analysisJLSyncHr(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BLOOD_PRESSURE.getCode()) {
                    //血压数据同步
                    analysisJLSyncBp(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BLOOD_OXYGEN.getCode()) {
                    //血氧数据同步
                    analysisJLSyncBo(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_TEMPERATURE.getCode()) {
                    //体温数据 数据同步
                    analysisJLSyncBt(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_HRV.getCode()) {
                    //同步hrv
                    analysisJLSyncHrv(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_STRESS.getCode()) {
                    //压力
                    analysisJLSyncPressure(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BLOOD_SUGAR.getCode()) {
                    //血糖
                    analysisJLSyncBloodSugar(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSLIM_COUNT.getCode()) {
                    //穆斯林计数
                    analysisJLSyncMuslimCount(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_RING_LED_LIGHT.getCode()) {
                    //亮度
                    analysisRingLedLevel(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_RING_HID.getCode()) {
                    //视频切换
                    analysisJLVideoHid(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_RING_WEAR_HAND.getCode()) {
                    //佩戴手
                    analysisRingWearHand(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SET_COUNT_SWITCH.getCode()) {
                    //开启穆斯林计数
                    analysisJLSettingMuslimCountSwitch(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSLIM_COUNT_RESET_MODE.getCode()) {
                    //穆斯林计数重置模式
                    analysisJLSettingMuslimCountResetMode(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_HR_MONITORING.getCode()) {
                    //定时心率测试开关
                    analysisJLTimedHeartRate(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SPO2_MONITORING.getCode()) {
                    //定时血氧
                    analysisJLBloodOxygen(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_HRV_MONITORING.getCode()) {
                    //开启hrv
                    analysisJLSettingHrv(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_STRESS_MONITORING.getCode()) {
                    //压力监测开关
                    analysisJLSettingStress(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BLOOD_SUGAR_MONITORING.getCode()) {
                    //开启血糖监测
                    analysisJLSettingBloodSugar(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BLOOD_PRESSURE_MONITORING.getCode()) {
                    //开启血压测试
                    analysisJLSettingBloodPressure(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSLIM_TIME_DISPLAY_MODE.getCode()) {
                    //穆斯林时间显示模式
                    analysisJLMuslimTimeDisplayMode(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_BACK_LIGHT.getCode()) {
                    //常规亮屏时间
                    analysisJLBrightTime(payload, analysisCallback, 0);
                } else if (key == BleKey.BLE_KEY_BACK_LIGHT_SPEC.getCode()) {
                    //特殊亮屏时间
                    analysisJLBrightTime(payload, analysisCallback, 1);
                } else if (key == BleKey.BLE_KEY_IS_PRAYER_AWAKE.getCode()) {
                    //穆斯林时间唤醒
                    analysisJLSettingMuslimAlarmWakeup(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SET_HR_ALERT.getCode()) {
                    //心率预警配置
                    analysisJLHrReminder(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SET_SPO2_ALERT.getCode()) {
                    //血氧预警配置
                    analysisJLBoReminder(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_ENTER_OR_EXIT_WORKOUT.getCode()
                        || key == BleKey.BLE_KEY_APP_WORKOUT_DATA.getCode()) {
                    //运动数据推送
                    analysisJLSportPushData(payload, analysisCallback);
                }
                else if (key == BleKey.BLE_KEY_WORKOUT3.getCode()) {
                    //运动数据
                    analysisJLSport3Result(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_LOG.getCode()) {
                    analysisSyncJLLogData(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_COUPLE_INTERACTION.getCode()) {
                } else if (key == BleKey.BLE_KEY_APP_CONTROL_COUNT.getCode()) {
                    //穆斯林计数控制指令
                    analysisJLMuslimCountControl(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_APP_DATA_CONTROL.getCode()) {
                    //同步控制
                    analysisJLHealthDataControl(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode() && frame.getKeyFlag() == BleKeyFlag.READ) {
                    //读取运动控制状态
                    analysisJLGetSportControl(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode()) {
                    //运动控制
                    analysisJLSportControl(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_CALL.getCode()) {
                    //来电
                    analysisJLCallRemind(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_CAMERA.getCode()) {
                    // Camera frames are parsed by a method that delivers a value only for
                    // four-byte payloads.
                    analysisJLTakePhoto(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSIC_CONTROL.getCode()) {
                    //音乐控制
                    Log.e("qob", "JL_SET_MUSIC_ID 音乐控制相关");
                    // The music-control result is the last payload byte, whatever the payload
                    // length.
                    analysisJLMusicControlResult(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_NOTIFICATION_REMINDER.getCode()) {
                    // Notification-reminder replies carry per-app switch bitmasks.
                    // analysisJLDeviceSwitch decodes them.
                    analysisJLDeviceSwitch(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_VIBRATION.getCode()) {
                    //戒指震动等级
                    analysisRingVibrationLevel(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_RING_BT_NAME.getCode()) {
                    // The name length byte and the UTF-8 name that follows it are decoded
                    // together.
                    analysisRingBtName(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_RING_FACTORY_IN.getCode()) {
                    // The factory-mode state is a single byte after the header.
                    analysisRingFactoryIn(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_GESTURE_WAKE.getCode()) {
                    // Gesture-wake replies reuse the bright-screen bean: an on flag, plus an
                    // optional start and end time.
                    analysisJLBright(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_ALARM.getCode()) {
                    //闹钟
                    analysisJLRemindAlarm(frame.getProtocolFlag(), payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_DATE_FORMAT.getCode()) {
                    //时间格式
                    analysisJLDateFormat(payload, analysisCallback);
                }  else if (key == BleKey.BLE_KEY_REMIND_TIME.getCode()) {
                    //穆斯林闪烁次数
                    analysisJLMuslimFlashCount(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSLIM_COUNT_CLEAR.getCode()) {
                    //穆斯林清零计数
                    analysisJLSettingMuslimCountClean(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_MUSLIM_COUNT_GOAL.getCode()) {
                    //设置穆斯林计数目标值
                    analysisJLSettingMuslimCountGoal(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_TEMPERATURE_DETECTING.getCode()) {
                    //定时体温开关
                    analysisJLTimedBodyTemperature(payload, analysisCallback);
                }  else if (key == BleKey.BLE_KEY_APP_REAL_TIME_HR_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_ACTIVITY_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_BLOOD_OXYGEN_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_STRESS_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_HRV_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_BLOOD_SUGAR_DATA.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_MUSLIM_COUNT.getCode()
                || key == BleKey.BLE_KEY_APP_REAL_TIME_BP_DATA.getCode()) {
                    //app实时健康数据
                    analysisJLHealthData(key, payload, analysisCallback);
                }
                else if (key == BleKey.BLE_KEY_GSENSOR_RAW.getCode()) {
                    //传感器原始数据
                    analysisJLSensorRawData(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_APP_REAL_ALERT.getCode()) {
                    //app实时预警回复
                    analysisJLHrBoActualReminder(payload, analysisCallback);
                } else if (key == BleKey.BLE_KEY_SET_COUNT.getCode()) {
                    //穆斯林计数调试
                    analysisJLSettingMuslimCountDebug(payload, analysisCallback);
                }
            } catch (Exception e) {
                // Only the exception message is kept in the device log. The stack trace goes to
                // standard error on the next line.
                XLogUtils.saveDeviceLog(TAG, "消息体解析错误：" + e.getMessage());
                e.printStackTrace();
                // Reports code 4 to every callback matched above. It passes key as the failing id,
                // so for a workout-control READ the id reported is the raw code, not the shifted
                // id used to find the callbacks.
                this.analysisError(key, analysisCallback);
            }
        }

    }

    /**
     * 指令区分
     */

    private boolean isRingSetCmd(BleProtocolFrame frame) {
        // Identity CREATE frames count as answers whatever their length, so a bind reply with data
        // is still routed as an acknowledgement.
        if (frame.getBleKey() == BleKey.BLE_KEY_IDENTITY && frame.getKeyFlag() == BleKeyFlag.CREATE) {
            return true;
        } else if (frame.getPayloadLen() == 0x03) {
            return true;
        } else {
            return false;
        }

    }

    private void analysisSyncRealLogData(byte[] payload, List<BleDataCallback<?>> callbacks) {
    }


    /**
     * Delivers the first payload byte, converted by Byte2Int, to each callback. It reads from
     * index 0, so it expects a payload without the three-byte header. An empty payload throws on
     * the log line, before any callback is reached.
     */
    private void analysisHid(byte[] payload, List<BleDataCallback<?>> callbacks) {
        XLogUtils.saveDeviceLog("++++++","准备回调 "+   ByteConvertUtil.bytesToHexString(payload));
        for (BleDataCallback<?> callback : callbacks) {
            XLogUtils.saveDeviceLog("++++++",ByteConvertUtil.Byte2Int(payload[0]));
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[0]));
        }
    }

    /**
     * Reads a layout without a header: the time position and two type bytes at indices 0 to 2,
     * then three color bytes at 3 to 5. Every callback receives the same bean.
     */
    private void analysisCustomDialSetData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        CustomDialInfoBean bean = new CustomDialInfoBean();
        bean.setTimePosition(ByteConvertUtil.Byte2Int(payload[0]));
        bean.setTimeUpType(ByteConvertUtil.Byte2Int(payload[1]));
        bean.setTimeDownType(ByteConvertUtil.Byte2Int(payload[2]));
        // The color bytes are copied in reverse order: index 5 goes to slot 0 and index 3 to slot
        // 2. The hex text passed to bytesToHexString2 therefore starts with the byte at index 5,
        // and "#" is put in front of it.
        byte[] colors = new byte[3];
        colors[2] = payload[3];
        colors[1] = payload[4];
        colors[0] = payload[5];
        String color = "#" + ByteConvertUtil.bytesToHexString2(colors);
        bean.setColor(color);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<CustomDialInfoBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Ignores the payload and delivers the constant 1 to each callback, as a plain success signal.
     */
    private void analysisTimeSetData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(1);
        }
    }

    /**
     * Byte 0 is the OTA status as an int, and byte 1 sets the complete flag only when it is
     * exactly 1. Any other value, including 2, means not complete.
     */
    private void analysisOta(byte[] payload, List<BleDataCallback<?>> callbacks) {
        OTAStatusBean bean = new OTAStatusBean();
        bean.setOtaStatus(ByteConvertUtil.Byte2Int(payload[0]));
        // Compares the signed byte with 0x01, so only that one value sets the flag.
        bean.setOtaComplete(payload[1] == 0x01);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<OTAStatusBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Reads a layout without a header. Byte 0 is on only when it equals 1, the test duration comes
     * from bytes2Int over indices 1 and 2, and bytes 3 to 6 hold the start and end hour and
     * minute.
     */
    private void analysisHrMonitor(byte[] payload, List<BleDataCallback<?>> callbacks) {
        HrMonitorBean bean = new HrMonitorBean();
        bean.setOpen(payload[0] == 1);
        // The arguments are the first and last index of the duration field, the same
        // inclusive-pair style used across this class, for example 8 and 11 for a four-byte field.
        bean.setTestDuration(ByteConvertUtil.bytes2Int(payload, 1, 2));
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[6]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<HrMonitorBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Reads a do-not-disturb layout without a header. Bytes 0 and 1 are the on and all-day flags,
     * each true only when equal to 1, and bytes 2 to 5 are the start and end hour and minute.
     */
    private void analysisDnd(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DNDModelBean bean = new DNDModelBean();
        bean.setOpen(payload[0] == 1);
        bean.setAllDay(payload[1] == 1);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[2]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[5]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DNDModelBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Header-based do-not-disturb reply. The on flag is at index 3, index 4 is not read, and the
     * start and end hour and minute sit at indices 5 to 8.
     */
    private void analysisJLDnd(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DNDModelBean bean = new DNDModelBean();
        int startHour = ByteConvertUtil.Byte2Int(payload[5]);
        int startMin = ByteConvertUtil.Byte2Int(payload[6]);
        int endHour = ByteConvertUtil.Byte2Int(payload[7]);
        int endMin = ByteConvertUtil.Byte2Int(payload[8]);

        // Only an exact 1 turns the flag on.
        bean.setOpen(payload[3] == 1);
        // This reply format carries no all-day byte, so the flag is fixed to false rather than
        // left at its default.
        bean.setAllDay(false);
        bean.setStartHour(startHour);
        bean.setStartMin(startMin);
        bean.setEndHour(endHour);
        bean.setEndMin(endMin);

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DNDModelBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Byte 0 is the dial type. Width and height each come from two bytes, indices 1-2 and 3-4,
     * through bytesToInt in array order.
     */
    private void analysisDeviceDialInfo(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DialInfoBean bean = new DialInfoBean();
        bean.setDialType(ByteConvertUtil.Byte2Int(payload[0]));
        // A fresh two-byte array is built for each dimension, because bytesToInt takes a whole
        // array rather than an offset.
        bean.setWidth(ByteConvertUtil.bytesToInt(new byte[]{payload[1], payload[2]}));
        bean.setHeight(ByteConvertUtil.bytesToInt(new byte[]{payload[3], payload[4]}));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DialInfoBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Builds midnight, local time, of the given calendar day and returns it in whole seconds.
     * Month is 1-based here, which is why 1 is subtracted for Calendar's 0-based month field.
     */
    public static long getTimestamp(int year, int month, int day) {
        Calendar calendar = Calendar.getInstance();
        // Setting hour, minute and second to zero discards the current time of day that
        // Calendar.getInstance carried.
        calendar.set(year, month - 1, day, 0, 0, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // Milliseconds are cleared first, so the division by 1000 is exact and two calls with the
        // same day return the same value.
        return calendar.getTimeInMillis() / 1000;
    }

    /**
     * Header-based women's-health settings. Indices 3 to 12 hold the on flag, reminder hour and
     * minute, period and ovulation day counts, the last period's year, month and day, and two
     * display durations. lastDays is then derived from the stored day, in seconds.
     */
    private void analysisJLWomenHealth(byte[] payload, List<BleDataCallback<?>> callbacks) {

        Log.e("qob", "analysisJLWomenHealth");

        JLWomenHealthBean bean = new JLWomenHealthBean();
        bean.setOpen(payload[3] == 1);
        bean.setRemindHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setRemindMin(ByteConvertUtil.Byte2Int(payload[5]));
        //经期天数
        bean.setPeriodDays(ByteConvertUtil.Byte2Int(payload[6]));
        //排卵日
        bean.setOvulateDays(ByteConvertUtil.Byte2Int(payload[7]));
        //上次经期时间年月日
        bean.setLastPeriodY(ByteConvertUtil.Byte2Int(payload[8]));
        bean.setLastPeriodM(ByteConvertUtil.Byte2Int(payload[9]));
        bean.setLastPeriodD(ByteConvertUtil.Byte2Int(payload[10]));
        //经期数据显示时长
        bean.setPeriodDuration(ByteConvertUtil.Byte2Int(payload[11]));
        //排卵日前后数据显示时长
        bean.setRangeDuration(ByteConvertUtil.Byte2Int(payload[12]));

        // All three date bytes set to 0xFF mean no period has been recorded. In that case lastDays
        // becomes the current time in seconds instead of a computed day.
        if (bean.getLastPeriodY() == 0xFF && bean.getLastPeriodM() == 0xFF && bean.getLastPeriodD() == 0xFF) {
            long currentTimeSeconds = System.currentTimeMillis() / 1000;
            bean.setLastDays(currentTimeSeconds);
        } else {
            // The year byte is stored as an offset from 2000, so 2000 is added back before
            // getTimestamp turns the day into local-midnight seconds.
            long timestamp = getTimestamp(2000 + bean.getLastPeriodY(), bean.getLastPeriodM(), bean.getLastPeriodD());
            bean.setLastDays(timestamp);
        }

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<JLWomenHealthBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Reads bit 0 of byte 3 as the on flag. The optional time window follows only in longer
     * replies, and hasData tells the receiver which case it got.
     */
    private void analysisJLBright(byte[] payload, List<BleDataCallback<?>> callbacks) {
        BrightScreenBean bean = new BrightScreenBean();
        bean.setOpen(ByteConvertUtil.getBool(payload[3], 0));

        // A reply longer than 4 bytes is expected to carry all four time bytes at indices 4 to 7.
        // A four-byte reply is just the flag.
        if (payload.length > 4) {
            bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
            bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
            bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
            bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
            bean.setHasData(true);
        } else {
            bean.setHasData(false);
        }

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightScreenBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless variant: the flag is bit 0 of byte 0 and the window sits at bytes 1 to 4. hasData
     * is set to true unconditionally because this layout always includes the window.
     */
    private void analysisBright(byte[] payload, List<BleDataCallback<?>> callbacks) {
        BrightScreenBean bean = new BrightScreenBean();
        bean.setOpen(ByteConvertUtil.getBool(payload[0], 0));
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[1]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[2]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setHasData(true);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightScreenBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Decodes alarm replies. A delete reply becomes one bean with only the id and the delete mark.
     * Any other reply is a run of 28-byte records from index 3: id, repeat byte, three unread
     * bytes, hour, minute and a 21-byte UTF-8 tag. For example, a 59-byte payload holds records at
     * indices 3 and 31. The whole list goes to each callback.
     */
    private void analysisJLRemindAlarm(int frameFlag, byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<AlarmRemainderBean> remainders = new ArrayList<>();

        // Byte 2 is the key-flag position of the header, the same byte logged as "Key flag" in
        // analysisJLSportPushData.
        if (payload[2] == 0x30) {
            //删除单个或全部返回
            AlarmRemainderBean bean = new AlarmRemainderBean();
            bean.setAlarmId(ByteConvertUtil.Byte2Int(payload[3]));
            bean.setDelete(true);
            remainders.add(bean);
        } else {
            // The loop has no end condition of its own beyond the payload length. Each pass
            // consumes exactly 28 bytes, so the payload after the header must be a whole number of
            // records.
            for (int i = 3; i < payload.length; ) {
                AlarmRemainderBean bean = new AlarmRemainderBean();
                bean.setAlarmId(ByteConvertUtil.Byte2Int(payload[i]));
                bean.setDelete(false);

                int[] repeatModel = new int[7];
                // The repeat byte is split into an eight-element bit array. Element 6 fills day
                // slot 0 and elements 0 to 5 fill slots 1 to 6, giving the bean a different day
                // order from the raw bits.
                byte[] bit = ByteConvertUtil.byteToBitOfArray(payload[i + 1]);
                repeatModel[0] = bit[6];
                repeatModel[1] = bit[0];
                repeatModel[2] = bit[1];
                repeatModel[3] = bit[2];
                repeatModel[4] = bit[3];
                repeatModel[5] = bit[4];
                repeatModel[6] = bit[5];
                // Element 7 of the same bit array is the on switch, so the enable flag and the
                // repeat days share one byte.
                boolean open = ByteConvertUtil.getBool(bit[7], 0);

                bean.setOpen(open);
                bean.setRepeatModel(repeatModel);
                bean.setStartHour(ByteConvertUtil.Byte2Int(payload[i + 5]));
                bean.setStartMin(ByteConvertUtil.Byte2Int(payload[i + 6]));
                // The tag always takes 21 bytes starting right after the minute byte, whatever
                // text it holds.
                byte[] alarm = new byte[21];
                System.arraycopy(payload, i + 6 + 1, alarm, 0, alarm.length);

                bean.setAlarmTag(ByteConvertUtil.bytes2StringUTF8(alarm));
                // The edit mark is set only when the caller's frame flag is 1 and the header's
                // flag byte is 0. Otherwise the bean keeps its default.
                if (frameFlag == 1 && payload[2] == 0x00) {
                    bean.setEdit(true);
                }
                remainders.add(bean);
                // Advances by 7 fixed bytes plus the 21-byte tag, which gives the 28-byte record
                // stride.
                i += 7 + alarm.length;
            }
        }

        // Each delivery has its own try, so an exception thrown by one callback, such as a failed
        // cast, is printed and the remaining callbacks are still notified.
        for (BleDataCallback<?> callback : callbacks) {
            try {
                ((BleDataCallback<List<AlarmRemainderBean>>) callback).onReceiveData(remainders);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Header-based drink reminder. Byte 3 carries the same repeat and switch bit layout as the
     * alarm repeat byte, indices 4 to 7 are the start and end hour and minute, and index 8 is the
     * interval.
     */
    private void analysisJLRemindDrink(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();
        int[] repeatModel = new int[7];
        byte[] bit = ByteConvertUtil.byteToBitOfArray(payload[3]);

        repeatModel[0] = bit[6];
        repeatModel[1] = bit[0];
        repeatModel[2] = bit[1];
        repeatModel[3] = bit[2];
        repeatModel[4] = bit[3];
        repeatModel[5] = bit[4];
        repeatModel[6] = bit[5];
        boolean open = ByteConvertUtil.getBool(bit[7], 0);

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Timed heart-rate settings reuse the drink bean. Byte 3 is on only when it equals 1, indices
     * 4 to 8 hold the window and interval, and no repeat days are set.
     */
    private void analysisJLTimedHeartRate(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();
        // This check is an exact match with 1. The sibling monitoring parsers use a
        // greater-than-zero test instead.
        boolean open = payload[3] == 1;

        bean.setOpen(open);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Timed body-temperature settings use the same bit-packed repeat byte at index 3 as the drink
     * reminder, followed by the window and interval at indices 4 to 8.
     */
    private void analysisJLTimedBodyTemperature(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();

        int[] repeatModel = new int[7];
        byte[] bit = ByteConvertUtil.byteToBitOfArray(payload[3]);
        repeatModel[0] = bit[6];
        repeatModel[1] = bit[0];
        repeatModel[2] = bit[1];
        repeatModel[3] = bit[2];
        repeatModel[4] = bit[3];
        repeatModel[5] = bit[4];
        repeatModel[6] = bit[5];
        boolean open = ByteConvertUtil.getBool(bit[7], 0);

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Timed blood-oxygen settings delivered as a drink bean with an all-zero repeat array. The on
     * flag is byte 3, and the window and interval follow at indices 4 to 8.
     */
    private void analysisJLBloodOxygen(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();
        // With fewer than 4 bytes the method returns before any callback is called, so the caller
        // gets neither data nor a failure for this reply.
        if (payload.length < 4) {
            return;
        }
        int[] repeatModel = new int[7];
        // The byte is signed, so only values 1 to 127 count as on. Raw values of 0x80 and above
        // compare as negative and read as off.
        boolean open = payload[3] > 0;

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * HRV monitoring settings. The on flag is byte 3 greater than zero, the window and interval
     * are at indices 4 to 8, and the repeat days are a fresh all-zero array because this reply
     * carries none.
     */
    private void analysisJLSettingHrv(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int[] repeatModel = new int[7];
        Log.e("qob", "analysisJLSettingHrv");

        DrinkReminderBean bean = new DrinkReminderBean();
        boolean open = payload[3] > 0;

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Stress monitoring settings, parsed exactly like the HRV settings: byte 3 greater than zero
     * for on, indices 4 to 8 for the window and interval, and empty repeat days.
     */
    private void analysisJLSettingStress(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int[] repeatModel = new int[7];
        Log.e("qob", "analysisJLSettingStress");

        DrinkReminderBean bean = new DrinkReminderBean();
        boolean open = payload[3] > 0;

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Blood-sugar monitoring settings share the same nine-byte layout and delivery as the HRV and
     * stress settings. Each callback receives a DrinkReminderBean.
     */
    private void analysisJLSettingBloodSugar(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int[] repeatModel = new int[7];
        Log.e("qob", "analysisJLSettingBloodSugar");

        DrinkReminderBean bean = new DrinkReminderBean();
        boolean open = payload[3] > 0;

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Blood-pressure monitoring settings, the last of the parsers with this layout: the on flag at
     * index 3 by a positive-byte test, then hour and minute pairs at 4 to 7 and the interval at 8.
     */
    private void analysisJLSettingBloodPressure(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int[] repeatModel = new int[7];
        Log.e("qob", "analysisJLSettingBloodPressure");

        DrinkReminderBean bean = new DrinkReminderBean();
        boolean open = payload[3] > 0;

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Delivers byte 3, boxed as an Integer, as the display mode.
     */
    private void analysisJLMuslimTimeDisplayMode(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLMuslimTimeDisplayMode");

        Integer integer = ByteConvertUtil.Byte2Int(payload[3]);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * Parses one raw-sensor packet. Byte 3 selects the sample kind and the samples start at index
     * 4. Only trailing bytes too short for a full sample are ignored. A packet of 3 bytes or less,
     * or an unknown type, still delivers a bean with no data lists set.
     */
    private void analysisJLSensorRawData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLSensorRawData");

        SensorRawDataBean bean = new SensorRawDataBean();
        // Without a type byte, nothing is decoded and only the bare bean is sent.
        if (payload.length > 3) {
            int type = ByteConvertUtil.Byte2Int(payload[3]);
            bean.setType(type);
            int index = 4;
            // Type 0 is a single timestamp rather than a sample list, and it needs at least 8
            // bytes, indices 4 to 7.
            if (type == 0) {
                //时间戳
                if (payload.length >= 8) {
                    try {
                        // The masking with 0xFFFFFFFFL treats the 32-bit value as unsigned before
                        // the UTC_TO_YEAR2000_S base is added. The next line subtracts the offset
                        // divided by 1000, so it is in seconds like the rest.
                        long timestamp = (ByteConvertUtil.bytesLE2Int32(payload, 4) & 0xFFFFFFFFL) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                        timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                        bean.setTimestamp(timestamp);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if (type == 1) {
                //PPG
                List<Integer> ppgList = new ArrayList<>();
                // Collects four-byte samples while a whole one remains. For example, a 14-byte
                // payload yields samples at indices 4 and 8 and drops bytes 12 and 13.
                while (index + 4 <= payload.length) {
                    ppgList.add(ByteConvertUtil.bytesLE2Int32(payload, index));
                    index += 4;
                }
                bean.setPpgDataList(ppgList);
            } else if (type == 2) {
                //加速度 x y z
                List<SensorRawDataBean.AccRawItem> accList = new ArrayList<>();
                // Each acceleration sample is three signed 16-bit values, x, y and z, six bytes in
                // all. A 16-byte payload yields two samples, at indices 4 and 10.
                while (index + 6 <= payload.length) {
                    short x = ByteConvertUtil.bytesLE2Int16(payload, index);
                    short y = ByteConvertUtil.bytesLE2Int16(payload, index + 2);
                    short z = ByteConvertUtil.bytesLE2Int16(payload, index + 4);
                    index += 6;
                    accList.add(new SensorRawDataBean.AccRawItem(x, y, z));
                }
                bean.setAccDataList(accList);
            } else if (type == 3) {
                //PPG 红光
                List<Integer> ppgRedList = new ArrayList<>();
                while (index + 4 <= payload.length) {
                    ppgRedList.add(ByteConvertUtil.bytesLE2Int32(payload, index));
                    index += 4;
                }
                bean.setPpgRedDataList(ppgRedList);
            } else if (type == 4) {
                //红外
                List<Integer> irList = new ArrayList<>();
                while (index + 4 <= payload.length) {
                    irList.add(ByteConvertUtil.bytesLE2Int32(payload, index));
                    index += 4;
                }
                bean.setIrDataList(irList);
            }
        }

        // The bean is delivered even when the type matched nothing or the lists are empty, so
        // receivers should check the type before using a list.
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SensorRawDataBean>) callback).onReceiveData(bean);
        }
    }


    /**
     * Hand-washing reminder, decoded with the same repeat-bit mapping, window offsets and interval
     * byte as the drink reminder.
     */
    private void analysisJLWashHandReminder(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();

        int[] repeatModel = new int[7];
        byte[] bit = ByteConvertUtil.byteToBitOfArray(payload[3]);
        repeatModel[0] = bit[6];
        repeatModel[1] = bit[0];
        repeatModel[2] = bit[1];
        repeatModel[3] = bit[2];
        repeatModel[4] = bit[3];
        repeatModel[5] = bit[4];
        repeatModel[6] = bit[5];
        boolean open = ByteConvertUtil.getBool(bit[7], 0);

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Nine consecutive bytes from index 3: the target hour and minute, the lower and upper
     * heart-rate bounds, the duration and vibration count for each bound, and a final duration at
     * index 11.
     */
    private void analysisJLAerobicExercise(byte[] payload, List<BleDataCallback<?>> callbacks) {
        AerobicExerciseBean bean = new AerobicExerciseBean();
        bean.setExerciseHour(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setExerciseMinute(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setLowerHeartRate(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setUpperHeartRate(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setLowerHeartRateDuration(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setLowerHeartRateVibrationCount(ByteConvertUtil.Byte2Int(payload[8]));
        bean.setUpperHeartRateDuration(ByteConvertUtil.Byte2Int(payload[9]));
        bean.setUpperHeartRateVibrationCount(ByteConvertUtil.Byte2Int(payload[10]));
        bean.setDuration(ByteConvertUtil.Byte2Int(payload[11]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<AerobicExerciseBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * The date format is the single byte after the header, delivered as an int.
     */
    private void analysisJLDateFormat(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int format = ByteConvertUtil.Byte2Int(payload[3]);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(format);
        }
    }

    /**
     * Header-based sedentary reminder. It uses the same bit-packed repeat byte at index 3 and the
     * window and interval at indices 4 to 8 as the drink reminder, but delivers a
     * SedentaryReminderBean.
     */
    private void analysisJLRemindSedentary(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SedentaryReminderBean bean = new SedentaryReminderBean();

        int[] repeatModel = new int[7];
        byte[] bit = ByteConvertUtil.byteToBitOfArray(payload[3]);
        repeatModel[0] = bit[6];
        repeatModel[1] = bit[0];
        repeatModel[2] = bit[1];
        repeatModel[3] = bit[2];
        repeatModel[4] = bit[3];
        repeatModel[5] = bit[4];
        repeatModel[6] = bit[5];
        boolean open = ByteConvertUtil.getBool(bit[7], 0);

        bean.setOpen(open);
        bean.setRepeatModel(repeatModel);
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));
        bean.setRemindDuration(ByteConvertUtil.Byte2Int(payload[8]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SedentaryReminderBean>) callback).onReceiveData(bean);
        }
    }

    private void analysisJLSchedule(byte[] payload, List<BleDataCallback<?>> callbacks) {
    }

    /**
     * The LED light is on only when byte 3 is exactly 1. Byte 4 is the brightness level. The
     * payload length is logged first.
     */
    private void analysisRingLedLevel(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisRingLedLevel " + payload.length);
        BrightScreenLedBean light = new BrightScreenLedBean();
        light.setOpen(ByteConvertUtil.Byte2Int(payload[3]) == 1);
        light.setLcdLevel(ByteConvertUtil.Byte2Int(payload[4]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightScreenLedBean>) callback).onReceiveData(light);
        }
    }

    private void analysisRingFactoryState(byte[] payload, List<BleDataCallback<?>> callbacks) {

    }

    /**
     * Byte 3 is stored as the name length, but the name text is decoded from every byte from index
     * 4 to the end. The stored length and the text can therefore disagree if trailing bytes follow
     * the name.
     */
    private void analysisRingBtName(byte[] payload, List<BleDataCallback<?>> callbacks) {
        BtNameBean btNameBean = new BtNameBean();
        btNameBean.setNameLen(ByteConvertUtil.Byte2Int(payload[3]));
        // copyOfRange with from equal to the payload length gives an empty array, so a four-byte
        // reply produces an empty name rather than an exception.
        String btName = ByteConvertUtil.bytes2StringUTF8(Arrays.copyOfRange(payload, 4, payload.length));
        btNameBean.setBtName(btName);
        Log.e("qob", "analysisRingBtName " + btName);

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BtNameBean>) callback).onReceiveData(btNameBean);
        }
    }

    /**
     * Byte 3 goes into setOpen as an int rather than a boolean, so values other than 0 and 1 reach
     * the receiver unchanged.
     */
    private void analysisRingFactoryIn(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisRingFactoryIn");

        FactoryInBean factoryInBean = new FactoryInBean();
        factoryInBean.setOpen(ByteConvertUtil.Byte2Int(payload[3]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<FactoryInBean>) callback).onReceiveData(factoryInBean);
        }
    }

    /**
     * Wear-hand replies reuse the factory bean. The hand value from byte 3 travels in its open
     * field.
     */
    private void analysisRingWearHand(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisRingWearHand");

        FactoryInBean factoryInBean = new FactoryInBean();
        factoryInBean.setOpen(ByteConvertUtil.Byte2Int(payload[3]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<FactoryInBean>) callback).onReceiveData(factoryInBean);
        }
    }


    /**
     * Byte 4 is the default-open flag, true only when it equals 1. Byte 3, the current HID state,
     * is passed as an int.
     */
    private void analysisJLVideoHid(byte[] payload, List<BleDataCallback<?>> callbacks) {
        VideoHidBean bean = new VideoHidBean();
        boolean open = ByteConvertUtil.Byte2Int(payload[4]) == 1;
        bean.setDefaultOpen(open);
        bean.setHidOpen(ByteConvertUtil.Byte2Int(payload[3]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<VideoHidBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Byte 3 is the power model, byte 4 the current level and byte 5 the number of level entries.
     * That many unsigned bytes follow from index 6, so a count of 3 reads indices 6, 7 and 8.
     */
    private void analysisJLVaperPower(byte[] payload, List<BleDataCallback<?>> callbacks) {
        VaperPowerBean bean = new VaperPowerBean();
        bean.setVaperPowerType(ByteConvertUtil.Byte2Int(payload[3])); //powerModel
        bean.setPowerLevel(ByteConvertUtil.Byte2Int(payload[4]));       //level
        bean.setVaperPowerLevelNum(ByteConvertUtil.Byte2Int(payload[5]));  //lvlCnt
        // The array is sized from the count byte itself, so a count of 0 gives an empty array and
        // no extra reads.
        int[] tLevels = new int[bean.getVaperPowerLevelNum()];
        for (int i = 0; i < bean.getVaperPowerLevelNum(); i++) {
            tLevels[i] = payload[i + 6] & 0xFF;//levels[]数组
        }
        bean.setVaperPowerLevel(tLevels);
        Log.e("qob", "analysisJLVaperPower " + bean.toString());
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<VaperPowerBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Byte 3 is the total number of wallpapers and byte 4 the index of the current one.
     */
    private void analysisJLVaperWallpaper(byte[] payload, List<BleDataCallback<?>> callbacks) {
        VaperWallpaperBean bean = new VaperWallpaperBean();
        bean.setVaperWallpaperTotal(ByteConvertUtil.Byte2Int(payload[3])); //Total
        bean.setVaperWallpaperCurrentIndex(ByteConvertUtil.Byte2Int(payload[4])); //Idx
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<VaperWallpaperBean>) callback).onReceiveData(bean);
        }
    }


    /**
     * The resistance value is the single byte after the header.
     */
    private void analysisJLVaperPowerOHM(byte[] payload, List<BleDataCallback<?>> callbacks) {
        VaperPowerOHMBean bean = new VaperPowerOHMBean();
        bean.setPowerOHM(ByteConvertUtil.Byte2Int(payload[3])); //powerOHM
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<VaperPowerOHMBean>) callback).onReceiveData(bean);
        }
    }


    /**
     * Battery level comes from byte 3. Fields missing from a short reply are left unset on the
     * bean rather than being filled with a marker value.
     */
    private void analysisJLPower(byte[] payload, List<BleDataCallback<?>> callbacks) {
        PowerBean bean = new PowerBean();
        bean.setPower(ByteConvertUtil.Byte2Int(payload[3]));
        // Voltage is present only in replies longer than four bytes and takes bytes 4 and 5; the
        // charging status, when present, follows in byte 6.
        if (payload.length > 4) {
            bean.setVoltage(ByteConvertUtil.bytesToInt(new byte[]{payload[4], payload[5]}));
        }
        if (payload.length > 6) {
            bean.setPowerStatus(ByteConvertUtil.Byte2Int(payload[6]));
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<PowerBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Replies under 4 bytes fail with onFail 2001 under the firmware key. Otherwise the device
     * number is the decimal bytes 3 to 5 joined by dots, so 1, 4, 2 gives "1.4.2". Longer replies
     * also carry screen and model details. Exceptions while parsing are logged and the partly
     * filled bean is still delivered.
     */
    private void analysisJLFirmware(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // A header-only or shorter reply cannot hold the version, so each callback gets the
        // failure instead of an empty bean.
        if (payload.length < 4) {
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_FIRMWARE_VERSION.getCode(), 2001);
            }
        } else {
            FirmVersionBean bean = new FirmVersionBean();
            try {
                StringBuilder tStringBuilder = new StringBuilder();
                // A reply of 4 or 5 bytes throws here while reading index 5. The catch below logs
                // it, and callbacks get a bean without a device number.
                for (int i = 3; i < 6; i++) {
                    tStringBuilder.append(ByteConvertUtil.Byte2Int(payload[i])).append(".");
                }
                // Removes the trailing dot left by the loop.
                bean.setDeviceNo(tStringBuilder.substring(0, tStringBuilder.length() - 1));

                int tScreenType = 0;
                int tScreenWidth;
                int tScreenHeight;
                // The screen and model block needs more than 16 bytes. Shorter replies fall back
                // to screen type 0 and a 240 by 284 screen.
                if (payload.length > 16) {
                    tScreenType = ByteConvertUtil.Byte2Int(payload[6]);
                    // Width and height are little-endian, low byte first. Bytes 0xF0 and 0x00 give
                    // 240, and 0x1C and 0x01 give 284.
                    tScreenWidth = (payload[7] & 0xFF) + ((payload[8] & 0xFF) << 8);
                    tScreenHeight = (payload[9] & 0xFF) + ((payload[10] & 0xFF) << 8);

                    //设备型号 长度8
                    byte[] device = new byte[8];
                    // The model name is a fixed eight-byte field at indices 11 to 18. Unused bytes
                    // are kept as they are, not trimmed.
                    System.arraycopy(payload, 11, device, 0, device.length);
                    // Built with the platform default charset, unlike the UTF-8 helpers used
                    // elsewhere in this class.
                    String tDeviceModel = new String(device);

                    StringBuilder uiVersionBuilder = new StringBuilder();
                    // The UI version needs indices 20 to 22. Index 19 is not read. Without those
                    // bytes the version defaults to "1.0.0".
                    if (payload.length > 22) {
                        for (int i = 20; i < 23; i++) {
                            uiVersionBuilder.append(ByteConvertUtil.Byte2Int(payload[i])).append(".");
                        }
                        bean.setUiVersion(uiVersionBuilder.substring(0, uiVersionBuilder.length() - 1));
                    } else {
                        bean.setUiVersion("1.0.0");
                    }

                    Log.e("qob", "tScreenType " + tScreenType + " tScreenWidth " + tScreenWidth + " tScreenHeight " + tScreenHeight
                            + " tDeviceModel " + tDeviceModel + " UIVersion " + bean.getUiVersion());

                    bean.setDeviceClazz(tDeviceModel);
                } else {
                    // Default dimensions for replies that stop before the screen block.
                    tScreenWidth = 240;
                    tScreenHeight = 284;
                }
                bean.setScreenType(tScreenType);
                bean.setScreenWidth(tScreenWidth);
                bean.setScreenHeight(tScreenHeight);
            } catch (Exception e) {
                // A parse failure here is absorbed, not passed to the dispatcher, so callbacks get
                // a partly filled bean instead of onFail.
                XLogUtils.saveDeviceLog(TAG, "analysisFirmware " + e.getMessage());
                e.printStackTrace();
            }
            // Reached whenever the payload has at least 4 bytes, even after a logged exception.
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<FirmVersionBean>) callback).onReceiveData(bean);
            }
        }
    }

    /**
     * Login result: replies under 4 bytes fail with 2001 under the session key. Otherwise byte 3
     * becomes the status code.
     */
    private void analysisJLLogin(byte[] payload, List<BleDataCallback<?>> callbacks) {
        if (payload.length < 4) {
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_SESSION.getCode(), 2001);
            }
        } else {
            BaseAnswerBean bean = new BaseAnswerBean();
            // The byte is passed as is, without Byte2Int, so status values of 0x80 and above
            // arrive as negative numbers if the setter takes them as signed.
            bean.setStatusCode(payload[3]);

            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<BaseAnswerBean>) callback).onReceiveData(bean);
            }
        }
    }

    /**
     * Workout control needs 5 bytes. Byte 3 is mapped to an activity mode and byte 4 to a control
     * type through their fromValue lookups.
     */
    private void analysisJLSportControl(byte[] payload, List<BleDataCallback<?>> callbacks) {
        if (payload.length < 5) {
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode(), 2001);
            }
        } else {
            NewSportBean bean = new NewSportBean();
            int sportType = ByteConvertUtil.Byte2Int(payload[3]);
            int status = ByteConvertUtil.Byte2Int(payload[4]);
            // The raw values go through fromValue, so how an unknown number is handled depends on
            // those Kotlin companion lookups.
            bean.setSportType(BleActivityMode.Companion.fromValue(sportType));
            bean.setStatus(WorkoutControlType.Companion.fromValue(status));
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<NewSportBean>) callback).onReceiveData(bean);
            }
        }

    }

    /**
     * Same layout as analysisJLSportControl, but used for READ replies. Its failure id is the
     * shifted read id, so the onFail goes out under the same id the callbacks registered for.
     */
    private void analysisJLGetSportControl(byte[] payload, List<BleDataCallback<?>> callbacks) {
        if (payload.length < 5) {
            // Failures go to every matched callback, but successful data below is filtered by
            // callback type.
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(((BleKey.BLE_KEY_APP_WORKOUT_CONTROL.getCode() << 8) + 1), 2001);
            }
        } else {
            NewSportBean bean = new NewSportBean();
            int sportType = ByteConvertUtil.Byte2Int(payload[3]);
            int status = ByteConvertUtil.Byte2Int(payload[4]);
            bean.setSportType(BleActivityMode.Companion.fromValue(sportType));
            bean.setStatus(WorkoutControlType.Companion.fromValue(status));
            for (BleDataCallback<?> callback : callbacks) {
                // Only DataInfoBaseCallback wrappers receive the bean. Other callbacks registered
                // for the read id get nothing on success.
                if (callback instanceof DataInfoBaseCallback) {
                    ((BleDataCallback<NewSportBean>) callback).onReceiveData(bean);
                }
            }
        }
    }

    /**
     * 数据同步控制，回调值为状态字节加 10，数据不足时为 0
     */
    private void analysisJLHealthDataControl(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLHealthDataControl");

        // Needs at least 6 bytes to use index 5. For example, a status byte of 3 gives 13. Bytes 3
        // and 4 are not read.
        int value = 0;
        if (payload.length > 5) {
            value = ByteConvertUtil.Byte2Int(payload[5]) + 10;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(value);
        }
    }

    /**
     * 穆斯林计数 手表端下发控制指令
     */
    private void analysisJLMuslimCountControl(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // The control code is byte 3, delivered as an Integer.
        Log.e("qob", "analysisJLMuslimCountControl");

        Integer integer = ByteConvertUtil.Byte2Int(payload[3]);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * 戒指的震动配置
     */
    private void analysisRingVibrationLevel(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // Byte 3 is the vibration level and byte 4 the count.
        Log.e("qob", "analysisRingVibrationLevel");
        BrightVibrationBean bean = new BrightVibrationBean();
        bean.setLevel(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setCount(ByteConvertUtil.Byte2Int(payload[4]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightVibrationBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Eight-byte heart-rate records from index 3: a four-byte time and a rate at offset 4, with
     * three bytes skipped. The items are grouped per day into HeartRateSyncBean entries. An empty
     * or header-only payload delivers an empty list.
     */
    private void analysisJLHeartRateTransfer(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<HeartRateSyncBean> datas = new ArrayList<>(1);
        List<HeartRateItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            HeartRateItemBean item = new HeartRateItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                // This parser adds DateUtils.INSTANCE.getTimestamp() as its time base and does not
                // subtract the UTC offset, unlike the six-byte sync parsers.
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.getTimestamp();
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            item.setHr(ByteConvertUtil.Byte2Int(payload[i + 4]));
            // The eight-byte stride means a payload whose data part is not a multiple of 8 throws
            // on its last partial record.
            i += 8;
            items.add(item);
        }
        // Grouping is skipped when no records were read, so the callback list receives an empty
        // outer list.
        if (items.size() > 0) {
            // groupByMode with "date" supplies one list per day key. The outer list follows the
            // key order of the returned map.
            Map<String, List<HeartRateItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();
            HeartRateSyncBean data;
            List<HeartRateItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new HeartRateSyncBean();
                // Each day key is turned back into a time value with YMD2Long, so the day total
                // carries the day rather than the first reading's time.
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<HeartRateSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Parses an address-and-name reply without a header. For classic Bluetooth (isBLE false), byte
     * 0 is the pairing-required flag and everything shifts by one. Six address bytes follow, one
     * byte is skipped, and the rest is the name.
     */
    private void analysisBlueTooth(boolean isBLE, byte[] payload, List<BleDataCallback<?>> callbacks) {
        BlueToothBean bean = new BlueToothBean();
        bean.setBle(isBLE);
        int off = 0;
        // Only the non-BLE form has the leading pairing byte. For BLE the address starts at index
        // 0.
        if (!isBLE) {
            bean.setNeedBound(payload[0] == 1);
            off = 1;
        }
        byte[] buffer = new byte[6];
        System.arraycopy(payload, off, buffer, 0, buffer.length);
        String mac = ByteConvertUtil.bytesToHexString(buffer);
        // Spaces in the hex text become colons, then the last character is dropped, since the
        // length was taken before replace and both strings are the same length. The result is then
        // upper-cased.
        bean.setMac(mac.replace(" ", ":").substring(0, mac.length() - 1).toUpperCase());

        // The name length is what remains after the optional flag, the six address bytes and one
        // skipped byte. With off 0 and 12 bytes, the name is indices 7 to 11, five bytes.
        buffer = new byte[payload.length - buffer.length - (off + 1)];
        System.arraycopy(payload, off + 6 + 1, buffer, 0, buffer.length);
        bean.setName(ByteConvertUtil.bytes2String(buffer));
        Log.e("qob", "analysisBlueTooth " + bean.getMac() + " name " + bean.getName() + " pair " + bean.isNeedBound());

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BlueToothBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Acknowledges with the constant 1 and does not read the payload.
     */
    private void analysisLocation(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(1);
        }
    }

    /**
     * The interval type comes from indices 0 and 1 through bytes2Int.
     */
    private void analysisTimeInterval(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int type = ByteConvertUtil.bytes2Int(payload, 0, 1);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(type);
        }
    }

    /**
     * The MTU is read from indices 0 and 1 of a headerless payload.
     */
    private void analysisMTU(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.bytes2Int(payload, 0, 1));
        }
    }

    /**
     * Delivers byte 0 as an int, without a header.
     */
    private void analysisFindPhone(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[0]));
        }
    }

    /**
     * Headerless camera reply: byte 0 as an int.
     */
    private void analysisTakePhoto(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[0]));
        }
    }

    /**
     * Only a four-byte payload produces a value, its last byte, that is index 3. Any other length
     * is logged once per callback and skipped, so those callbacks get neither data nor a failure.
     */
    private void analysisJLTakePhoto(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            Log.e("qob", "analysisJLTakePhoto " + ByteConvertUtil.bytesToHexString(payload));
            // The length test is inside the loop, so with no matched callbacks nothing is logged
            // either.
            if (payload.length == 4) {
                ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[payload.length - 1]));
            } else {
                Log.e("qob", "analysisJLTakePhoto 过滤5个字节回复的");
            }

        }
    }

    /**
     * Headerless call reminder: byte 0 as an int.
     */
    private void analysisCallRemind(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[0]));
        }
    }

    /**
     * Delivers the last payload byte plus 1, so a raw 0 arrives as 1 and a raw 2 as 3. The
     * one-step shift lines the device's values up with what receivers expect.
     */
    private void analysisJLCallRemind(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[payload.length - 1]) + 1);
        }
    }

    /**
     * The last byte is used whatever the length, so a header-only payload yields the header's flag
     * byte.
     */
    private void analysisJLMusicControlResult(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[payload.length - 1]));
        }
    }

    /**
     * Reads 36-byte log records from index 0: a four-byte time and 32 bytes of UTF-8 text. It
     * stops at the first record whose text begins with four 0xFF bytes. Records before the stop
     * are delivered as one list.
     */
    private void analysisSyncLogData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<LogInfoBean> logInfoBeans = new ArrayList<>(1);
        for (int i = 0; i < payload.length; ) {
            LogInfoBean bean = new LogInfoBean();
            // The time field spans indices i to i+3.
            long time = ByteConvertUtil.bytes2Int(payload, i, i + 3);
            // Seconds are turned into milliseconds and the UTC offset is subtracted before
            // formatting to year-month-day hour:minute.
            bean.setTime(DateUtils.INSTANCE.long2YMDHM(time * 1000 - DateUtils.INSTANCE.getUTCTimeOffset()));
            byte[] buffer = new byte[32];
            System.arraycopy(payload, i + 4, buffer, 0, buffer.length);
            // The terminator check comes before the record is added, so the 0xFF record and
            // anything after it never appear in the list.
            if (buffer[0] == (byte) 0xFF
                    && buffer[1] == (byte) 0xFF
                    && buffer[2] == (byte) 0xFF
                    && buffer[3] == (byte) 0xFF) {
                break;
            }

            bean.setContent(ByteConvertUtil.bytes2StringUTF8(buffer));
            Log.e("qob", "time " + bean.getTime() + " content " + bean.getContent());
            // Advances past the time and the 32 text bytes, a 36-byte stride.
            i += 4 + buffer.length;
            logInfoBeans.add(bean);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<LogInfoBean>>) callback).onReceiveData(logInfoBeans);
        }
    }

    private void analysisSyncJLLogData(byte[] payload, List<BleDataCallback<?>> callbacks) {
    }

    /**
     * Headerless women's-health settings: a type byte, five flags that are each true only for
     * exactly 1, two day counts, a four-byte time and the reminder hour and minute at indices 12
     * and 13.
     */
    private void analysisWomen(byte[] payload, List<BleDataCallback<?>> callbacks) {
        WomenHealthBean bean = new WomenHealthBean();
        bean.setType(ByteConvertUtil.Byte2Int(payload[0]));
        bean.setOpen(payload[1] == 1);
        bean.setMensOpen(payload[2] == 1);
        bean.setOvulOpen(payload[3] == 1);
        bean.setOvulHighOpen(payload[4] == 1);
        bean.setOvulOverOpen(payload[5] == 1);
        bean.setRangeDays(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setMensDays(ByteConvertUtil.Byte2Int(payload[7]));
        // The last-period time spans indices 8 to 11.
        long time = ByteConvertUtil.bytes2Int(payload, 8, 11);
        // The offset is divided by 1000 and then subtracted, which shows the stored time is in
        // seconds.
        time -= DateUtils.INSTANCE.getUTCTimeOffset() / 1000;
        bean.setLastDays(time);
        bean.setRemindHour(ByteConvertUtil.Byte2Int(payload[12]));
        bean.setRemindMin(ByteConvertUtil.Byte2Int(payload[13]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<WomenHealthBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Byte 0 is on only when it equals 1 and byte 1 is the times count. Hour and minute pairs then
     * run from index 2 to the end. The count byte does not limit how many pairs are read.
     */
    private void analysisBreatheData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisBreatheData ");
        BreatheBean bean = new BreatheBean();
        bean.setOpen(payload[0] == 1);
        bean.setTimes(ByteConvertUtil.Byte2Int(payload[1]));
        List<BreatheBean.TimeItem> timeItems = new ArrayList<>(1);
        // Two bytes per entry. An odd number of bytes after index 2 makes the last read go past
        // the end.
        for (int i = 2; i < payload.length; ) {
            BreatheBean.TimeItem item = new BreatheBean.TimeItem();
            item.setHour(ByteConvertUtil.Byte2Int(payload[i]));
            item.setMin(ByteConvertUtil.Byte2Int(payload[i + 1]));
            i += 2;
            timeItems.add(item);
        }
        bean.setBreatheTime(timeItems);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BreatheBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Three-byte dial records from index 0: a type byte and a two-byte id, turned into a decimal
     * string.
     */
    private void analysisDialLocal(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<DialBean> beans = new ArrayList<>();

        for (int i = 0; i < payload.length; ) {
            DialBean bean = new DialBean();
            bean.setType(ByteConvertUtil.Byte2Int(payload[i]));
            // The id becomes text by string concatenation, so 0x01 0x2C would give "300" if
            // bytes2Int reads big-endian.
            bean.setDialId(ByteConvertUtil.bytes2Int(payload, i + 1, i + 2) + "");
            beans.add(bean);
            i += 3;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<DialBean>>) callback).onReceiveData(beans);
        }
    }

    /**
     * Headerless notification switches. Bytes 0 to 2 each give eight app flags in setter order,
     * bit 0 first. Bit 7 of the last byte sets the "other" flag, which for a three-byte payload is
     * the same bit as the last flag of byte 2.
     */
    private void analysisDeviceSwitch(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SwitchStatusBean bean = new SwitchStatusBean();
        bean.setPhoneCall(ByteConvertUtil.getBool(payload[0], 0));
        bean.setSms(ByteConvertUtil.getBool(payload[0], 1));
        bean.setQQ(ByteConvertUtil.getBool(payload[0], 2));
        bean.setWeChat(ByteConvertUtil.getBool(payload[0], 3));
        bean.setWhatsApp(ByteConvertUtil.getBool(payload[0], 4));
        bean.setMessenger(ByteConvertUtil.getBool(payload[0], 5));
        bean.setTwitter(ByteConvertUtil.getBool(payload[0], 6));
        bean.setLinkedin(ByteConvertUtil.getBool(payload[0], 7));

        bean.setInstagram(ByteConvertUtil.getBool(payload[1], 0));
        bean.setFacebook(ByteConvertUtil.getBool(payload[1], 1));
        bean.setLine(ByteConvertUtil.getBool(payload[1], 2));
        bean.setWeWork(ByteConvertUtil.getBool(payload[1], 3));
        bean.setDingDing(ByteConvertUtil.getBool(payload[1], 4));
        bean.setEmail(ByteConvertUtil.getBool(payload[1], 5));
        bean.setCalendar(ByteConvertUtil.getBool(payload[1], 6));
        bean.setViber(ByteConvertUtil.getBool(payload[1], 7));

        bean.setSkype(ByteConvertUtil.getBool(payload[2], 0));
        bean.setKakaoTalk(ByteConvertUtil.getBool(payload[2], 1));
        bean.setTumblr(ByteConvertUtil.getBool(payload[2], 2));
        bean.setSnapchat(ByteConvertUtil.getBool(payload[2], 3));
        bean.setYoutube(ByteConvertUtil.getBool(payload[2], 4));
        bean.setPinterset(ByteConvertUtil.getBool(payload[2], 5));
        bean.setTiktok(ByteConvertUtil.getBool(payload[2], 6));
        bean.setGmail(ByteConvertUtil.getBool(payload[2], 7));

        // Uses the final byte, not a fixed index, so the "other" flag follows the payload length.
        bean.setOther(ByteConvertUtil.getBool(payload[payload.length - 1], 7));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SwitchStatusBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Header-based notification switches. With fewer than 7 bytes the bean is sent with no flags
     * set. Otherwise bytes 6, 5 and 4 are read in that order, eight flags each, and bit 7 of byte
     * 3 is the master switch.
     */
    private void analysisJLDeviceSwitch(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SwitchStatusBean bean = new SwitchStatusBean();
        // Index 6 is the highest byte read, so 7 bytes is the minimum for the bit decoding.
        if (payload.length >= 7) {
            int nextIndex = 6;
            byte stutas = payload[nextIndex];
            bean.setOther(ByteConvertUtil.getBool(stutas, 0));
            bean.setPhoneCall(ByteConvertUtil.getBool(stutas, 1));
            bean.setSms(ByteConvertUtil.getBool(stutas, 2));
            bean.setEmail(ByteConvertUtil.getBool(stutas, 3));
            bean.setSkype(ByteConvertUtil.getBool(stutas, 4));
            bean.setFacebook(ByteConvertUtil.getBool(stutas, 5));
            bean.setWhatsApp(ByteConvertUtil.getBool(stutas, 6));
            bean.setLine(ByteConvertUtil.getBool(stutas, 7));

            // Pre-decrement moves to the next lower byte before reading. The bit order is
            // therefore highest index first, unlike the headerless variant.
            stutas = payload[--nextIndex];
            bean.setInstagram(ByteConvertUtil.getBool(stutas, 0));
            bean.setKakaoTalk(ByteConvertUtil.getBool(stutas, 1));
            bean.setGmail(ByteConvertUtil.getBool(stutas, 2));
            bean.setTwitter(ByteConvertUtil.getBool(stutas, 3));
            bean.setLinkedin(ByteConvertUtil.getBool(stutas, 4));
            bean.setWeibo(ByteConvertUtil.getBool(stutas, 5));
            bean.setQQ(ByteConvertUtil.getBool(stutas, 6));
            bean.setWeChat(ByteConvertUtil.getBool(stutas, 7));

            stutas = payload[--nextIndex];
            bean.setBand(ByteConvertUtil.getBool(stutas, 0));
            bean.setTelegram(ByteConvertUtil.getBool(stutas, 1));
            bean.setBetween(ByteConvertUtil.getBool(stutas, 2));
            bean.setNaverCafe(ByteConvertUtil.getBool(stutas, 3));
            bean.setYoutube(ByteConvertUtil.getBool(stutas, 4));
            bean.setNetFlix(ByteConvertUtil.getBool(stutas, 5));
            bean.setMax(ByteConvertUtil.getBool(stutas, 6));
            bean.setVk(ByteConvertUtil.getBool(stutas, 7));

            // The master switch bit is checked last, separately from the three per-app bytes.
            bean.setAll(ByteConvertUtil.getBool(payload[3], 7));
        }

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SwitchStatusBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless alarm list with variable-length records from index 1: on flag, hour, minute, week
     * byte, delay flag, tag length, then that many UTF-8 tag bytes. A tag of length 4 makes a
     * 10-byte record.
     */
    private void analysisRemindAlarm(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<AlarmRemainderBean> remainders = new ArrayList<>();
        // The count at byte 0 is only logged. The loop runs on the payload length, not on this
        // count.
        XLogUtils.saveDeviceLog(TAG, "闹钟个数：" + ByteConvertUtil.Byte2Int(payload[0]));
        // Each record's stride is 6 plus its own tag length, so a wrong length byte misaligns
        // every later record.
        for (int i = 1; i < payload.length; ) {
            AlarmRemainderBean bean = new AlarmRemainderBean();
            boolean open = ByteConvertUtil.Byte2Int(payload[i]) == 1;
            bean.setOpen(open);
            bean.setStartHour(ByteConvertUtil.Byte2Int(payload[i + 1]));
            bean.setStartMin(ByteConvertUtil.Byte2Int(payload[i + 2]));
            int[] repeatModel = ByteConvertUtil.getWeekArray(payload[i + 3]);
            bean.setRepeatModel(repeatModel);

            boolean delayRemain = ByteConvertUtil.Byte2Int(payload[i + 4]) == 1;
            bean.setDelayRemain(delayRemain);

            // Unsigned through Byte2Int, so a tag can be up to 255 bytes.
            int len = ByteConvertUtil.Byte2Int(payload[i + 5]);
            byte[] alarm = new byte[len];
            System.arraycopy(payload, i + 6, alarm, 0, alarm.length);
            bean.setAlarmTag(ByteConvertUtil.bytes2StringUTF8(alarm));
            // Moves past the six fixed bytes and the tag just read.
            i += 6 + alarm.length;
            remainders.add(bean);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<AlarmRemainderBean>>) callback).onReceiveData(remainders);
        }
    }

    /**
     * Byte 0 is the reminder mode, in a headerless layout.
     */
    private void analysisRemindModel(byte[] payload, List<BleDataCallback<?>> callbacks) {
        ReminderModeBean bean = new ReminderModeBean();
        int model = ByteConvertUtil.Byte2Int(payload[0]);
        bean.setReminderMode(model);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<ReminderModeBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless drink reminder. Bit 0 of byte 0 is on, the interval comes from indices 1 and 2,
     * and the window follows at indices 3 to 6. There are no repeat days in this form.
     */
    private void analysisRemindDrink(byte[] payload, List<BleDataCallback<?>> callbacks) {
        DrinkReminderBean bean = new DrinkReminderBean();
        bean.setOpen(ByteConvertUtil.getBool(payload[0], 0));
        bean.setRemindDuration(ByteConvertUtil.bytes2Int(payload, 1, 2));
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[3]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[6]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<DrinkReminderBean>) callback).onReceiveData(bean);
        }
    }


    /**
     * Byte 0 gives the number of four-byte prayer entries that follow: type, switch bit 0, hour
     * and minute. A count of 2 reads indices 1 to 8, so the payload needs 1 + 4 * count bytes.
     */
    private void analysisPrayerClock(byte[] payload, List<BleDataCallback<?>> callbacks) {
        PrayerClockBean bean = new PrayerClockBean();
        int count = ByteConvertUtil.Byte2Int(payload[0]);
        bean.setCount(count);
        List<PrayerClockBean.PrayerClockData> datas = new ArrayList<>(count);
        // Bounded by the count, not the payload length, so extra trailing bytes are ignored.
        for (int i = 0; i < count; i++) {
            PrayerClockBean.PrayerClockData data = new PrayerClockBean.PrayerClockData();
            data.setClockType(ByteConvertUtil.Byte2Int(payload[i * 4 + 1]));
            data.setSwitch(ByteConvertUtil.getBool(payload[i * 4 + 2], 0));
            data.setHour(ByteConvertUtil.Byte2Int(payload[i * 4 + 3]));
            data.setMinute(ByteConvertUtil.Byte2Int(payload[i * 4 + 4]));
            datas.add(data);
        }
        bean.setList(datas);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<PrayerClockBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless sedentary reminder: bit 0 of byte 0 is on, the interval is at indices 1 and 2,
     * getWeekArray decodes the week byte at 3, and the window is at indices 4 to 7.
     */
    private void analysisRemindSedentary(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SedentaryReminderBean bean = new SedentaryReminderBean();
        bean.setOpen(ByteConvertUtil.getBool(payload[0], 0));
        bean.setRemindDuration(ByteConvertUtil.bytes2Int(payload, 1, 2));
        bean.setRepeatModel(ByteConvertUtil.getWeekArray(payload[3]));
        bean.setStartHour(ByteConvertUtil.Byte2Int(payload[4]));
        bean.setStartMin(ByteConvertUtil.Byte2Int(payload[5]));
        bean.setEndHour(ByteConvertUtil.Byte2Int(payload[6]));
        bean.setEndMin(ByteConvertUtil.Byte2Int(payload[7]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SedentaryReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless screen-on time: byte 0 is the number of seconds.
     */
    private void analysisBrightTime(byte[] payload, List<BleDataCallback<?>> callbacks) {
        BrightScreenTimeBean bean = new BrightScreenTimeBean();
        bean.setTimeSecond(ByteConvertUtil.Byte2Int(payload[0]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightScreenTimeBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * 设置亮屏相关
     */
    private void analysisJLBrightTime(byte[] payload, List<BleDataCallback<?>> callbacks, int state) {
        // Byte 3 is the screen-on time in seconds. The caller passes state 0 for the regular
        // backlight key and 1 for the special one, stored as the advance index.
        BrightScreenTimeBean bean = new BrightScreenTimeBean();
        bean.setTimeSecond(ByteConvertUtil.Byte2Int(payload[3]));
        // The state comes from the dispatcher, not from the payload, so one parser serves both
        // backlight keys.
        bean.setAdvanceIndex(state);

        // A four-byte reply has no duration list, and durationNums stays unset.
        if (payload.length > 4) {
            // A byte of 0xFF at index 5 means there is no duration list. Otherwise every byte from
            // index 4 on is joined with "_", so 5, 10, 15 gives "5_10_15", and a single 5 gives "5".
            if (payload.length == 5 || (payload[5] & 0xFF) != 0xFF) {
                //有时长下标
                ArrayList<String> list = new ArrayList<>();
                for (int i = 4; i < payload.length; i++) {
                    list.add((payload[i] & 0xFF) + "");
                }
                StringJoiner joiner = new StringJoiner("_");
                for (String s : list) {
                    joiner.add(s);
                }
                bean.setDurationNums(joiner.toString());
            }
        }

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BrightScreenTimeBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless battery layout: byte 0 equal to 1 is the low-power flag, byte 1 the power status
     * and byte 2 the level through Int2Byte.
     */
    private void analysisPower(byte[] payload, List<BleDataCallback<?>> callbacks) {
        PowerBean bean = new PowerBean();
        bean.setLowPower(ByteConvertUtil.Byte2Int(payload[0]) == 1);
        bean.setPowerStatus(ByteConvertUtil.Byte2Int(payload[1]));
        bean.setPower(ByteConvertUtil.Int2Byte(payload[2]));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<PowerBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless firmware layout with two length-prefixed UTF-8 strings: the class text and then
     * the device number. For example, bytes 2,'A','B',1,'7' give class "AB" and number "7".
     */
    private void analysisFirmware(byte[] payload, List<BleDataCallback<?>> callbacks) {
        FirmVersionBean bean = new FirmVersionBean();
        try {
            int clazzLength = ByteConvertUtil.Byte2Int(payload[0]);
            byte[] clazzBuffer = new byte[clazzLength];
            System.arraycopy(payload, 1, clazzBuffer, 0, clazzLength);
            bean.setDeviceClazz(ByteConvertUtil.bytes2StringUTF8(clazzBuffer));
            // The second length byte sits right after the first string, at index clazzLength + 1.
            int noLength = ByteConvertUtil.Byte2Int(payload[clazzLength + 1]);
            byte[] noBuffer = new byte[noLength];
            System.arraycopy(payload, clazzLength + 2, noBuffer, 0, noLength);
            bean.setDeviceNo(ByteConvertUtil.bytes2StringUTF8(noBuffer));
        } catch (Exception e) {
            XLogUtils.saveDeviceLog(TAG, "analysisFirmware " + e.getMessage());
            e.printStackTrace();
        }
        // Delivered even if the copies above threw, so a truncated reply gives a bean with only
        // the fields that were read.
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<FirmVersionBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Headerless bind info: byte 0 is the status, byte 1 the type, and every remaining byte is the
     * user id text.
     */
    private void analysisBindInfo(byte[] payload, List<BleDataCallback<?>> callbacks) {
        BindInfoBean bean = new BindInfoBean();
        bean.setBindStatus(ByteConvertUtil.Byte2Int(payload[0]));
        bean.setBindType(ByteConvertUtil.Byte2Int(payload[1]));
        // A two-byte payload gives an empty user id. One byte or less throws on the index reads
        // above.
        byte[] userIdBuffer = new byte[payload.length - 2];
        System.arraycopy(payload, 2, userIdBuffer, 0, userIdBuffer.length);
        bean.setUserId(ByteConvertUtil.bytes2String(userIdBuffer));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BindInfoBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Header-based bind info. Byte 3 is the bind status. When more than 8 bytes are present, the
     * data from index 8 is a set of zero-separated text fields followed by fixed-offset capability
     * flags. Model and class text are found by counting zero bytes, and every later offset is
     * relative to the end of the class field.
     */
    private void analysisJLBindInfo(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLBindInfo");
        BindInfoBean bean = new BindInfoBean();
        // Set first, so even a reply without the extended block delivers the status.
        bean.setBindStatus(ByteConvertUtil.Byte2Int(payload[3]));
        // Indices 4 to 7 are skipped. Everything else is read from the copy starting at index 8.
        if (payload.length > 8) {
            int jl_frame_payload_size = payload.length - 8;
            byte[] buffer = new byte[jl_frame_payload_size];
            System.arraycopy(payload, 8, buffer, 0, jl_frame_payload_size);
            // classEnd gets its value from the second scan loop. The other positions start at 0
            // and are filled in as zeros are counted.
            int zeroCount = 0, modelStart = 0, classStart = 0, classEnd;

            //按0分隔的字段定位设备型号与设备类型
            int i = 0;
            // Counts zero bytes. The model text starts right after the fourth zero and the class
            // text right after the fifth.
            for (; i < buffer.length; i++) {
                if (zeroCount == 0) {
                    byte aa = buffer[i];
                    byte bb = buffer[i + 1];
                }

                if (buffer[i] == 0) {
                    zeroCount++;
                }

                // The modelStart == 0 guard keeps the first position found. Later bytes seen while
                // the count is still 4 do not move it.
                if (zeroCount == 4 && modelStart == 0) {
                    modelStart = i + 1;
                }

                // Stopping here leaves i on the fifth zero, and the class scan continues from i +
                // 1.
                if (zeroCount == 5) {
                    classStart = i + 1;
                    break;
                }
            }

            // Continues from the fifth zero to find the sixth. If there is none, classEnd ends at
            // the buffer length and the class text runs to the end. The fixed-offset reads below
            // then throw, which the dispatcher reports with code 4.
            for (classEnd = i + 1; classEnd < buffer.length; classEnd++) {
                // The zero counter carries on from the first loop, so reaching 6 means the sixth
                // separator, which ends the class text.
                if (buffer[classEnd] == 0) {
                    zeroCount++;
                }
                if (zeroCount == 6) {
                    break;
                }
            }
            // Logs the class and model start positions before the copies.
            Log.e("qob", "startIndex " + classStart + " startIndex2 " + modelStart);
            //设备型号
            byte[] tDevice = new byte[classStart - 1 - modelStart];
            // Worked example: with buffer "a\0b\0c\0d\0M1\0pxi\0…", modelStart is 8 and
            // classStart is 11. The model is the two bytes "M1" and the class is the three
            // bytes "pxi".
            System.arraycopy(buffer, modelStart, tDevice, 0, tDevice.length);
            // Decoded with the platform default charset.
            String tDeviceModel = new String(tDevice);

            //设备类型
            byte[] device = new byte[classEnd - classStart];
            // The class text runs from classStart up to but not including the sixth zero.
            System.arraycopy(buffer, classStart, device, 0, device.length);
            String deviceClazz = new String(device);

            // Only the "pxi" class (case ignored) sets deviceClazz, and it uses the model text.
            // Other classes leave deviceClazz unset.
            if (deviceClazz.equalsIgnoreCase("pxi")) {
                bean.setDeviceClazz(tDeviceModel);
            }
            Log.e("qob", "deviceClazz " + deviceClazz + " tDeviceModel " + tDeviceModel + " device " + device);
            // The address is a 17-character text field, not six raw bytes. It starts five bytes
            // after the class terminator.
            byte[] btMac = new byte[17];
            System.arraycopy(buffer, classEnd + 5, btMac, 0, btMac.length);
            bean.setBtAddress(new String(btMac));

            // From here on, single-byte capability flags are read at fixed distances from
            // classEnd. Offsets +27, +30 and +31 are not read.
            bean.setBatteryNumDisable(buffer[classEnd + 23]);
            bean.setAntiLostEnable(buffer[classEnd + 24]);
            bean.setNewSleepAlgoEnable(buffer[classEnd + 25]);
            bean.setDateFormatEnable(buffer[classEnd + 26]);

            // +28 and +29 follow, skipping +27.
            bean.setTemperatureUnitEnable(buffer[classEnd + 28]);
            bean.setDrinkWaterEnable(buffer[classEnd + 29]);

            // Written as classEnd + 29 plus an extra step, so these read +32 and +33.
            bean.setSpo2DetectSetEnable(buffer[classEnd + 29 + 3]);
            bean.setWashHandsEnable(buffer[classEnd + 29 + 4]);

            // The weather flag is at +52 and the menstrual-cycle flag below at +59.
            bean.setWeather2Enable(buffer[classEnd + 29 + 23]);

            bean.setIsMenstrualCycle(buffer[classEnd + 29 + 30]);

            // Optional trailing flags for newer firmware. Each one is read only if the buffer
            // reaches its index. A buffer that ends at classEnd + 61 sets neither.
            int optionalIndex = classEnd + 61;
            if (buffer.length > optionalIndex) {
                bean.setIsActivityDataStaticTran2(buffer[optionalIndex]);
                optionalIndex += 1;
            }

            // The second optional flag sits one byte after the first and is read only when that
            // byte exists.
            if (buffer.length > optionalIndex) {
                bean.setIsBLESupport_Function_V2(buffer[optionalIndex]);
            }

            // Set unconditionally whenever the extended block was parsed, so any reply longer than
            // 8 bytes marks the device as a health ring.
            bean.setIsHealthRing((byte) 1);
            Log.e("qob", " IsMenstrualCycle " + bean.getIsMenstrualCycle() + " weather2Enable " + bean.getWeather2Enable()
                    + " tJLVaperPower " + bean.getIsVaperPowerData() + " tJLStress " + bean.getIsPressure()
                    + " tJLStep " + bean.getIsStep() + " tActivity_Data_Static_Tran_2 " + bean.getIsActivityDataStaticTran2()
                    + " tMID_BLE_SUPPORT_FUNCTION_V2 " + bean.getIsBLESupport_Function_V2()
                    + " isHealthRing " + bean.getIsHealthRing()
            );
        }
        // With 8 bytes or fewer, callbacks receive a bean holding only the bind status.
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BindInfoBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * 设备支持功能菜单（V2）
     */
    private void analysisDeviceSupportV2(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // Reads the V2 capability table. Bit 0 of each byte from index 3 to 19 is one feature.
        // Bytes 20 to 23 are a little-endian switch mask, bytes 25 and 26 are alarm and
        // sleep-screen support, and later capabilities are at fixed indices up to 93. The finished
        // bean is stored in RingBleDataManager, pushed to RingConnectBleService and then
        // delivered.
        Log.e("qob", "analysisDeviceSupportV2 " + payload.length);

        // Starts at the first data byte. Each ++position below moves one byte, so the seventeen
        // flags cover indices 3 to 19.
        int position = 3;
        SupportMenuBean bean = new SupportMenuBean();
        // Every flag tests only bit 0 of its byte, so the other seven bits of each of these bytes
        // are ignored.
        boolean supportAddress = ByteConvertUtil.getBool(payload[position], 0);
        boolean supportMsg = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportPhoto = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportDnd = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportLED = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportWearHand = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportHid = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportHealthMonitor = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportBt = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportFindPhone = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportReset = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportClose = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportBook = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportHidMusic = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportHidAndroidBook = ByteConvertUtil.getBool(payload[++position], 0);

        // Indices 18 and 19: child-app switch support and push-message switch support.
        boolean supportGameSwitch = ByteConvertUtil.getBool(payload[++position], 0);
        boolean supportPushMsgEnableSwitch = ByteConvertUtil.getBool(payload[++position], 0);

        // The push-message mask is four bytes, indices 20 to 23.
        byte[] longData = new byte[4];
        // The pre-increment moves position to 20 before the copy.
        System.arraycopy(payload, ++position, longData, 0, longData.length);
        long pushMsgSwitchData = 0;
        try {
            // Read as little-endian, so bytes 0x01 0x00 0x00 0x00 give 1.
            pushMsgSwitchData = ByteConvertUtil.bytes2longLittleEndian(longData);
        } catch (Exception e) {
            // Rewrapping as an unchecked exception lets it leave this method. The dispatcher's
            // catch then turns it into onFail code 4, and the menu bean is never stored.
            throw new RuntimeException(e);
        }

        // Moves position to 23, the last mask byte. The next ++position reaches index 24.
        position += longData.length;

        //闹钟
        boolean supportAlarm = ByteConvertUtil.getBool(payload[++position], 0);
        //睡眠亮屏时间
        boolean supportSleepTimeParam = ByteConvertUtil.getBool(payload[++position], 0);

        //闹钟
        bean.setAlarm(supportAlarm);
        //消息
        bean.setMsgNotification(supportMsg);
        //电话本
        bean.setAddressBook(supportAddress);
        //拍照
        bean.setTakePhoto(supportPhoto);
        //DND
        bean.setDND(supportDnd);
        //亮度配置
        bean.setLEDLight(supportLED);
        //佩戴方向
        bean.setWearDir(supportWearHand);
        //视频模式
        bean.setVideoHid(supportHid);
        //健康监测
        bean.setHealthMontior(supportHealthMonitor);
        //设备名称
        bean.setSetBTName(supportBt);
        //查找设备
        bean.setFindDevice(supportFindPhone);
        //恢复出厂设置
        bean.setRecovery(supportReset);
        //关机
        bean.setPowerOff(supportClose);
        //视频电子书
        bean.setVideoHidBook(supportBook);
        //视频音乐
        bean.setVideoHidMusic(supportHidMusic);
        //安卓端视频拓展相关指令
        bean.setVideoHidAndroidBook(supportHidAndroidBook);
        bean.setChildAppSwitch(supportGameSwitch);
        bean.setPushMsgEnableSwitch(supportPushMsgEnableSwitch);
        // The raw 32-bit mask is stored as is, for receivers to test individual switch bits.
        bean.setPushMsgSwitchValue(pushMsgSwitchData);

        //是否支持新运动模式
        boolean isSupportNewSportMode = ByteConvertUtil.getBool(payload[29], 0);
        // The fixed indices start here. Index 29 is new-sport support, and indices 27, 28 and 30
        // are not read.
        bean.setNewSport(isSupportNewSportMode);

        //亮屏配置
        bean.setBrightScreenTime(false);
        // Sleep-screen support comes from index 26 via the sequential reads above.
        bean.setBrightScreenSleepTime(supportSleepTimeParam);


        //定时提醒
        boolean supportClock = ByteConvertUtil.getBool(payload[31], 0);
        // The timed-reminder capability is at index 31.
        bean.setRememberSwitch(supportClock);

        //是否支持心率预警 血氧预警 抬腕亮屏 震动配置
        boolean supportHrRemindTip = ByteConvertUtil.getBool(payload[32], 0);
        // Index 32 carries two capabilities: bit 0 for the heart-rate alert and bit 1 for the
        // blood-oxygen alert.
        boolean supportLostRemindTip = ByteConvertUtil.getBool(payload[32], 1);
        boolean supportUpToBrightScreen = ByteConvertUtil.getBool(payload[33], 0);
        boolean supportVibrater = ByteConvertUtil.getBool(payload[34], 0);
        //是否支持穆斯林时间展示模式
        boolean supportMuslimTimeDisplayMode = ByteConvertUtil.getBool(payload[36], 0);

        //传感器原始数据
        boolean supportSensorRawPPG = ByteConvertUtil.getBool(payload[35], 0);
        // Index 35 packs four raw-sensor capabilities in bits 0 to 3: PPG, acceleration, red PPG
        // and infrared. They match the sample types 1 to 4 decoded by analysisJLSensorRawData.
        boolean supportSensorRawACC = ByteConvertUtil.getBool(payload[35], 1);
        boolean supportSensorRawPPGRed = ByteConvertUtil.getBool(payload[35], 2);
        boolean supportSensorRawIR = ByteConvertUtil.getBool(payload[35], 3);

        // Indices 37 to 82 are not read. The table therefore needs at least 94 bytes, or the reads
        // below throw and the dispatcher reports code 4.
        bean.setSupportHrReminder(supportHrRemindTip);
        bean.setSupportBoReminder(supportLostRemindTip);
        bean.setRaiseBrightScreen(supportUpToBrightScreen);
        bean.setSupportMotoVibrationLevel(supportVibrater);
        bean.setSupportMuslimTimeDisplayMode(supportMuslimTimeDisplayMode);
        bean.setSupportSensorRawPPG(supportSensorRawPPG);
        bean.setSupportSensorRawACC(supportSensorRawACC);
        bean.setSupportSensorRawPPGRed(supportSensorRawPPGRed);
        bean.setSupportSensorRawIR(supportSensorRawIR);

        //这里是健康数据相关
        boolean isSupportHealthDataSwitch = ByteConvertUtil.getBool(payload[83], 0);
        // Per-type health data flags at indices 84 to 87 and 89 to 93. Index 88 is not read.
        boolean isSupportStepSwitch = ByteConvertUtil.getBool(payload[84], 0);
        boolean isSupportHrSwitch = ByteConvertUtil.getBool(payload[85], 0);
        boolean isSupportBloodPressSwitch = ByteConvertUtil.getBool(payload[86], 0);
        boolean isSupportSleepSwitch = ByteConvertUtil.getBool(payload[87], 0);
        boolean isSupportBloodOxySwitch = ByteConvertUtil.getBool(payload[89], 0);
        boolean isSupportHrvSwitch = ByteConvertUtil.getBool(payload[90], 0);
        boolean isSupportPressureSwitch = ByteConvertUtil.getBool(payload[91], 0);
        boolean isSupportBloodSugarSwitch = ByteConvertUtil.getBool(payload[92], 0);
        boolean isSupportMuslimCountSwitch = ByteConvertUtil.getBool(payload[93], 0);
        // The master health-data flag at index 83 is stored whatever its value.
        bean.setFunc2HealthAllSwitch(isSupportHealthDataSwitch);
        // The per-type flags are copied only when the master flag is set. Otherwise they keep the
        // bean's initial values, whatever the device reported.
        if (isSupportHealthDataSwitch) {
            bean.setStep(isSupportStepSwitch);
            bean.setHr(isSupportHrSwitch);
            bean.setBloodPress(isSupportBloodPressSwitch);
            bean.setSleep(isSupportSleepSwitch);
            bean.setBloodOxy(isSupportBloodOxySwitch);
            bean.setHrv(isSupportHrvSwitch);
            bean.setPressure(isSupportPressureSwitch);
            bean.setBloodSugar(isSupportBloodSugarSwitch);
            bean.setMuslimCountData(isSupportMuslimCountSwitch);
        }

        // The bean is shared with RingBleDataManager and the connection service before callbacks
        // run, and only after every read above succeeded. A truncated table leaves the previously
        // stored menu in place.
        RingBleDataManager.INSTANCE.setSupportMenuBean(bean);
        // Reached only when the whole table parsed, so the service never sees a partly built menu.
        RingConnectBleService.INSTANCE.updateFunctionMenu(bean);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SupportMenuBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Header-based find-phone reply: byte 3 as an int.
     */
    private void analysisJLFindPhone(byte[] payload, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(ByteConvertUtil.Byte2Int(payload[3]));
        }
    }

    /**
     * Headerless sync summary. The total count comes from indices 0 and 1, the eight data-type
     * flags are bits 0 to 7 of byte 2, and the sport flag is bit 0 of byte 3.
     */
    private void analysisSyncData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        HealthSyncBean bean = new HealthSyncBean();
        // The count spans indices 0 and 1 through bytes2Int.
        bean.setTotalDataCount(ByteConvertUtil.bytes2Int(payload, 0, 1));
        bean.setHasStepData(ByteConvertUtil.getBool(payload[2], 0));
        bean.setHasSleepData(ByteConvertUtil.getBool(payload[2], 1));
        bean.setHasHrData(ByteConvertUtil.getBool(payload[2], 2));
        bean.setHasBloodPressData(ByteConvertUtil.getBool(payload[2], 3));
        bean.setHasBloodOxyData(ByteConvertUtil.getBool(payload[2], 4));
        bean.setHasBodyTempData(ByteConvertUtil.getBool(payload[2], 5));
        bean.setHasBreatheData(ByteConvertUtil.getBool(payload[2], 6));
        bean.setHasEcgData(ByteConvertUtil.getBool(payload[2], 7));

        bean.setHasSportData(ByteConvertUtil.getBool(payload[3], 0));
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<HealthSyncBean>) callback).onReceiveData(bean);
        }

    }

    /**
     * Today's activity. The day time is at indices 3 to 6 (index 7 is not read), followed by total
     * steps at 8 to 10, calories at 11 to 14 and distance at 15 to 18. Hourly 16-byte records
     * start at index 19. The result is a list holding the day bean, or an empty list when there
     * are no hourly records.
     */
    private void analysisJL2SyncTodayStep(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<StepSyncBean> datas = new ArrayList<>(1);
        StepSyncBean bean = new StepSyncBean();

        byte[] time = new byte[4];
        // The four-byte buffer is reused for each hourly record below.
        System.arraycopy(payload, 3, time, 0, time.length);
        try {
            // Device seconds plus the UTC_TO_YEAR2000_S base, minus the offset in seconds. The
            // same conversion is used by every JL sync parser.
            long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
            timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
            bean.setTime(timestamp);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The arguments are the first and last index, so steps use three bytes.
        bean.setTotalSteps(ByteConvertUtil.bytes2Int(payload, 8, 10));
        // Integer division drops the remainder: 1234 becomes 123 and 25000 / 10000 becomes 2. The
        // stored totals are therefore truncated.
        bean.setTotalCalorie(ByteConvertUtil.bytes2Int(payload, 11, 14) / 10);
        bean.setTotalDistance(ByteConvertUtil.bytes2Int(payload, 15, 18) / 10000);

        List<StepItemBean> items = new ArrayList<>(1);
        // Each hourly record is 16 bytes: time at i to i+3, an unread byte at i+4, steps at i+5 to
        // i+7, calories at i+8 to i+11 and distance at i+12 to i+15.
        for (int i = 19; i < payload.length; ) {
            StepItemBean item = new StepItemBean();
            // Overwrites the buffer with the record's own time.
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                String xTimePoint = DateUtils.INSTANCE.long2HH(timestamp * 1000);
                // The record index is the hour of day parsed from long2HH, so a record at 14:xx
                // becomes index 14. If parsing fails, the index is left unset and the record is
                // still added.
                item.setIndex(Integer.parseInt(xTimePoint));

            } catch (Exception e) {
                e.printStackTrace();
            }
            // Per-record values are truncated by the same /10 and /10000 as the day totals.
            item.setSteps(ByteConvertUtil.bytes2Int(payload, i + 5, i + 7));
            item.setCalorie(ByteConvertUtil.bytes2Int(payload, i + 8, i + 11) / 10);
            item.setDistance(ByteConvertUtil.bytes2Int(payload, i + 12, i + 15) / 10000);
            i += 16;
            items.add(item);
        }
        bean.setItemCount(items.size());
        bean.setItems(items);
        // The day bean is added only if it has hourly records, so a reply with totals but no hours
        // delivers an empty list and the totals are lost.
        if (items.size() > 0) {
            datas.add(bean);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<StepSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * History steps, one JLStepSyncBean per 16-byte record from index 3. Each has time, date and
     * hour plus steps, calories /10 and distance /10000, the same field offsets as the hourly
     * records in analysisJL2SyncTodayStep. The beans are not grouped.
     */
    private void analysisJLSyncStep(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<JLStepSyncBean> datas = new ArrayList<>();
        // A data part that is not a multiple of 16 bytes throws on the final partial record.
        for (int i = 3; i < payload.length; ) {
            JLStepSyncBean bean = new JLStepSyncBean();

            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                bean.setTime(timestamp);
                bean.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                bean.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Steps cover i+5 to i+7. Byte i+4 is skipped, as in the today parser.
            bean.setSteps(ByteConvertUtil.bytes2Int(payload, i + 5, i + 7));
            bean.setCalorie(ByteConvertUtil.bytes2Int(payload, i + 8, i + 11) / 10);
            bean.setDistance(ByteConvertUtil.bytes2Int(payload, i + 12, i + 15) / 10000);
            i += 16;

            datas.add(bean);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<JLStepSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Seven-byte sleep records from index 3: a four-byte time, a sleep model byte and two bytes
     * that are not read. One bean per record, delivered as a flat list.
     */
    private void analysisJLSyncSleep(byte[] payload, List<BleDataCallback<?>> callbacks) {
        List<JLSleepSyncBean> datas = new ArrayList<>(1);

        for (int i = 3; i < payload.length; ) {
            JLSleepSyncBean bean = new JLSleepSyncBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                bean.setTime(timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Stored as the raw signed byte, not through Byte2Int.
            bean.setSleepModel(payload[i + 4]);

            // Written as 1 + 4 + 1 + 1, which is a seven-byte stride.
            i += 1 + 4 + 1 + 1;
            datas.add(bean);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<JLSleepSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Fixed 128-byte sport records from index 3. Each gives start and end times, duration,
     * altitude, pressure, cadence, mode, steps, distance, calories, speed, pace, three heart
     * rates, view type and cadence and pace extremes. All records go in one SportSyncBean.
     */
    private void analysisJLSportResult(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SportSyncBean bean = new SportSyncBean();
        List<SportResultBean> items = new ArrayList<>();
        if (payload.length > 3) {
            // Integer division keeps whole records only, so 3 + 300 bytes gives two records and
            // the last 44 bytes are ignored.
            int max = (payload.length - 3) / 128;
            for (int i = 0; i < max; i++) {
                SportResultBean item = new SportResultBean();
                // Each record has its own try. A failing read adds that record with whatever
                // fields were already set, and the loop goes on.
                try {
                    byte[] timeBuffer = new byte[4];
                    // Every offset inside a record is i * 128 plus a fixed position counted from
                    // the start of the payload.
                    System.arraycopy(payload, (i * 128 + 3), timeBuffer, 0, timeBuffer.length);
                    //开始时间
                    long time = ByteConvertUtil.bytes2long(timeBuffer) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    time -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setStartTime(time);

                    System.arraycopy(payload, (i * 128 + 7), timeBuffer, 0, timeBuffer.length);
                    //结束时间
                    time = ByteConvertUtil.bytes2long(timeBuffer) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    time -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setEndTime(time);
                    byte[] other = new byte[2];
                    //运动时长
                    System.arraycopy(payload, (i * 128 + 11), other, 0, other.length);
                    item.setExerciseTime(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (i * 128 + 13), other, 0, other.length);
                    //海拔
                    item.setHeight(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (i * 128 + 15), other, 0, other.length);
                    item.setBarometricPressure(ByteConvertUtil.bytesToInt(other));
                    //步频
                    item.setCadence(ByteConvertUtil.Byte2Int(payload[i * 128 + 17]));
                    item.setWorkModel(ByteConvertUtil.Byte2Int(payload[i * 128 + 18]));
                    //步数
                    byte[] valueBytes = new byte[4];
                    System.arraycopy(payload, (i * 128 + 19), valueBytes, 0, valueBytes.length);
                    long step = ByteConvertUtil.bytes2long(valueBytes);
                    item.setStep(step);
                    //距离
                    System.arraycopy(payload, (i * 128 + 23), valueBytes, 0, valueBytes.length);
                    long distance = ByteConvertUtil.bytes2long(valueBytes);
                    item.setDistance(distance);
                    //卡路里
                    System.arraycopy(payload, (i * 128 + 27), valueBytes, 0, valueBytes.length);
                    long calorie = ByteConvertUtil.bytes2long(valueBytes);
                    item.setCalorie(calorie);
                    System.arraycopy(payload, (i * 128 + 31), valueBytes, 0, valueBytes.length);
                    item.setSpeed(ByteConvertUtil.bytesToInt(valueBytes));
                    System.arraycopy(payload, (i * 128 + 35), valueBytes, 0, valueBytes.length);
                    item.setPace(ByteConvertUtil.bytesToInt(valueBytes));
                    item.setAverageHr(ByteConvertUtil.Byte2Int(payload[i * 128 + 39]));
                    item.setMaxHr(ByteConvertUtil.Byte2Int(payload[i * 128 + 40]));
                    item.setMinHr(ByteConvertUtil.Byte2Int(payload[i * 128 + 41]));
                    item.setViewType(ByteConvertUtil.Byte2Int(payload[i * 128 + 42]));
                    Log.e("qob", "ViewType " + item.getViewType());
                    System.arraycopy(payload, (i * 128 + 43), other, 0, other.length);
                    item.setMaxCadence(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (i * 128 + 45), other, 0, other.length);
                    item.setMinCadence(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (i * 128 + 47), valueBytes, 0, valueBytes.length);
                    item.setMaxPace(ByteConvertUtil.bytesToInt(valueBytes));
                    System.arraycopy(payload, (i * 128 + 51), valueBytes, 0, valueBytes.length);
                    item.setMinPace(ByteConvertUtil.bytesToInt(valueBytes));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Added even after a caught exception, so the list length always equals the
                // whole-record count.
                items.add(item);
            }
        }
        bean.setResultItems(items);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<SportSyncBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Single-record sport parser. If indices 3 to 6 read as 0xFFFFFFFF, the payload is a
     * comma-separated list of heart rates from index 7. Otherwise one record is read at fixed
     * offsets, ending with the heart-rate count at 55 and 56. A payload of 3 bytes or less gets
     * onFail 201.
     */
    private void analysisJLSport3Resultold(byte[] payload, List<BleDataCallback<?>> callbacks) {
        SportResultBean item = null;
        if (payload.length > 3) {
            // The argument pair names the first and last index of the four-byte marker.
            int marker = ByteConvertUtil.bytes2UnsignedInt(payload, 3, 6);
            // 0xFFFFFFFF as an int literal is -1, so the test matches an all-ones field whatever
            // the sign of the returned value.
            if (marker == 0xFFFFFFFF) {
                //运动中的心率数据
                StringBuilder stringBuilder = new StringBuilder("");
                // Every byte after the marker becomes one reading. For example, 70, 72, 75 gives
                // "70,72,75" after the trailing comma is removed.
                for (int indexArr = 7; indexArr < payload.length; ++indexArr) {
                    stringBuilder.append(String.valueOf(ByteConvertUtil.Byte2Int(payload[indexArr])) + ",");
                }
                String string = stringBuilder.toString();
                // Trimming only happens when text exists. A marker with no following bytes leaves
                // an empty string.
                if (!ParserUtils.isEmpty(string)) {
                    string = string.substring(0, string.length() - 1);
                }
                item = new SportResultBean();
                item.setNewSportHrs(string);
            } else {
                // Fixed-offset record starting at index 3, the same positions as the first record
                // in analysisJLSportResult plus the heart-rate count at 55 and 56.
                item = new SportResultBean();

                try {
                    byte[] timeBuffer = new byte[4];
                    System.arraycopy(payload, (3), timeBuffer, 0, timeBuffer.length);
                    //开始时间
                    long time = ByteConvertUtil.bytes2long(timeBuffer) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    time -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setStartTime(time);

                    System.arraycopy(payload, (7), timeBuffer, 0, timeBuffer.length);
                    //结束时间
                    time = ByteConvertUtil.bytes2long(timeBuffer) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    time -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setEndTime(time);
                    byte[] other = new byte[2];
                    //运动时长
                    System.arraycopy(payload, (11), other, 0, other.length);
                    item.setExerciseTime(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (13), other, 0, other.length);
                    //海拔
                    item.setHeight(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (15), other, 0, other.length);
                    item.setBarometricPressure(ByteConvertUtil.bytesToInt(other));
                    //步频
                    item.setCadence(ByteConvertUtil.Byte2Int(payload[17]));
                    item.setWorkModel(ByteConvertUtil.Byte2Int(payload[18]));
                    //步数
                    byte[] valueBytes = new byte[4];
                    System.arraycopy(payload, (19), valueBytes, 0, valueBytes.length);
                    long step = ByteConvertUtil.bytes2long(valueBytes);
                    item.setStep(step);
                    //距离
                    System.arraycopy(payload, (23), valueBytes, 0, valueBytes.length);
                    long distance = ByteConvertUtil.bytes2long(valueBytes);
                    item.setDistance(distance);
                    //卡路里
                    System.arraycopy(payload, (27), valueBytes, 0, valueBytes.length);
                    long calorie = ByteConvertUtil.bytes2long(valueBytes);
                    item.setCalorie(calorie);
                    System.arraycopy(payload, (31), valueBytes, 0, valueBytes.length);
                    item.setSpeed(ByteConvertUtil.bytesToInt(valueBytes));
                    System.arraycopy(payload, (35), valueBytes, 0, valueBytes.length);
                    item.setPace(ByteConvertUtil.bytesToInt(valueBytes));
                    item.setAverageHr(ByteConvertUtil.Byte2Int(payload[39]));
                    item.setMaxHr(ByteConvertUtil.Byte2Int(payload[40]));
                    item.setMinHr(ByteConvertUtil.Byte2Int(payload[41]));
                    item.setViewType(ByteConvertUtil.Byte2Int(payload[42]));
                    System.arraycopy(payload, (43), other, 0, other.length);
                    item.setMaxCadence(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (45), other, 0, other.length);
                    item.setMinCadence(ByteConvertUtil.bytesToInt(other));
                    System.arraycopy(payload, (47), valueBytes, 0, valueBytes.length);
                    item.setMaxPace(ByteConvertUtil.bytesToInt(valueBytes));
                    System.arraycopy(payload, (51), valueBytes, 0, valueBytes.length);
                    item.setMinPace(ByteConvertUtil.bytesToInt(valueBytes));
                    // The heart-rate count is the last field, read from indices 55 and 56.
                    System.arraycopy(payload, (55), other, 0, other.length);
                    //最后是心率集合数量
                    item.setHrCount(ByteConvertUtil.bytesToInt(other));
                    Log.e("qob", "历史心率数量: " + item.getHrCount());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }
        // item is non-null whenever the payload is longer than 3 bytes, even when the record read
        // was cut short by an exception.
        if (item != null) {
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<SportResultBean>) callback).onReceiveData(item);
            }
        } else {
            // Only reached for payloads of 3 bytes or less.
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_WORKOUT3.getCode(), 201);
            }
        }
    }

    /**
     * 运动数据，每条记录后可跟随心率或公里配速数据
     */

    private void analysisJLSport3Result(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // Needs at least 10 bytes to try parsing. Shorter or null payloads go to the else branch
        // and onFail 201.
        if (payload != null && payload.length >= 10) {
            // The base is computed once, before any record: the UTC_TO_YEAR2000_S seconds minus
            // the offset in seconds. Every start and end time then adds it to the device's
            // four-byte count.
            long dayTimestamp = DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
            dayTimestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
            List<SportResultBean> items = new ArrayList<>();
            try {
                byte[] timeBuffer = new byte[4];
                byte[] other = new byte[2];
                // Records are read one after another from index 3. Each is 58 bytes, and marker
                // blocks may follow it, so i moves by a variable amount.
                for (int i = 3; i < payload.length; ) {
                    // A new record starts only when at least 40 bytes remain from i. Otherwise the
                    // loop ends and the records read so far are delivered.
                    if ((i + 40) > payload.length) {
                        break;
                    }
                    SportResultBean item = new SportResultBean();
                    System.arraycopy(payload, i, timeBuffer, 0, timeBuffer.length);
                    // Start time is the four bytes at i plus the shared base. End time is at i+4.
                    item.setStartTime(ByteConvertUtil.bytes2long(timeBuffer) + dayTimestamp);

                    System.arraycopy(payload, i + 4, timeBuffer, 0, timeBuffer.length);
                    item.setEndTime(ByteConvertUtil.bytes2long(timeBuffer) + dayTimestamp);

                    System.arraycopy(payload, i + 8, other, 0, other.length);
                    item.setExerciseTime(ByteConvertUtil.bytesToInt(other));

                    //海拔
                    System.arraycopy(payload, i + 10, other, 0, other.length);
                    item.setHeight(ByteConvertUtil.bytesToInt(other));

                    //气压
                    System.arraycopy(payload, i + 12, other, 0, other.length);
                    item.setBarometricPressure(ByteConvertUtil.bytesToInt(other));

                    //步频
                    item.setCadence(ByteConvertUtil.Byte2Int(payload[i + 14]));

                    //运动模式
                    item.setWorkModel(ByteConvertUtil.Byte2Int(payload[i + 15]));

                    //步数
                    System.arraycopy(payload, i + 16, timeBuffer, 0, timeBuffer.length);
                    item.setStep(ByteConvertUtil.bytes2long(timeBuffer));

                    //距离
                    System.arraycopy(payload, i + 20, timeBuffer, 0, timeBuffer.length);
                    item.setDistance(ByteConvertUtil.bytes2long(timeBuffer));

                    //卡路里
                    System.arraycopy(payload, i + 24, timeBuffer, 0, timeBuffer.length);
                    item.setCalorie(ByteConvertUtil.bytes2long(timeBuffer));

                    //速度
                    System.arraycopy(payload, i + 28, timeBuffer, 0, timeBuffer.length);
                    // Speed, pace and the pace extremes are read through bytesToUnsignedInt, which
                    // the older parsers above do not use.
                    item.setSpeed(ByteConvertUtil.bytesToUnsignedInt(timeBuffer));

                    //配速
                    System.arraycopy(payload, i + 32, timeBuffer, 0, timeBuffer.length);
                    item.setPace(ByteConvertUtil.bytesToUnsignedInt(timeBuffer));

                    //平均心率
                    item.setAverageHr(ByteConvertUtil.Byte2Int(payload[i + 36]));
                    //最大心率
                    item.setMaxHr(ByteConvertUtil.Byte2Int(payload[i + 37]));
                    //最小心率
                    item.setMinHr(ByteConvertUtil.Byte2Int(payload[i + 38]));
                    item.setViewType(ByteConvertUtil.Byte2Int(payload[i + 39]));

                    //最大步频
                    System.arraycopy(payload, i + 40, other, 0, other.length);
                    item.setMaxCadence(ByteConvertUtil.bytesToInt(other));

                    //最小步频
                    System.arraycopy(payload, i + 42, other, 0, other.length);
                    item.setMinCadence(ByteConvertUtil.bytesToInt(other));

                    //最大配速
                    System.arraycopy(payload, i + 44, timeBuffer, 0, timeBuffer.length);
                    item.setMaxPace(ByteConvertUtil.bytesToUnsignedInt(timeBuffer));

                    //最小配速
                    System.arraycopy(payload, i + 48, timeBuffer, 0, timeBuffer.length);
                    item.setMinPace(ByteConvertUtil.bytesToUnsignedInt(timeBuffer));

                    //跟随的心率集合数量
                    System.arraycopy(payload, i + 56, other, 0, other.length);
                    // The heart-rate count at i+56 and i+57 decides how many bytes a following
                    // 0xFFFFFFFF block holds. Bytes i+52 to i+55 are not read.
                    int newSportHrCount = ByteConvertUtil.bytesToInt(other);
                    item.setHrCount(newSportHrCount);
                    // Moves past the 58-byte fixed part to where an optional marker may start.
                    i += 58;

                    //记录后可跟随标记块：0xFFFFFFFF 为心率数据，0xFFFFFFEE 为公里配速
                    while (true) {
                        // Integer.BYTES is 4, the marker width. next points just past the marker.
                        int next = i + Integer.BYTES;
                        if (next > payload.length) {
                            break;
                        }
                        System.arraycopy(payload, i, timeBuffer, 0, timeBuffer.length);
                        // The four bytes at i are read as a marker. If they are neither marker
                        // value, the loop exits with i unchanged, and the outer loop reads them as
                        // the start of the next record.
                        int marker = ByteConvertUtil.bytesToUnsignedInt(timeBuffer);
                        Log.e("qob", String.format("marker %X", marker));
                        // A heart-rate block: the next hrCount bytes are the readings of the
                        // record just parsed.
                        if (marker == 0xFFFFFFFF) {
                            // The block is read only when the count is positive and all its bytes
                            // are present. For example, a count of 3 followed by 72, 80, 91 gives
                            // "72,80,91".
                            if (newSportHrCount > 0 && (next + newSportHrCount) <= payload.length) {
                                final StringBuilder newSportHrStringBuilder = new StringBuilder(newSportHrCount * 3);
                                for (int index = 0; index < newSportHrCount; index++) {
                                    newSportHrStringBuilder.append(ByteConvertUtil.Byte2Int(payload[next++]))
                                            .append(',');
                                }

                                // Removes the comma after the last reading. The count is at least
                                // 1 here, so there is always one to remove.
                                newSportHrStringBuilder.deleteCharAt(newSportHrStringBuilder.length() - 1);

                                item.setNewSportHrs(newSportHrStringBuilder.toString());
                                Log.e("qob", "setNewSportHrs " + newSportHrStringBuilder.toString());
                            }
                        } else if (marker == 0xFFFFFFEE) {
                            // A pace-per-kilometre block. Every remaining two-byte value to the
                            // end of the payload belongs to it, so nothing after this block is
                            // parsed as another record.
                            StringBuilder tStringBuilder = new StringBuilder();

                            // Reads unsigned 16-bit values with bytesLE2Int16 masked by 0xFFFF, so
                            // values from 0 to 65535 survive. Bytes 0x2C 0x01 0x40 0x01 give
                            // "300,320".
                            while ((next + Short.BYTES) <= payload.length) {
                                int value = ByteConvertUtil.bytesLE2Int16(payload, next) & 0xFFFF;
                                if (tStringBuilder.length() > 0) {
                                    tStringBuilder.append(',');
                                }
                                tStringBuilder.append(value);
                                next += Short.BYTES;
                            }

                            // Set only when at least one value was read, so an empty block leaves
                            // the list unset.
                            if (tStringBuilder.length() > 0) {
                                item.setPacePerKmList(tStringBuilder.toString());
                                Log.e("qob", "setPacePerKmList " + tStringBuilder.toString());
                            }
                        } else {
                            // An unknown marker ends the marker scan for this record.
                            break;
                        }
                        // Moves i past the handled block, so a second marker after the first is
                        // checked on the next pass.
                        i = next;
                    }

                    // The record is added after its marker blocks, so its heart-rate and pace text
                    // are already attached.
                    items.add(item);
                }

                // All records are delivered together once the loop finishes. An exception anywhere
                // skips this and reports failure instead, so there is no partial list.
                for (BleDataCallback<?> callback : callbacks) {
                    ((BleDataCallback<List<SportResultBean>>) callback).onReceiveData(items);
                }
            } catch (Exception e) {
                e.printStackTrace();
                // Any exception, such as reading past the end of a short record, makes every
                // callback get onFail 201 and no data.
                for (BleDataCallback<?> callback : callbacks) {
                    ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_WORKOUT3.getCode(), 201);
                }
            }
        } else {
            // Payloads of fewer than 10 bytes fail the same way as a parse exception.
            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<?>) callback).onFail(BleKey.BLE_KEY_WORKOUT3.getCode(), 201);
            }
        }
    }

    /**
     * Live workout push, used for both the workout enter/exit key and the app workout-data key. A
     * header-only payload is only logged. Otherwise time, steps, distance and calories are
     * four-byte fields from index 3 to 18, and the heart rate is byte 19.
     */
    private void analysisJLSportPushData(byte[] payload, List<BleDataCallback<?>> callbacks) {
        // With 3 bytes or less, no callback is notified. The log prints the three header bytes.
        if (payload.length <= 3) {
            XLogUtils.saveDeviceLog(TAG, "analysisJLSportPushData" +
                    "设置指令收到应答 --> CMD = ", payload[0]
                    , ", Key = ", payload[1]
                    , ", Key flag = ", payload[2]);
        } else {
            Log.e("qob", "analysisJLSportPushData");

            SportDataPushBean bean = new SportDataPushBean();
            // The argument pairs are first and last indices, so each field takes four bytes and
            // the payload needs at least 20 bytes.
            bean.settActivityTime(ByteConvertUtil.bytes2Int(payload, 3, 6));
            //步数
            int step = ByteConvertUtil.bytes2Int(payload, 7, 10);
            bean.settActivitySteps(step);

            int distance = ByteConvertUtil.bytes2Int(payload, 11, 14);
            bean.settActivityDistance(distance);

            int calorie = ByteConvertUtil.bytes2Int(payload, 15, 18);
            bean.settActivityCalorie(calorie);

            bean.settActivityHr(ByteConvertUtil.Byte2Int(payload[19]));


            for (BleDataCallback<?> callback : callbacks) {
                ((BleDataCallback<SportDataPushBean>) callback).onReceiveData(bean);
            }
        }


    }

    /**
     * Six-byte heart-rate records from index 3: a four-byte time, the rate at offset 4 and one
     * unread byte. Only positive readings are kept, and they are grouped per day into
     * HeartRateSyncBean entries.
     */
    private void analysisJLSyncHr(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<HeartRateSyncBean> datas = new ArrayList<>(1);
        List<HeartRateItemBean> items = new ArrayList<>(1);
        // A data part that is not a multiple of 6 throws on the final partial record.
        for (int i = 3; i < payload.length; ) {
            HeartRateItemBean item = new HeartRateItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Byte2Int is applied before the > 0 test below.
            item.setHr(ByteConvertUtil.Byte2Int(payload[i + 4]));
            i += 6;
            // Readings of 0 are dropped, so a day with only zero readings produces no entry at
            // all.
            if (item.getHr() > 0) {
                items.add(item);
            }
        }
        // With no kept readings, callbacks get an empty list rather than nothing.
        if (items.size() > 0) {
            Map<String, List<HeartRateItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();
            HeartRateSyncBean data;
            List<HeartRateItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new HeartRateSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<HeartRateSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Stress history with the same six-byte layout and per-day grouping as heart rate. Readings of
     * 0 are also dropped.
     */
    private void analysisJLSyncPressure(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<PressureSyncBean> datas = new ArrayList<>(1);
        List<PressureItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            PressureItemBean item = new PressureItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                Log.e("qob", "analysisJLSyncPressure " + ByteConvertUtil.bytes2long(time) + " getTimestamp " + timestamp + " getJLUTCTimeOffset " + DateUtils.INSTANCE.getJLUTCTimeOffset());
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The stress value is a single byte at offset 4 of the record.
            item.setPressure(ByteConvertUtil.Byte2Int(payload[i + 4]));
            i += 6;
            // Filtering happens after the index has advanced, so a dropped record still uses its
            // six bytes.
            if (item.getPressure() > 0) {
                items.add(item);
            }
        }
        if (items.size() > 0) {
            Map<String, List<PressureItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();
            PressureSyncBean data;
            List<PressureItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new PressureSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<PressureSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * HRV history: six-byte records grouped per day. Unlike heart rate and stress, zero values are
     * kept.
     */
    private void analysisJLSyncHrv(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<HrvSyncBean> datas = new ArrayList<>(1);
        List<HrvItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            HrvItemBean item = new HrvItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The HRV value is one byte at offset 4. The sixth byte is not read.
            item.setHrv(ByteConvertUtil.Byte2Int(payload[i + 4]));
            i += 6;
            items.add(item);
        }
        if (items.size() > 0) {
            Map<String, List<HrvItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();
            HrvSyncBean data;
            List<HrvItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new HrvSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            // Logs each callback and the matched count before delivery.
            XLogUtils.saveDeviceLog(TAG, "analysisJLSyncHrv " + callback.toString() + " size " + callbacks.size());
            ((BleDataCallback<List<HrvSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Blood-sugar history: six-byte records whose value spans offsets 4 and 5, grouped per day
     * like the other sync parsers.
     */
    private void analysisJLSyncBloodSugar(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLSyncBloodSugar " + payload.length);

        List<BloodSugarSyncBean> datas = new ArrayList<>(1);
        List<BloodSugarItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            BloodSugarItemBean item = new BloodSugarItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The value is in tenths, so a raw 123 becomes 12.3. The float division keeps the
            // decimal.
            item.setSugar((float) ByteConvertUtil.bytes2Int(payload, i + 4, i + 5) / 10f);
            i += 6;
            items.add(item);
        }
        if (items.size() > 0) {
            Map<String, List<BloodSugarItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();

            BloodSugarSyncBean data;
            List<BloodSugarItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new BloodSugarSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<BloodSugarSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Eight-byte count records from index 3: a four-byte time and a four-byte count. Records for
     * the same date and hour are merged so that the later one wins. Each day's total is the count
     * of its last kept record, not a sum.
     */
    private void analysisJLSyncMuslimCount(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<MuslimCountSyncBean> datas = new ArrayList<>(1);
        // The map keeps first-insertion order. A later record with the same key replaces the value
        // but keeps its original position.
        Map<String, MuslimCountItemBean> itemMap = new LinkedHashMap<>();
        for (int i = 3; i < payload.length; ) {
            MuslimCountItemBean item = new MuslimCountItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The count spans i+4 to i+7.
            int count = ByteConvertUtil.bytes2Int(payload, i + 4, i + 7);
            item.setCount(count);
            i += 8;
            // The key is date text followed by hour text, so two records in the same hour collapse
            // into one.
            itemMap.put(item.getDate() + item.getHour(), item);
        }

        // The merged values, in first-seen order, are what gets grouped.
        List<MuslimCountItemBean> items = new ArrayList<>(itemMap.values());
        if (items.size() > 0) {
            Map<String, List<MuslimCountItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();

            MuslimCountSyncBean data;
            List<MuslimCountItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new MuslimCountSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                // The last item in the day's list gives the total. With counts of 15 and then 40
                // in two hours, the total is 40, which treats the count as a running figure.
                data.setTotalCount(childItems.get(childItems.size() - 1).getCount());
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<MuslimCountSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Six-byte puff records from index 3, converted to time, date and hour, with a two-byte count
     * at offsets 4 and 5. They are delivered as a flat list without day grouping.
     */
    private void analysisJLSyncVaperDetail(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<VaperDetailItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            VaperDetailItemBean item = new VaperDetailItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The two count bytes go to bytesToInt in array order.
            item.setPuffCount(ByteConvertUtil.bytesToInt(new byte[]{payload[i + 4], payload[i + 5]}));
            i += 6;
            items.add(item);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<VaperDetailItemBean>>) callback).onReceiveData(items);
        }
    }

    /**
     * Same six-byte record parsing as analysisJLSyncVaperDetail, for the today key. It also
     * delivers a flat item list.
     */
    private void analysisJLSyncVaperDetailToday(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<VaperDetailItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            VaperDetailItemBean item = new VaperDetailItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            item.setPuffCount(ByteConvertUtil.bytesToInt(new byte[]{payload[i + 4], payload[i + 5]}));
            i += 6;
            items.add(item);
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<VaperDetailItemBean>>) callback).onReceiveData(items);
        }
    }

    /**
     * Blood-pressure history: six-byte records with systolic at offset 4 and diastolic at offset
     * 5, grouped per day. Zero values are kept.
     */
    private void analysisJLSyncBp(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<BloodPressSyncBean> datas = new ArrayList<>(1);
        List<BloodPressItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            BloodPressItemBean bpItem = new BloodPressItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                bpItem.setTimeMills(timestamp);
                bpItem.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                bpItem.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Both pressures are single unsigned bytes, so each ranges from 0 to 255.
            bpItem.setSp(ByteConvertUtil.Byte2Int(payload[i + 4]));
            bpItem.setDp(ByteConvertUtil.Byte2Int(payload[i + 5]));
            i += 6;
            items.add(bpItem);
        }
        if (items.size() > 0) {
            Map<String, List<BloodPressItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();

            BloodPressSyncBean data;
            List<BloodPressItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new BloodPressSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<BloodPressSyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Blood-oxygen history: six-byte records with the value at offset 4, grouped per day. The
     * sixth byte is not read.
     */
    private void analysisJLSyncBo(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<BloodOxySyncBean> datas = new ArrayList<>(1);
        List<BloodOxyItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            BloodOxyItemBean item = new BloodOxyItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }

            item.setBloodOxy(ByteConvertUtil.Byte2Int(payload[i + 4]));
            i += 6;
            items.add(item);
        }
        if (items.size() > 0) {
            Map<String, List<BloodOxyItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();

            BloodOxySyncBean data;
            List<BloodOxyItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new BloodOxySyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<BloodOxySyncBean>>) callback).onReceiveData(datas);
        }
    }

    /**
     * Body-temperature history: six-byte records with a value in tenths at offsets 4 and 5,
     * grouped per day.
     */
    private void analysisJLSyncBt(byte[] payload, List<BleDataCallback<?>> callbacks) {

        List<BodyTempSyncBean> datas = new ArrayList<>(1);
        List<BodyTempItemBean> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            BodyTempItemBean item = new BodyTempItemBean();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                item.setTimeMills(timestamp);
                item.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                item.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The arguments are the first and last index of the two-byte temperature.
            int temp = ByteConvertUtil.bytes2Int(payload, i + 4, i + 5);
            // Stored in tenths, so a raw 365 becomes 36.5.
            item.setTemp((float) temp / 10f);
            i += 6;
            items.add(item);
        }
        if (items.size() > 0) {
            Map<String, List<BodyTempItemBean>> groupMap = ParserUtils.groupByMode("date", items);
            Iterator<String> iterator = groupMap.keySet().iterator();

            BodyTempSyncBean data;
            List<BodyTempItemBean> childItems;
            while (true) {
                if (!iterator.hasNext()) {
                    break;
                }
                String day = iterator.next();
                childItems = groupMap.get(day);
                data = new BodyTempSyncBean();
                data.setTime(DateUtils.INSTANCE.YMD2Long(day));
                data.setItemCount(childItems.size());
                data.setItems(childItems);
                datas.add(data);
            }
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<List<BodyTempSyncBean>>) callback).onReceiveData(datas);
        }
    }


    /**
     * Real-time health push. dataKey picks the record layout and the number passed to setDataType,
     * and each branch fills a different part-data list on one HealthDataSyncBean. A key with no
     * branch, or a header-only payload, still delivers the bean with only what was set.
     */
    private void analysisJLHealthData(int dataKey, byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLHealthData " + (dataKey & 0xFF));
        HealthDataSyncBean dataSyncBean = new HealthDataSyncBean();
        // Heart rate: six-byte records, each copied into an HrPartData with time and rate.
        if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_HR_DATA.getCode()) {
            dataSyncBean.setDataType(1);
            List<HrPartData> tHrPartData = new ArrayList<>(1);
            List<HeartRateItemBean> items = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                HeartRateItemBean item = new HeartRateItemBean();
                HrPartData hr = new HrPartData();
                byte[] time = new byte[4];
                System.arraycopy(payload, index, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);

                    hr.setTime(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setHr(ByteConvertUtil.Byte2Int(payload[index + 4]));
                index += 6;
                hr.setHr(item.getHr());
                items.add(item);
                tHrPartData.add(hr);
            }
            dataSyncBean.setHrPartData(tHrPartData);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_HRV_DATA.getCode()) {
            // HRV reuses HrPartData and stores the HRV value in its rate field, so receivers must
            // use the data type to tell the two apart.
            dataSyncBean.setDataType(13);
            Log.e("qob", "analysisBreatheData JL_BLE_KEY_APP_REAL_TIME_HRV_DATA_ID");

            List<HrPartData> list = new ArrayList<>(1);
            List<HrvItemBean> items = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                HrvItemBean item = new HrvItemBean();
                HrPartData hr = new HrPartData();
                byte[] time = new byte[4];
                System.arraycopy(payload, index, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);

                    hr.setTime(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // HRV is one byte at offset 4 of each six-byte record.
                item.setHrv(ByteConvertUtil.Byte2Int(payload[index + 4]));
                index += 6;
                // The HRV reading goes into the rate field, so hr here holds HRV.
                hr.setHr(item.getHrv());
                items.add(item);
                list.add(hr);
            }
            dataSyncBean.setHrPartData(list);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_BLOOD_SUGAR_DATA.getCode()) {
            // Blood sugar is carried in TempPartData. The sugar value is stored in its temperature
            // field.
            dataSyncBean.setDataType(9);
            Log.e("qob", "analysisBreatheData JL_BLE_KEY_APP_REAL_TIME_BLOODSUGAR_DATA_ID");
            List<TempPartData> list = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                BloodSugarItemBean item = new BloodSugarItemBean();
                TempPartData temp = new TempPartData();
                byte[] timeBytes = new byte[4];
                System.arraycopy(payload, index, timeBytes, 0, timeBytes.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(timeBytes) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);
                    temp.setTime(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Tenths, as in the history records: 58 becomes 5.8.
                item.setSugar((float) ByteConvertUtil.bytes2Int(payload, index + 4, index + 5) / 10f);
                index += 6;
                // Copies the sugar reading into the temperature slot.
                temp.setTemp(item.getSugar());
                list.add(temp);
            }
            dataSyncBean.setTempPartData(list);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_MUSLIM_COUNT.getCode()) {
            // Muslim count is a single bean, not a list. Each eight-byte record overwrites it, so
            // only the last record in the payload survives.
            dataSyncBean.setDataType(10);
            // Created once outside the loop, which is why later records replace earlier ones.
            MuslimCountItemBean muslimCount = new MuslimCountItemBean();
            for (int index = 3; index < payload.length; ) {
                byte[] timeBytes = new byte[4];
                System.arraycopy(payload, index, timeBytes, 0, timeBytes.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(timeBytes) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    muslimCount.setTimeMills(timestamp);
                    muslimCount.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                    muslimCount.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // The four-byte count spans index+4 to index+7, and the index advances by eight.
                muslimCount.setCount(ByteConvertUtil.bytes2Int(payload, index + 4, index + 7));
                index += 8;
            }
            // Set even when no record was read, in which case the bean has only its initial
            // values.
            dataSyncBean.setMuslimCountPartData(muslimCount);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_BLOOD_OXYGEN_DATA.getCode()) {
            // Blood oxygen: six-byte records with the value at offset 4, copied into BoPartData
            // with its time.
            dataSyncBean.setDataType(3);
            List<BoPartData> list = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                BloodOxyItemBean item = new BloodOxyItemBean();
                BoPartData bo = new BoPartData();
                byte[] time = new byte[4];
                System.arraycopy(payload, index, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setBloodOxy(ByteConvertUtil.Byte2Int(payload[index + 4]));
                index += 6;
                // If the time conversion threw, the item's default time is copied instead.
                bo.setTime(item.getTimeMills());
                bo.setBo(item.getBloodOxy());
                list.add(bo);
            }
            dataSyncBean.setBoPartData(list);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_BP_DATA.getCode()) {
            // Blood pressure: systolic at offset 4 and diastolic at offset 5, copied into
            // BpPartData.
            dataSyncBean.setDataType(4);
            List<BpPartData> list = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                BloodPressItemBean item = new BloodPressItemBean();
                BpPartData bo = new BpPartData();
                byte[] time = new byte[4];
                System.arraycopy(payload, index, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setSp(ByteConvertUtil.Byte2Int(payload[index + 4]));
                item.setDp(ByteConvertUtil.Byte2Int(payload[index + 5]));
                index += 6;
                bo.setTime(item.getTimeMills());
                bo.setSp(item.getSp());
                bo.setDp(item.getDp());
                list.add(bo);
            }
            dataSyncBean.setBpPartData(list);
        } else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_STRESS_DATA.getCode()) {
            // Stress: the value at offset 4, copied into PressurePartData with its time.
            dataSyncBean.setDataType(8);
            List<PressurePartData> list = new ArrayList<>(1);
            for (int index = 3; index < payload.length; ) {
                PressureItemBean item = new PressureItemBean();
                PressurePartData bo = new PressurePartData();
                byte[] time = new byte[4];
                System.arraycopy(payload, index, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    item.setTimeMills(timestamp);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                item.setPressure(ByteConvertUtil.Byte2Int(payload[index + 4]));
                index += 6;
                bo.setTime(item.getTimeMills());
                bo.setPressure(item.getPressure());
                list.add(bo);
            }
            dataSyncBean.setPressurePartData(list);
        }
        else if (dataKey == BleKey.BLE_KEY_APP_REAL_TIME_ACTIVITY_DATA.getCode()) {
            // Activity uses the 16-byte JL step record, not the six-byte form: steps at i+5 to
            // i+7, calories /10 and distance /10000.
            List<JLStepSyncBean> list = new ArrayList<>();
            // Data type 0 marks the step part. It is set before the records are read.
            dataSyncBean.setDataType(0);
            for (int i = 3; i < payload.length; ) {
                JLStepSyncBean bean = new JLStepSyncBean();

                byte[] time = new byte[4];
                System.arraycopy(payload, i, time, 0, time.length);
                try {
                    long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                    timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                    bean.setTime(timestamp);
                    bean.setDate(DateUtils.INSTANCE.long2YMD(timestamp * 1000));
                    bean.setHour(DateUtils.INSTANCE.long2HH(timestamp * 1000));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                bean.setSteps(ByteConvertUtil.bytes2Int(payload, i + 5, i + 7));
                bean.setCalorie(ByteConvertUtil.bytes2Int(payload, i + 8, i + 11) / 10);
                bean.setDistance(ByteConvertUtil.bytes2Int(payload, i + 12, i + 15) / 10000);
                i += 16;

                list.add(bean);
            }
            dataSyncBean.setStepJLPartData(list);
        }
        // Exactly one bean per frame goes to each callback, whichever branch ran.
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<HealthDataSyncBean>) callback).onReceiveData(dataSyncBean);
        }
    }

    /**
     * Handles acknowledgement frames. It looks up callbacks by msgId and calls onAnswer with
     * status 0 on each. The payload is only logged, not parsed. If anything throws, the callbacks
     * are looked up again and get onFail code 4.
     */
    private void analysisAnswer(int msgId, byte[] payload) {
        try {
            XLogUtils.saveDeviceLog(TAG, ByteConvertUtil.bytesToHexString(payload));
            List<BleDataCallback<?>> callbacks = getAnalysisCallback(msgId);
            // With no matched callbacks the answer is only logged.
            if (callbacks.size() > 0) {
                for (BleDataCallback<?> callback : callbacks) {
                    ((BleDataCallback<?>) callback).onAnswer(msgId, (byte) 0);
                }
            }
        } catch (Exception e) {
            XLogUtils.saveDeviceLog(TAG, "设备应答解析错误：" + e.getMessage());
            e.printStackTrace();
            // A fresh lookup, because the first list is not visible in the catch block.
            List<BleDataCallback<?>> callbacks = getAnalysisCallback(msgId);
            if (callbacks.size() > 0) {
                analysisError(msgId, callbacks);
            }
        }
    }

    /**
     * Heart-rate alert settings. Byte 3 greater than zero is on, byte 4 is the upper threshold,
     * and byte 5 is an optional lower threshold with -1 when absent.
     */
    private void analysisJLHrReminder(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLHrReminder");

        HrReminderBean bean = new HrReminderBean();
        int dataIndex = 3;
        bean.setOpen(payload[dataIndex] > 0);
        bean.setRemindValue(ByteConvertUtil.Byte2Int(payload[dataIndex + 1]));
        // -1 marks that the reply had no lower threshold byte.
        int underValue = -1;
        // The lower threshold needs at least 6 bytes, index 5.
        if (payload.length > 5) {
            // Assigned straight from the byte without Byte2Int, so it is sign-extended: 0x32 gives
            // 50, and raw values of 0x80 and above come through negative.
            underValue = payload[dataIndex + 2];
        }
        bean.setUnderValue(underValue);

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<HrReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Blood-oxygen alert settings: byte 3 greater than zero is on and byte 4 is the threshold.
     * There is no lower bound in this reply.
     */
    private void analysisJLBoReminder(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLBoReminder");

        BoReminderBean bean = new BoReminderBean();
        int dataIndex = 3;
        bean.setOpen(payload[dataIndex] > 0);
        bean.setRemindValue(ByteConvertUtil.Byte2Int(payload[dataIndex + 1]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<BoReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Real-time alert notice: byte 3 is the alert type and byte 4 the value that triggered it.
     */
    private void analysisJLHrBoActualReminder(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLHrBoActualReminder");

        HrBoActualReminderBean bean = new HrBoActualReminderBean();
        int dataIndex = 3;
        bean.setType(ByteConvertUtil.Byte2Int(payload[dataIndex]));
        bean.setRemindValue(ByteConvertUtil.Byte2Int(payload[dataIndex + 1]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<HrBoActualReminderBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Six consecutive bytes from index 3, each an on state for one child-app category, passed as
     * ints.
     */
    private void analysisJLSettingChildGameApp(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Log.e("qob", "analysisJLSettingChildGameApp");

        GameChildAppBean bean = new GameChildAppBean();
        int dataIndex = 3;
        bean.setIsAll(ByteConvertUtil.Byte2Int(payload[dataIndex]));
        bean.setIsBedtimeStories(ByteConvertUtil.Byte2Int(payload[dataIndex + 1]));
        bean.setIsChildGame(ByteConvertUtil.Byte2Int(payload[dataIndex + 2]));
        bean.setIsMusic(ByteConvertUtil.Byte2Int(payload[dataIndex + 3]));
        bean.setIsLearningCards(ByteConvertUtil.Byte2Int(payload[dataIndex + 4]));
        bean.setIsAudioStory(ByteConvertUtil.Byte2Int(payload[dataIndex + 5]));

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<GameChildAppBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Five-byte wake entries from index 3: a four-byte time converted to seconds and a wake byte.
     * Each becomes a map with "time" and "wakeup" keys.
     */
    private void analysisJLSettingMuslimAlarmWakeup(byte[] payload, List<BleDataCallback<?>> callbacks) {
        MuslimAlarmWakeupBean bean = new MuslimAlarmWakeupBean();
        List<HashMap<String, Long>> items = new ArrayList<>(1);
        for (int i = 3; i < payload.length; ) {
            HashMap<String, Long> result = new HashMap<>();
            byte[] time = new byte[4];
            System.arraycopy(payload, i, time, 0, time.length);
            try {
                long timestamp = ByteConvertUtil.bytes2long(time) + DateUtils.INSTANCE.UTC_TO_YEAR2000_S();
                timestamp -= DateUtils.INSTANCE.getJLUTCTimeOffset() / 1000;
                // If the conversion throws, the entry still gets its "wakeup" value but has no
                // "time" key.
                result.put("time", timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Widened to long so both values fit the map's Long type.
            result.put("wakeup", (long) ByteConvertUtil.Byte2Int(payload[i + 4]));
            // A data part that is not a multiple of 5 throws on the final partial entry.
            i += 5;
            items.add(result);
        }

        bean.setList(items);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<MuslimAlarmWakeupBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * The count switch state is byte 3, delivered as an Integer.
     */
    private void analysisJLSettingMuslimCountSwitch(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int dataIndex = 3;
        Integer integer = ByteConvertUtil.Byte2Int(payload[dataIndex]);
        Log.e("qob", "analysisJLSettingMuslimCountSwitch " + integer);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * The reset mode is byte 3, delivered as an Integer.
     */
    private void analysisJLSettingMuslimCountResetMode(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int dataIndex = 3;
        Integer integer = ByteConvertUtil.Byte2Int(payload[dataIndex]);
        Log.e("qob", "analysisJLSettingMuslimCountResetMode " + integer);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * The goal count is four bytes at indices 3 to 6 and the mode is the byte at index 7.
     */
    private void analysisJLSettingMuslimCountGoal(byte[] payload, List<BleDataCallback<?>> callbacks) {
        int dataIndex = 3;
        // The arguments are first and last index, a four-byte goal.
        int goalCount = ByteConvertUtil.bytes2Int(payload, dataIndex, dataIndex + 3);
        dataIndex += 4;
        Integer dataMode = ByteConvertUtil.Byte2Int(payload[dataIndex]);

        MuslimGoalModeBean bean = new MuslimGoalModeBean();
        bean.setMuslimGoal(goalCount);
        bean.setMuslimMode(dataMode);
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<MuslimGoalModeBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Byte 3 is the goal flash count. Byte 4 is an offset, and the alarm flash count is read at
     * index 4 plus that offset, so an offset of 2 reads index 6.
     */
    private void analysisJLMuslimFlashCount(byte[] payload, List<BleDataCallback<?>> callbacks) {
        MuslimFlashCountBean bean = new MuslimFlashCountBean();
        int dataIndex = 3;
        Integer goalFlashCount = ByteConvertUtil.Byte2Int(payload[dataIndex]);
        bean.setGoalFlashCount(goalFlashCount);
        // This byte locates the alarm count rather than being stored itself.
        int currentPoint = ByteConvertUtil.Byte2Int(payload[dataIndex + 1]);
        // The read position depends on the device's own offset byte, so a large offset reaches
        // past the end and throws into the dispatcher.
        Integer alarmFlashCount = ByteConvertUtil.Byte2Int(payload[dataIndex + 1 + currentPoint]);
        bean.setAlarmFlashCount(alarmFlashCount);

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<MuslimFlashCountBean>) callback).onReceiveData(bean);
        }
    }

    /**
     * Ignores the payload and delivers 0 to every callback, marking that the clear was received.
     */
    private void analysisJLSettingMuslimCountClean(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Integer integer = 0;
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * Also ignores the payload and delivers 0.
     */
    private void analysisJLSettingMuslimCountDebug(byte[] payload, List<BleDataCallback<?>> callbacks) {
        Integer integer = 0;
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<Integer>) callback).onReceiveData(integer);
        }
    }

    /**
     * Sends onFail with code 4 and the given id to every callback in the list. It is used for
     * parse exceptions in the dispatcher and in analysisAnswer.
     */
    private void analysisError(int msgId, List<BleDataCallback<?>> callbacks) {
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(msgId, 4);
        }
    }

    /**
     * Reports a not-connected state for an int id as onFail code 7. If nothing is registered for
     * the id, it only logs and returns.
     */
    public void ringConnectNone(int msgId) {
        //未连接
        List<BleDataCallback<?>> callbacks = getAnalysisCallback(msgId);

        // The early return means an unregistered id produces no callback, only a log line.
        if (callbacks.isEmpty()) {
            XLogUtils.saveDeviceLog("BleResultHelper", "not found callback 22 cmdId " + msgId);
            return;
        }

        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(msgId, 7);
        }
    }

    /**
     * Byte-id form of ringConnectNone. The id is converted through Byte2Int both for the lookup
     * and in the onFail call, so both use the same value.
     */
    public void connectNone(Byte msgId) {
        //未连接
        List<BleDataCallback<?>> callbacks = getAnalysisCallback(ByteConvertUtil.Byte2Int(msgId));
        if (callbacks.isEmpty()) {
            XLogUtils.saveDeviceLog(TAG, "not found callback 22 cmdId " + msgId);
            return;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(ByteConvertUtil.Byte2Int(msgId), 7);
        }
    }

    /**
     * Reports a device error for a byte id as onFail code 8. The log prints the id as unsigned hex
     * through the 0xFF mask.
     */
    public void errorInfo(byte msgId) {
        List<BleDataCallback<?>> callbacks = getAnalysisCallback(ByteConvertUtil.Byte2Int(msgId));
        if (callbacks.isEmpty()) {
            // Masking with 0xFF keeps toHexString from printing a sign-extended eight-digit value
            // for ids of 0x80 and above.
            XLogUtils.saveDeviceLog(TAG, "not found callback 33 " + Integer.toHexString(msgId & 0xFF));
            return;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(ByteConvertUtil.Byte2Int(msgId), 8);
        }
    }

    /**
     * Int-id form of errorInfo, with the same code 8 and no conversion of the id.
     */
    public void ringErrorInfo(int msgId) {
        List<BleDataCallback<?>> callbacks = getAnalysisCallback(msgId);
        if (callbacks.isEmpty()) {
            XLogUtils.saveDeviceLog(TAG, "not found callback 33 cmdId " + msgId);
            return;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(msgId, 8);
        }
    }

    /**
     * Reports a command timeout as onFail code 5. Unlike the other failure entry points, it
     * returns silently when no callback is registered.
     */
    public void cmdTimeout(int msgId) {
        //指令超时
        List<BleDataCallback<?>> callbacks = getAnalysisCallback(msgId);
        // No log line is written for an unmatched timeout.
        if (callbacks.isEmpty()) {
            return;
        }
        for (BleDataCallback<?> callback : callbacks) {
            ((BleDataCallback<?>) callback).onFail(msgId, 5);
        }
    }

    /**
     * Adds a wrapper unless another wrapper already holds the same inner callback, compared by
     * reference. Registering the same listener twice through two wrappers therefore leaves only
     * the first.
     */
    public void registerBleDataCallback(BleDataCallback<?> callback) {
        // The check uses the inner callback from invokeCallback, not the wrapper itself.
        if (isHasRegister(callback.invokeCallback())) {
            return;
        }
        callbacks.add(callback);
    }

    /**
     * Takes the inner callback, not the wrapper, finds the first wrapper holding that exact object
     * and removes it. Unknown callbacks are ignored.
     */
    public void unRegisterBleDataCallback(BaseDataCallback<?> callback) {
        if (!isHasRegister(callback)) return;
        // A second scan that returns the wrapper to remove. Null means nothing matched.
        BleDataCallback<?> dataCallback = getCallback(callback);
        if (dataCallback == null) return;
        callbacks.remove(dataCallback);
    }


    /**
     * True when any non-null wrapper returns this exact object from invokeCallback. equals is not
     * used.
     */
    private boolean isHasRegister(BaseDataCallback<?> callback) {
        for (BleDataCallback<?> dataCallback : callbacks) {
            if (dataCallback == null) continue;
            // A reference comparison, so two equal but distinct listener objects count as
            // different registrations.
            if (dataCallback.invokeCallback() == callback) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the first wrapper whose invokeCallback is this exact object, or null.
     */
    private BleDataCallback<?> getCallback(BaseDataCallback<?> callback) {
        for (BleDataCallback<?> dataCallback : callbacks) {
            if (dataCallback == null) continue;
            if (dataCallback.invokeCallback() == callback) {
                return dataCallback;
            }
        }
        return null;
    }

    /**
     * Builds a new list on every call holding each registered wrapper whose cmdMsgIds contains
     * msgId. Registration order is kept, and nothing is removed from the registry. A wrapper that
     * lists the same id twice is added twice and so notified twice.
     */
    private List<BleDataCallback<?>> getAnalysisCallback(int msgId) {
        List<BleDataCallback<?>> targetCallback = new ArrayList<>(1);
        for (BleDataCallback<?> callback : callbacks) {
            // Skips null entries in the registry.
            if (callback == null) continue;
            int[] cmdMsgIds = callback.cmdMsgIds();
            // Every id in the wrapper's array is checked, with no break after a match, which is
            // what lets a repeated id add the same wrapper again.
            for (int cmdMsgId : cmdMsgIds) {
                if (cmdMsgId == msgId) {
                    targetCallback.add(callback);
                }
            }
        }
        return targetCallback;
    }

}
