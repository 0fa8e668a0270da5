/*
 * Gives an Android app one singleton entry point that turns each high-level request into one call
 * to RingBleDataManager.sendData, passing a BleKey, a BleKeyFlag (READ, UPDATE, CREATE or DELETE),
 * a payload and a SendDataType. Payloads come from CmdHelper or are empty byte arrays. initSDK
 * sets up logging, the connection service and the data manager, and the other methods depend on
 * it. Listeners are added to BleResultHelper through subscribeData and subscribeStatus, each in
 * its own adapter, and removed through dispose. Connection handling goes to RingConnectBleService
 * and bulk health sync to SyncJLDataService, and no command method returns a value.
 */
package com.example.blesdk

import android.content.Context

import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.BindInfoBean
import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.BtNameBean
import com.example.blesdk.bean.function.CallRemindBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.MsgPushBean
import com.example.blesdk.bean.function.PersonBean
import com.example.blesdk.bean.function.SwitchStatusBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.ble.bean.BleDevice
import com.example.blesdk.blering.BaseDataCallback
import com.example.blesdk.blering.BleKey
import com.example.blesdk.blering.BleKeyFlag
import com.example.blesdk.blering.BleResultHelper
import com.example.blesdk.blering.CmdHelper
import com.example.blesdk.blering.DataInfoBaseCallback
import com.example.blesdk.blering.DeviceAnswerCallback
import com.example.blesdk.blering.DeviceDataCallback
import com.example.blesdk.blering.RingBleDataManager
import com.example.blesdk.blering.RingConnectBleCallback
import com.example.blesdk.blering.RingConnectBleService
import com.example.blesdk.blering.SendDataType
import com.example.blesdk.callback.HealthDataSyncCallback
import com.example.blesdk.callback.status.CommonStatusCallback
import com.example.blesdk.rwbaselibrary.XLogUtils
import com.example.blesdk.service.SyncJLDataService
import com.example.blesdk.utils.BleActivityMode
import com.example.blesdk.utils.ByteConvertUtil
import com.example.blesdk.utils.WorkoutControlType

/**
 * Declared as a Kotlin object with no fields of its own, so every piece of state it touches lives
 * in the helpers and services it delegates to.
 */
object DHBleSdk {
    /**
     * Call this once with a Context before any other method here. The steps run in this order:
     * logging, then the connection service, then the data manager.
     */
    fun initSDK(context: Context){
        XLogUtils.initLog(context)
        RingConnectBleService.init(context)
        // Touch the data manager so that it is initialised eagerly
        RingBleDataManager.run {  }
    }

    /**
     * Wraps the typed DeviceDataCallback in a new DataInfoBaseCallback on every call and registers
     * that wrapper, not the caller's object. The wrapper is not handed back.
     */
    fun <T> subscribeData(bleDataCallback: DeviceDataCallback<T>) {
        BleResultHelper.getHelper().registerBleDataCallback(DataInfoBaseCallback(bleDataCallback))
    }

    /**
     * Works like subscribeData, except that the CommonStatusCallback is wrapped in a
     * DeviceAnswerCallback.
     */
    fun subscribeStatus(commonStatusCallback: CommonStatusCallback) {
        BleResultHelper.getHelper().registerBleDataCallback(DeviceAnswerCallback(commonStatusCallback))
    }

    /**
     * A null argument returns at once without touching BleResultHelper. Any other object is passed
     * to unRegisterBleDataCallback exactly as given.
     */
    fun <T> dispose(bleDataCallback: BaseDataCallback<T>?) {
        if (bleDataCallback == null) return
        BleResultHelper.getHelper().unRegisterBleDataCallback(bleDataCallback)
    }

    /**
     * Returns a fixed string compiled into this object and sends no request to the device. The
     * device's firmware version is requested separately through getFirmwareVersionJL.
     */
    fun getSDKVersion(): String {
        return "RW_SDK_V2.0.0_20260327"
    }

    /**
     * Always passes false as the second argument to startConnect. The outcome is reported through
     * the callback set with setConnectBleCallback.
     */
    fun connectDeviceWithModel(bleDevice: BleDevice) {
        RingConnectBleService.startConnect(bleDevice, false)
    }

    /**
     * Routes through the manual-disconnect path of the connection service rather than through a
     * generic close.
     */
    fun disconnect() {
        RingConnectBleService.disconnectManually()
    }

    fun setConnectBleCallback(bleCallback: RingConnectBleCallback) {
        RingConnectBleService.setRingConnectCallback(bleCallback)
    }

    /**
     * Answers from RingConnectBleService's current state without a round trip to the device.
     */
    fun isBleConnected(): Boolean {
        return RingConnectBleService.isBleConnected()
    }

    /**
     * This shows the pattern every plain getter here follows: a READ flag, an empty payload and
     * GET_ACK. Any answer can only come back through the registered callbacks.
     */
    fun getFirmwareVersionJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_FIRMWARE_VERSION, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getPowerJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_POWER, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * Reads BLE_KEY_NOTIFICATION_REMINDER, the same key that setSwitchJL writes.
     */
    fun getSwitchStatusJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_NOTIFICATION_REMINDER, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * DrinkReminderBean carries the schedule for every timed monitor in this object (heart rate,
     * temperature, SpO2, HRV, stress, blood sugar and blood pressure). Only the CmdHelper encoder
     * and the BleKey change between them.
     */
    fun setTimedHeartRateJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_HR_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedHeartRateWCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedHeartRateJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_HR_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setTimedBodyTemperatureJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_TEMPERATURE_DETECTING, BleKeyFlag.UPDATE, CmdHelper.getTimedBodyTemperatureWCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedBodyTemperatureJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_TEMPERATURE_DETECTING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setTimedBloodOxygenJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SPO2_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedBloodOxygenWCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedBloodOxygenJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SPO2_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setTimedHRVJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_HRV_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedHRVCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedHRVJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_HRV_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setTimedStressJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_STRESS_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedStressCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedStressJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_STRESS_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setTimedBloodSugarJL(reminderBean: DrinkReminderBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BLOOD_SUGAR_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedBloodSugarCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    fun getTimedBloodSugarJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BLOOD_SUGAR_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * An empty list is not sent as an empty update. It becomes a DELETE built by
     * getAlarmDelAllCmdJL, the same request that deleteAllAlarmRemindJL sends. For example,
     * listOf() clears every alarm, while a list of two beans sends one UPDATE carrying both.
     */
    fun setAlarmRemindJL(reminderBeans: List<AlarmRemainderBean>) {
        if (!reminderBeans.isEmpty()) {
            RingBleDataManager.sendData(BleKey.BLE_KEY_ALARM, BleKeyFlag.UPDATE, CmdHelper.getAlarmWCmdJL(reminderBeans), SendDataType.SET_ACK)
        } else {
            RingBleDataManager.sendData(BleKey.BLE_KEY_ALARM, BleKeyFlag.DELETE, CmdHelper.getAlarmDelAllCmdJL(), SendDataType.SET_ACK)
        }
    }

    /**
     * Unlike the other getters, this read sends a payload built by getAlarmRCmdJL instead of an
     * empty array.
     */
    fun getAlarmRemindJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_ALARM, BleKeyFlag.READ, CmdHelper.getAlarmRCmdJL(), SendDataType.GET_ACK)
    }

    fun deleteAllAlarmRemindJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_ALARM, BleKeyFlag.DELETE, CmdHelper.getAlarmDelAllCmdJL(), SendDataType.SET_ACK)
    }

    fun setRaiseBrightScreenJL(brightScreenBean: BrightScreenBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_GESTURE_WAKE, BleKeyFlag.UPDATE, CmdHelper.getBrightWCmdJL(brightScreenBean), SendDataType.SET_ACK)
    }

    fun getRaiseBrightScreenJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_GESTURE_WAKE, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * BLE_KEY_BACK_LIGHT is shared by four methods. This setter encodes only timeSecond through
     * getBrightTimeWCmdJL, while setRingBrightScreenSleepTime encodes the whole bean through
     * getRingSleepModeWCmd.
     */
    fun setBrightScreenTimeJL(briScreenTime: BrightScreenTimeBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT, BleKeyFlag.UPDATE, CmdHelper.getBrightTimeWCmdJL(briScreenTime.timeSecond), SendDataType.SET_ACK)
    }

    /**
     * Builds the same request as getBrightScreenTimeJL: the same key, the READ flag and an empty
     * payload.
     */
    fun getRingBrightScreenSleepTime() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * Writes the same key as setBrightScreenTimeJL but passes the full BrightScreenTimeBean to a
     * different encoder.
     */
    fun setRingBrightScreenSleepTime(briScreenTime: BrightScreenTimeBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT, BleKeyFlag.UPDATE, CmdHelper.getRingSleepModeWCmd(briScreenTime), SendDataType.SET_ACK)
    }

    fun setVideoHidJL(videoHidBean: VideoHidBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_HID, BleKeyFlag.UPDATE, CmdHelper.getVideoHidWCmdJL(videoHidBean), SendDataType.SET_ACK)
    }

    /**
     * Only btName is taken from the bean and handed to getBtNameWCmdJL.
     */
    fun setRingBtName(btNameBean: BtNameBean) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_RING_BT_NAME,
            BleKeyFlag.UPDATE,
            CmdHelper.getBtNameWCmdJL(btNameBean.btName),
            SendDataType.SET_ACK
        )
    }

    fun setRingLedLevel(brightScreenBean: BrightScreenLedBean) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_RING_LED_LIGHT,
            BleKeyFlag.UPDATE,
            CmdHelper.getLedLevelWCmdJL(brightScreenBean),
            SendDataType.SET_ACK
        )
    }

    /**
     * Takes an Int, which goes unchanged to getRingFactoryWCmdJL.
     */
    fun setRingFactory(isOpen: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_FACTORY_IN, BleKeyFlag.UPDATE, CmdHelper.getRingFactoryWCmdJL(isOpen), SendDataType.SET_ACK)
    }

    /**
     * Takes a Boolean even though the parameter name matches setRingFactory, which takes an Int.
     * getRingWearDir reads the value back.
     */
    fun setRingWearHand(isOpen: Boolean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_WEAR_HAND, BleKeyFlag.UPDATE, CmdHelper.getRingWearHandWCmdJL(isOpen), SendDataType.SET_ACK)
    }

    fun getFunctionListV2JL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_FUNCTION_LIST_V2, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getVideoHidJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_HID, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getBrightScreenTimeJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getRingLedLevel() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_LED_LIGHT, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getRingBtName() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_BT_NAME, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getRingWearDir() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_RING_WEAR_HAND, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * Both level and count go to getVibrationCountWCmdJL in that order, and getVibrationCount
     * reads the same key.
     */
    fun setVibrationCount(level: Int, count: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_VIBRATION, BleKeyFlag.UPDATE, CmdHelper.getVibrationCountWCmdJL(level, count), SendDataType.SET_ACK)
    }

    fun getVibrationCount() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_VIBRATION, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setUserInfo(personBean: PersonBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_USER_PROFILE, BleKeyFlag.UPDATE, CmdHelper.getUserInfoCmd(personBean), SendDataType.SET_ACK)
    }

    /**
     * Sends an UPDATE on BLE_KEY_TIME with an empty payload. No time value is built in this
     * method.
     */
    fun setDateJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_TIME, BleKeyFlag.UPDATE, byteArrayOf(), SendDataType.SET_ACK)
    }

    /**
     * Checks the byte length that ByteConvertUtil.getBytes gives for userId. Above 32 bytes,
     * nothing is sent, and ringErrorInfo reports the BLE_KEY_IDENTITY code instead. For example, a
     * 32-byte id is sent and a 33-byte id is rejected. This is the only method here that uses
     * ADD_NOTIFY.
     */
    fun setBindInfoJL(bindInfoBean: BindInfoBean) {
        if (ByteConvertUtil.getBytes(bindInfoBean.userId).size > 32) {
            BleResultHelper.getHelper().ringErrorInfo(BleKey.BLE_KEY_IDENTITY.code)
            return
        }
        RingBleDataManager.sendData(BleKey.BLE_KEY_IDENTITY, BleKeyFlag.CREATE, CmdHelper.getBindInfoCmdJL(bindInfoBean), SendDataType.ADD_NOTIFY)
    }

    /**
     * Applies the same 32-byte userId check as setBindInfoJL but reports failures under
     * BLE_KEY_SESSION. If the check passes, the CREATE request carries an empty payload, so
     * nothing else from the bean is sent.
     */
    fun loginDevice(bindInfoBean: BindInfoBean) {
        if (ByteConvertUtil.getBytes(bindInfoBean.userId).size > 32) {
            BleResultHelper.getHelper().ringErrorInfo(BleKey.BLE_KEY_SESSION.code)
            return
        }
        RingBleDataManager.sendData(BleKey.BLE_KEY_SESSION, BleKeyFlag.CREATE, byteArrayOf(), SendDataType.SET_ACK)
    }

    /**
     * getSwitchStatusJL reads this same key back.
     */
    fun setSwitchJL(switchStatusBean: SwitchStatusBean) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_NOTIFICATION_REMINDER, BleKeyFlag.UPDATE, CmdHelper.getDeviceSwitchCmdJL(switchStatusBean), SendDataType.SET_ACK)
    }

    fun ringSetTimeformat(type: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_HOUR_SYSTEM, BleKeyFlag.UPDATE, CmdHelper.getTimeFontCmd(type), SendDataType.SET_ACK)
    }

    /**
     * 消息推送
     *
     * @param msgPushBean 标题少于33个字符，内容少于251个字符
     */
    fun setPushMsgJL(msgPushBean: MsgPushBean) {
        // Assigns the shortened strings back into the caller's bean, so the caller sees the
        // limited title and content after this returns. The limits of 32 and 250 are passed to
        // getLegalStr.
        msgPushBean.title = ByteConvertUtil.getLegalStr(msgPushBean.title, 32)
        msgPushBean.content = ByteConvertUtil.getLegalStr(msgPushBean.content, 250)
        RingBleDataManager.sendData(BleKey.BLE_KEY_NOTIFICATION, BleKeyFlag.UPDATE, CmdHelper.getMsgPushCmdJL(msgPushBean), SendDataType.SET_ACK)
    }

    fun controlTakePhotoJL(controlType: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_CAMERA, BleKeyFlag.UPDATE, CmdHelper.getTakePhotoCmdJL(controlType), SendDataType.SET_ACK)
    }

    fun controlPhoneJL(controlType: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_CALL, BleKeyFlag.UPDATE, CmdHelper.getPhoneStateCmdJL(controlType), SendDataType.SET_ACK)
    }

    /**
     * Both enum values are narrowed with toByte, which keeps only the low 8 bits. A value of 300
     * would arrive as 44.
     */
    fun controlSportJL(sportType: BleActivityMode, sportStatus: WorkoutControlType) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_APP_WORKOUT_CONTROL,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlSportCmdJL(sportType.value.toByte(), sportStatus.value.toByte()),
            SendDataType.SET_ACK
        )
    }

    /**
     * Reads the same BLE_KEY_APP_WORKOUT_CONTROL key that controlSportJL updates.
     */
    fun controlGetSportJLData() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_APP_WORKOUT_CONTROL, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK);
    }

    /**
     * Takes raw bytes and skips the enum narrowing used in controlSportJL, so the caller decides
     * the exact byte values.
     */
    fun controlHealthDataJL(healthType: Byte, testStatus: Byte) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_APP_DATA_CONTROL,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlHealthDataCmdJL(healthType, testStatus),
            SendDataType.SET_ACK
        )
    }

    fun controlCoupleInteractionJL(number: Int) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_COUPLE_INTERACTION,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlCoupleInteractionStartCmdJL(number),
            SendDataType.SET_ACK
        )
    }

    /**
     * The payload comes from getFindDevCmdJL, which takes no arguments.
     */
    fun controlFindDeviceJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_FIND_WATCH, BleKeyFlag.UPDATE, CmdHelper.getFindDevCmdJL(), SendDataType.SET_ACK)
    }

    /**
     * This is the DELETE counterpart of the CREATE on BLE_KEY_IDENTITY in setBindInfoJL, and it
     * skips the userId length check.
     */
    fun unbindJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_IDENTITY, BleKeyFlag.DELETE, CmdHelper.getUnBindCmd(), SendDataType.SET_ACK)
    }

    /**
     * Uses BLE_KEY_NOTIFICATION2, a key separate from the BLE_KEY_NOTIFICATION that setPushMsgJL
     * uses.
     */
    fun controlCallRemindJL(callRemindBean: CallRemindBean) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_NOTIFICATION2,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlRemindCallCmdJL(callRemindBean),
            SendDataType.SET_ACK
        )
    }

    /**
     * This is the only request here that uses GET_GET_DEL.
     */
    fun getSport3ResultJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_WORKOUT3, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_GET_DEL)
    }

    /**
     * The callback is registered before the sync starts, so it is in place when syncRingHealthData
     * begins. This object removes it only through removeHealthDataCallBack.
     */
    fun syncAllHealthData(syncCallback: HealthDataSyncCallback) {
        SyncJLDataService.service.registerSyncCallback(syncCallback)
        SyncJLDataService.service.syncRingHealthData()
    }

    /**
     * Follows the same register-then-start order as syncAllHealthData, with the type passed
     * straight to syncRingHealthDataByType.
     */
    fun syncHealthDataByType(type: Int, syncCallback: HealthDataSyncCallback) {
        SyncJLDataService.service.registerSyncCallback(syncCallback)
        SyncJLDataService.service.syncRingHealthDataByType(type)
    }

    fun removeHealthDataCallBack(syncCallback: HealthDataSyncCallback) {
        SyncJLDataService.service.unRegisterSyncCallback(syncCallback)
    }

    /**
     * Sends a one-way UPDATE on BLE_KEY_SHUT_DOWN with the type encoded by getPowerOffCmdJL, and
     * there is no matching getter.
     */
    fun setPowerOffJL(type: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SHUT_DOWN, BleKeyFlag.UPDATE, CmdHelper.getPowerOffCmdJL(type), SendDataType.SET_ACK)
    }

    fun setExerciseMore(type: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_ENTER_OR_EXIT_WORKOUT, BleKeyFlag.UPDATE, CmdHelper.getExerciseMoreCmd(type), SendDataType.SET_ACK)
    }

    /**
     * APP 前后台开关同步
     */
    fun appFrontAndBackSwitch(status: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_APP_FOREGROUND_BACKGROUND, BleKeyFlag.UPDATE, CmdHelper.appFrontAndBackSwitchCmd(status), SendDataType.SET_ACK)
    }

    /**
     * 设备端计数开关
     */
    fun deviceRememberSwitch(status: Int) {
        // deviceRememberSwitchGet reads this key back. It is separate from BLE_KEY_SET_COUNT,
        // which setMuslimDebugCount writes.
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_COUNT_SWITCH, BleKeyFlag.UPDATE, CmdHelper.deviceRememberSwitchCmd(status), SendDataType.SET_ACK)
    }

    /**
     * 设备端计数开关
     */
    fun deviceRememberSwitchGet() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_COUNT_SWITCH, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * 设置心跳预警值
     */
    fun deviceSetHrAlertCmd(status: Int, value: Int, underValue: Int) {
        // Passes status, the upper value and underValue in that order to deviceSetHrAlertCmd, and
        // deviceGetHrAlertCmd reads them back.
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_HR_ALERT, BleKeyFlag.UPDATE, CmdHelper.deviceSetHrAlertCmd(status, value, underValue), SendDataType.SET_ACK)
    }

    fun deviceGetHrAlertCmd() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_HR_ALERT, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * 设置血氧值预警
     */
    fun deviceSetBoAlertCmd(status: Int, value: Int) {
        // Takes one threshold, unlike the two-value heart-rate alert above. deviceGetBoAlertCmd
        // reads it back.
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_SPO2_ALERT, BleKeyFlag.UPDATE, CmdHelper.deviceSetBoAlertCmd(status, value), SendDataType.SET_ACK)
    }

    fun deviceGetBoAlertCmd() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_SPO2_ALERT, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    // -------- 拜功相关 --------
    fun setMuslimCountGoalJL(muslimGoal: Int) {
        // Encodes only the goal. The two methods that follow write the same key with a mode added.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_GOAL, BleKeyFlag.UPDATE, CmdHelper.getMuslimCountCmdJL(muslimGoal), SendDataType.SET_ACK)
    }

    /**
     * 设置拜功目标和计数模式
     */
    fun setMuslimCountGoalWithModeJL(muslimGoal: Int, mode: Int) {
        // Builds the same request as setMuslimCountModeWithNumber: the same key, encoder and
        // argument order.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_GOAL, BleKeyFlag.UPDATE, CmdHelper.getMuslimCountCmdJLWithMode(muslimGoal, mode), SendDataType.SET_ACK)
    }

    /**
     * 设置拜功目标和计数模式
     */
    fun setMuslimCountModeWithNumber(number: Int, mode: Int) {
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_GOAL, BleKeyFlag.UPDATE, CmdHelper.getMuslimCountCmdJLWithMode(number, mode), SendDataType.SET_ACK)
    }

    /**
     * 获取拜功目标和计数模式
     */
    fun getMuslimCountModeWithNumber() {
        // Builds the same request as getMuslimCountGoalJL.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_GOAL, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun getMuslimCountGoalJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_GOAL, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setMuslimCountClean() {
        // Sends an UPDATE on BLE_KEY_MUSLIM_COUNT_CLEAR with a payload from getMuslimCleanCmdJL,
        // which takes no arguments.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_CLEAR, BleKeyFlag.UPDATE, CmdHelper.getMuslimCleanCmdJL(), SendDataType.SET_ACK)
    }

    fun setMuslimBackLightJL(backLightLen: Int) {
        // Writes BLE_KEY_BACK_LIGHT_SPEC, a key separate from the BLE_KEY_BACK_LIGHT used by the
        // screen-time methods.
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT_SPEC, BleKeyFlag.UPDATE, CmdHelper.getMuslimBackLightCmdJL(backLightLen), SendDataType.SET_ACK)
    }

    fun getMuslimBackLightJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BACK_LIGHT_SPEC, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * Only reads BLE_KEY_IS_PRAYER_AWAKE. No method in this object writes it.
     */
    fun getMuslimAlarmWakeupJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_IS_PRAYER_AWAKE, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * Both counts go to a single encoder call on BLE_KEY_REMIND_TIME, so they are always written
     * together.
     */
    fun setMuslimGoalFlashCount(goalFlashCount: Int, alarmFlashCount: Int) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_REMIND_TIME,
            BleKeyFlag.UPDATE,
            CmdHelper.getMuslimGoalFlashCountCmdJL(
                goalFlashCount,
                alarmFlashCount
            ), SendDataType.SET_ACK
        )
    }

    fun getMuslimGoalFlashCount() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_REMIND_TIME, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun setMuslimDebugCount(debugCount: Int) {
        // Writes BLE_KEY_SET_COUNT, a key separate from the count switch and the count goal keys.
        RingBleDataManager.sendData(BleKey.BLE_KEY_SET_COUNT, BleKeyFlag.UPDATE, CmdHelper.getMuslimCountDebugCmd(debugCount), SendDataType.SET_ACK)
    }

    /**
     * Shares BLE_KEY_APP_CONTROL_COUNT with controlMuslimCountStartJL but also encodes the
     * starting value.
     */
    fun controlMuslimCountStartWithInitValue(number: Int, initValue: Int) {
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_APP_CONTROL_COUNT,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlMuslimCountStartWithInitValueCmd(
                number,
                initValue
            ), SendDataType.SET_ACK
        )
    }

    //开始拜功计数
    fun controlMuslimCountStartJL(number: Int) {
        // Encodes only the number, with no starting value.
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_APP_CONTROL_COUNT,
            BleKeyFlag.UPDATE,
            CmdHelper.getControlMuslimCountStartCmdJL(number),
            SendDataType.SET_ACK
        )
    }

    /**
     * 结束拜功计数
     * 注意，这边接口没有参数
     */
    fun controlMuslimCountEndJL() {
        // Sends an UPDATE on the same key as the two start methods. The only difference from them
        // is the empty payload.
        RingBleDataManager.sendData(BleKey.BLE_KEY_APP_CONTROL_COUNT, BleKeyFlag.UPDATE, byteArrayOf(), SendDataType.SET_ACK)
    }

    /**
     * 设置拜功时间显示模式
     */
    fun setMuslimTimeDisplayModeJL(mode: Int) {
        // getMuslimTimeDisplayModeJL reads this mode back through the same key.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_TIME_DISPLAY_MODE, BleKeyFlag.UPDATE, CmdHelper.getMuslimTimeDisplayModeCmdJL(mode), SendDataType.SET_ACK)
    }

    fun getMuslimTimeDisplayModeJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_TIME_DISPLAY_MODE, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * 设置拜功跨天之后是否舍弃
     */
    fun setMuslimCountResetModeJL(mode: Int) {
        // The encoder is deviceMuslimCountResetModeCmd, not a ...CmdJL method.
        // getMuslimCountResetModeJL reads the value back.
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_RESET_MODE, BleKeyFlag.UPDATE, CmdHelper.deviceMuslimCountResetModeCmd(mode), SendDataType.SET_ACK)
    }

    fun getMuslimCountResetModeJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_MUSLIM_COUNT_RESET_MODE, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    /**
     * 设置定时血压
     */
    fun setTimedBloodPressureJL(reminderBean: DrinkReminderBean) {
        // This is the last timed monitor here. It uses the same DrinkReminderBean schedule as the
        // others, with its own key and encoder.
        RingBleDataManager.sendData(BleKey.BLE_KEY_BLOOD_PRESSURE_MONITORING, BleKeyFlag.UPDATE, CmdHelper.getTimedBloodPressureCmdJL(reminderBean), SendDataType.SET_ACK)
    }

    /**
     * 获取定时血压
     */
    fun getTimedBloodPressureJL() {
        RingBleDataManager.sendData(BleKey.BLE_KEY_BLOOD_PRESSURE_MONITORING, BleKeyFlag.READ, byteArrayOf(), SendDataType.GET_ACK)
    }

    fun ringControlSensorRaw(outputType: Int, sensorType: Int) {
        // Passes outputType and sensorType in that order to getSensorRawControlCmdJL on
        // BLE_KEY_GSENSOR_OUTPUT, and there is no matching getter.
        RingBleDataManager.sendData(
            BleKey.BLE_KEY_GSENSOR_OUTPUT,
            BleKeyFlag.UPDATE,
            CmdHelper.getSensorRawControlCmdJL(
                outputType,
                sensorType
            ), SendDataType.SET_ACK
        )
    }
}
