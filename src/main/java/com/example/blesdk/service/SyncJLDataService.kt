/*
 * Pulls stored health records from a ring over BLE and hands them to every registered
 * HealthDataSyncCallback. A sync call reads the support menu from RingBleDataManager, subscribes
 * one listener object per supported data type with DHBleSdk, builds one READ command per type and
 * enqueues them as a single RingCommandBatch. Each listener forwards its list, converting history
 * step and sleep records into per-day and per-session beans first. It then either counts down
 * typedPending through typedDone or, for the history-step listener, calls onFinish or onError
 * directly. onFinish and onDisError both clear the WeakHandler and report progress 100 followed by
 * onSyncFinish, while onError only forwards the error code.
 */
package com.example.blesdk.service

import android.os.Message
import android.util.Log
import com.example.blesdk.DHBleSdk
import com.example.blesdk.bean.sync.BloodOxySyncBean
import com.example.blesdk.bean.sync.BloodPressSyncBean
import com.example.blesdk.bean.sync.BloodSugarSyncBean
import com.example.blesdk.bean.sync.HeartRateSyncBean
import com.example.blesdk.bean.sync.HrvSyncBean
import com.example.blesdk.bean.sync.JLSleepSyncBean
import com.example.blesdk.bean.sync.JLStepSyncBean
import com.example.blesdk.bean.sync.MuslimCountSyncBean
import com.example.blesdk.bean.sync.PressureSyncBean
import com.example.blesdk.bean.sync.SleepItemBean
import com.example.blesdk.bean.sync.SleepSyncBean
import com.example.blesdk.bean.sync.StepItemBean
import com.example.blesdk.bean.sync.StepSyncBean
import com.example.blesdk.blering.BleKey
import com.example.blesdk.blering.BleKeyFlag
import com.example.blesdk.blering.RingBleDataManager
import com.example.blesdk.blering.RingCommandBatch
import com.example.blesdk.blering.RingKeyCmdModel
import com.example.blesdk.blering.SendDataType
import com.example.blesdk.callback.HealthDataSyncCallback
import com.example.blesdk.callback.data.SyncBloodSugarCallback
import com.example.blesdk.callback.data.SyncBoCallback
import com.example.blesdk.callback.data.SyncBpCallback
import com.example.blesdk.callback.data.SyncHeartRateCallback
import com.example.blesdk.callback.data.SyncHrvCallback
import com.example.blesdk.callback.data.SyncMuslimCountCallback
import com.example.blesdk.callback.data.SyncPressureCallback
import com.example.blesdk.callback.data.SyncSleepJLCallback
import com.example.blesdk.callback.data.SyncStepJL2Callback
import com.example.blesdk.callback.data.SyncStepJLCallback
import com.example.blesdk.rwbaselibrary.HandlerCallback
import com.example.blesdk.rwbaselibrary.WeakHandler
import com.example.blesdk.rwbaselibrary.XLogUtils

/**
 * Single shared instance reached through service; the private constructor blocks others.
 * typedPending, the callback list and the step-format flag are shared by every entry point, and
 * the full sync's listeners also call typedDone, so their answers can count down typed syncs that
 * are pending at the same time.
 */
class SyncJLDataService private constructor() : HandlerCallback {

    internal val TAG = SyncJLDataService::class.java.simpleName

    companion object {
        /**
         * LazyThreadSafetyMode.NONE does no locking, so the instance is created on first access
         * without synchronization.
         */
        val service: SyncJLDataService by lazy(mode = LazyThreadSafetyMode.NONE) {
            SyncJLDataService()
        }
    }

    /**
     * Created on first use; within this class its only use is removeCallbacksAndMessages(null),
     * which drops anything queued on it when a sync ends.
     */
    private val weakHandler by lazy { WeakHandler(this) }

    /**
     * Required by HandlerCallback and left empty, so any message delivered to the handler is
     * ignored.
     */
    override fun onMessage(message: Message) {

    }

    /**
     * Listener for BLE_KEY_ACTIVITY_CURRENT_DAY, whose data already arrives as StepSyncBean and is
     * forwarded unchanged through onSyncStep. Both the result and the failure path pass the
     * listener to DHBleSdk.dispose and then count down a typed sync; a failure tells the
     * registered callbacks nothing.
     */
    private val stepJL2Callback by lazy {
        object : SyncStepJL2Callback {
            /**
             * Only logs; nothing is forwarded and typedPending is not touched, so a typed sync
             * ends only through onResult or onFail.
             */
            override fun onSuccess() {
                Log.e(TAG, "stepJL2Callback onSuccess")
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "步数杰里2同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<StepSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "步数杰里2同步成功 size ${data?.size}")
                DHBleSdk.dispose(this)
                callbacks.forEach {
                    it.onSyncStep(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Listener for BLE_KEY_ACTIVITY history steps, queued only by the full sync. Unlike the other
     * listeners it ends with onFinish or onError instead of typedDone, so its answer is what
     * reports a full sync as finished or failed.
     */
    private val stepCallback by lazy {
        object : SyncStepJLCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "历史步数同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                // Only onSyncError is sent here; callbacks do not get onSyncFinish after this
                // failure.
                onError(errorCode)
            }

            override fun onResult(data: List<JLStepSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "步数同步成功 size ${data?.size}")
                // Hourly records are regrouped per date with totals, so callbacks receive the same
                // StepSyncBean shape as from the current-day listener.
                val data2 = handleJLStepToJL2Step(data)
                callbacks.forEach {
                    it.onSyncStep(data2)
                }
                onFinish()
            }
        }
    }

    /**
     * Copy of the support menu's isActivityDataStaticTran2 taken at the start of each sync; the
     * setter below takes no value and resets it to false.
     */
    private var isActivityDataStaticTran2: Boolean = false
    private fun setActivityDataStaticTran2() {
        isActivityDataStaticTran2 = false
    }

    /**
     * Listener for BLE_KEY_SLEEP. It is the only listener besides the history-step one whose
     * failure reaches callbacks through onError, and it still counts down a typed sync afterwards.
     */
    private val sleepCallback by lazy {
        object : SyncSleepJLCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "睡眠同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                onError(errorCode)
                typedDone()
            }

            override fun onResult(data: List<JLSleepSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "睡眠同步成功")
                DHBleSdk.dispose(this)
                // A null result skips forwarding entirely but typedDone below still runs, so a
                // pending typed sync can finish.
                data?.let {
                    // Converts state-change records into sessions; the list can be empty when no
                    // 17…34 pair yields a segment of positive length.
                    val data2 = handleJLSleepToRWSleep(data)
                    callbacks.forEach {
                        it.onSyncSleep(data2)
                    }
                }
                typedDone()
            }
        }
    }

    /**
     * Heart-rate listener: the result is forwarded as received, null included, with no dispose
     * call on that path; a failure disposes and counts down without notifying callbacks.
     */
    private val hrCallback by lazy {
        object : SyncHeartRateCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "心率同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: MutableList<HeartRateSyncBean>?) {
                Log.e("qob", "onResult hr ${data?.size}")
                callbacks.forEach {
                    it.onSyncHr(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Blood-oxygen listener with the same pattern as heart rate: failures are logged, disposed and
     * counted down, never forwarded.
     */
    private val boCallback by lazy {
        object : SyncBoCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "血氧同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<BloodOxySyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "血氧同步成功 ${data?.size}")
                callbacks.forEach {
                    it.onSyncBo(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Blood-pressure listener; same result and failure handling as the blood-oxygen listener.
     */
    private val bpCallback by lazy {
        object : SyncBpCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "血压同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<BloodPressSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "血压同步成功 ${data?.size}")
                callbacks.forEach {
                    it.onSyncBp(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Muslim-count listener; forwards the list unchanged and counts down on either path.
     */
    private val muslimCountCallback by lazy {
        object : SyncMuslimCountCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "Muslim计数同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<MuslimCountSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "MUSLIM计数同步成功")
                callbacks.forEach {
                    it.onSyncMuslimCount(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Blood-sugar listener; forwards unchanged on result, disposes only on failure, counts down on
     * both.
     */
    private val bloodSugarCallback by lazy {
        object : SyncBloodSugarCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "血糖同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<BloodSugarSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "血糖同步成功")
                callbacks.forEach {
                    it.onSyncBloodSugar(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Stress listener (BLE_KEY_STRESS); its data is forwarded through onSyncPressure.
     */
    private val pressureCallback by lazy {
        object : SyncPressureCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "压力同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<PressureSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "压力同步成功")
                callbacks.forEach {
                    it.onSyncPressure(data)
                }
                typedDone()
            }
        }
    }

    /**
     * HRV listener; same handling as the other single-type listeners.
     */
    private val hrvCallback by lazy {
        object : SyncHrvCallback {
            override fun onSuccess() {
            }

            override fun onFail(errorCode: Int) {
                XLogUtils.saveDeviceLog(TAG, "HRV同步失败[$errorCode]")
                DHBleSdk.dispose(this)
                typedDone()
            }

            override fun onResult(data: List<HrvSyncBean>?) {
                XLogUtils.saveDeviceLog(TAG, "HRV同步成功 ${data?.size}")
                callbacks.forEach {
                    it.onSyncHrv(data)
                }
                typedDone()
            }
        }
    }

    /**
     * Queues one batch with a READ command for every type the support menu enables. Each listener
     * is subscribed before the batch is enqueued, so it is registered when answers arrive. With no
     * support menu it returns silently and no callback hears anything. typedPending is not raised
     * here.
     */
    fun syncRingHealthData() {
        val supportMenuBean = RingBleDataManager.supportMenuBean
        if (supportMenuBean != null) {
            // Refreshed on every sync so it reflects the menu currently held by
            // RingBleDataManager.
            isActivityDataStaticTran2 = supportMenuBean.isActivityDataStaticTran2


            val commands = mutableListOf<RingKeyCmdModel>()
            if (supportMenuBean.isActivityDataStaticTran2) {
                DHBleSdk.subscribeData(stepJL2Callback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_ACTIVITY_CURRENT_DAY,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isSleep) {
                DHBleSdk.subscribeData(sleepCallback)
                // Sleep is the only type sent with GET_DEL_GET_DEL; every other command in this
                // class uses GET_GET_DEL.
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_DEL_GET_DEL,
                        BleKey.BLE_KEY_SLEEP,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isHr) {
                DHBleSdk.subscribeData(hrCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_HEART_RATE,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isHrv) {
                DHBleSdk.subscribeData(hrvCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_HRV,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isBloodOxy) {
                DHBleSdk.subscribeData(boCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_BLOOD_OXYGEN,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isBloodPress) {
                DHBleSdk.subscribeData(bpCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_BLOOD_PRESSURE,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isPressure) {
                DHBleSdk.subscribeData(pressureCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_STRESS,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isBloodSugar) {
                DHBleSdk.subscribeData(bloodSugarCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_BLOOD_SUGAR,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            if (supportMenuBean.isMuslimCountData) {
                DHBleSdk.subscribeData(muslimCountCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_MUSLIM_COUNT,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }
            // Added last to the list; this type's listener is the one that calls onFinish for the
            // full sync.
            if (supportMenuBean.isStep) {
                DHBleSdk.subscribeData(stepCallback)
                commands.add(
                    RingKeyCmdModel(
                        SendDataType.GET_GET_DEL,
                        BleKey.BLE_KEY_ACTIVITY,
                        BleKeyFlag.READ,
                        byteArrayOf()
                    )
                )
            }

            // All commands travel in one batch tagged "Health Data Sync"; the typed variant tags
            // its batch with the type code instead.
            RingBleDataManager.enqueueBatch(
                RingCommandBatch(
                    groups = commands,
                    batchTag = "Health Data Sync"
                )
            )
        }
    }

    /**
     * Reads a single data type. Codes: 1 heart rate, 13 HRV, 3 blood oxygen, 4 blood pressure, 21
     * sleep, 20 current-day activity, 8 stress, 9 blood sugar, 10 Muslim count. The answer (or failure) of the last typed sync
     * queued ends them with onFinish.
     */
    fun syncRingHealthDataByType(type: Int) {
        // Without a support menu nothing is queued, typedPending is left unchanged and no callback
        // fires.
        val supportMenuBean = RingBleDataManager.supportMenuBean ?: return
        isActivityDataStaticTran2 = supportMenuBean.isActivityDataStaticTran2

        val commands = mutableListOf<RingKeyCmdModel>()
        // Each code selects one key and is used only when its support flag is set. History steps
        // (BLE_KEY_ACTIVITY) have no code, and an unknown code, code 20 without
        // isActivityDataStaticTran2, or any unsupported type leaves commands empty.
        when (type) {
            // 心率数据
            1 -> {
                if (supportMenuBean.isHr) {
                    DHBleSdk.subscribeData(hrCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_HEART_RATE,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // HRV数据
            13 -> {
                if (supportMenuBean.isHrv) {
                    DHBleSdk.subscribeData(hrvCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_HRV,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // 血氧数据
            3 -> {
                if (supportMenuBean.isBloodOxy) {
                    DHBleSdk.subscribeData(boCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_BLOOD_OXYGEN,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }


            // 血压数据
            4 -> {
                if (supportMenuBean.isBloodPress) {
                    DHBleSdk.subscribeData(bpCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_BLOOD_PRESSURE,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // 睡眠数据
            21 -> {
                if (supportMenuBean.isSleep) {
                    DHBleSdk.subscribeData(sleepCallback)
                    // Sleep keeps GET_DEL_GET_DEL here too, matching the full sync.
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_DEL_GET_DEL,
                            BleKey.BLE_KEY_SLEEP,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // 当天活动数据
            20 -> {
                if (supportMenuBean.isActivityDataStaticTran2) {
                    DHBleSdk.subscribeData(stepJL2Callback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_ACTIVITY_CURRENT_DAY,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // 压力数据
            8 -> {
                if (supportMenuBean.isPressure) {
                    DHBleSdk.subscribeData(pressureCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_STRESS,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // 血糖数据
            9 -> {
                if (supportMenuBean.isBloodSugar) {
                    DHBleSdk.subscribeData(bloodSugarCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_BLOOD_SUGAR,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            // MUSLIM_COUNT
            10 -> {
                if (supportMenuBean.isMuslimCountData) {
                    DHBleSdk.subscribeData(muslimCountCallback)
                    commands.add(
                        RingKeyCmdModel(
                            SendDataType.GET_GET_DEL,
                            BleKey.BLE_KEY_MUSLIM_COUNT,
                            BleKeyFlag.READ,
                            byteArrayOf()
                        )
                    )
                }
            }

            else -> {

            }
        }

        // Returning before the increment keeps a request that queued nothing from being counted,
        // so it cannot hold up onFinish; the caller gets no callback for it.
        if (commands.isEmpty()) {
            return
        }

        // One count per queued batch. Example: types 1 and 3 queued back to back raise it to 2;
        // the heart-rate answer drops it to 1 and the blood-oxygen answer to 0, which fires
        // onFinish once.
        typedPending++
        RingBleDataManager.enqueueBatch(
            RingCommandBatch(
                groups = commands,
                batchTag = "Health Data Sync - $type"
            )
        )

    }

    /** Typed syncs queued and not yet answered; the last answer ends them with onFinish. */
    private var typedPending = 0

    /**
     * Decrements only while above zero, so answers from full-sync listeners with no typed sync
     * pending leave it at 0 and fire nothing. onFinish runs only on the step from 1 to 0, and a
     * failure counts the same as a result.
     */
    private fun typedDone() {
        if (typedPending > 0 && --typedPending == 0) onFinish()
    }

    /** 已注册的健康数据同步回调 */
    private val callbacks by lazy { mutableListOf<HealthDataSyncCallback>() }
    /**
     * Membership is tested with ==, which uses equals, so registering an equal callback twice
     * keeps one entry and it is notified once per event.
     */
    fun registerSyncCallback(syncCallback: HealthDataSyncCallback) {
        if (!isHasRegister(syncCallback)) {
            callbacks.add(syncCallback)
        }
    }

    /**
     * Removes only a registered entry; unregistering an unknown callback does nothing.
     */
    fun unRegisterSyncCallback(syncCallback: HealthDataSyncCallback) {
        if (isHasRegister(syncCallback)) {
            callbacks.remove(syncCallback)
        }
    }

    /**
     * Ends a sync from outside the listeners: drops queued handler work and sends progress 100
     * then finish to every callback, like onFinish but without the device log; typedPending is not
     * reset.
     */
    fun onDisError() {
        weakHandler.removeCallbacksAndMessages(null)
        callbacks.forEach {
            it.onSyncProgress(100)
            it.onSyncFinish()
        }
    }

    /**
     * Reports the error only; it sends no progress or finish event.
     */
    internal fun onError(errorCode: Int) {
        callbacks.forEach {
            it.onSyncError(errorCode)
        }
    }

    /**
     * Reached from typedDone when the typed count hits zero and from the history-step listener
     * after its result.
     */
    internal fun onFinish() {
        XLogUtils.saveDeviceLog(TAG,"onFinish")
        weakHandler.removeCallbacksAndMessages(null)
        callbacks.forEach {
            it.onSyncProgress(100)
            it.onSyncFinish()
        }
    }

    /**
     * Shared by register and unregister; matching uses equals, not identity.
     */
    private fun isHasRegister(customCallback: HealthDataSyncCallback): Boolean {
        return callbacks.find {
            it == customCallback
        } != null
    }

    /**
     * 杰里JL步数格式，转成，杰里JL2步数格式
     */
    internal fun handleJLStepToJL2Step(dataSteps: List<JLStepSyncBean>?): MutableList<StepSyncBean> {
        Log.e("qob", "handleJLStepToJL2Step ${dataSteps?.size}")
        // Groups consecutive records that share a date into one StepSyncBean. Each record becomes
        // an item indexed by its hour, and its steps, calorie and distance are added to the
        // totals. Null or empty input returns an empty list. Grouping follows input order, so
        // dates d1, d2, d1 give three beans, not two.
        val data = mutableListOf<StepSyncBean>()
        dataSteps?.let { dataSteps ->
            if (dataSteps.isNotEmpty()) {
                // The first record opens the first group, and its time becomes that group's time.
                var step = StepSyncBean()
                step.time = dataSteps[0].time
                var date = dataSteps[0].date
                step.date = date
                var stepItemBean = mutableListOf<StepItemBean>()
                val first = StepItemBean()
                first.index = dataSteps[0].hour.toInt()
                first.steps = dataSteps[0].steps
                first.calorie = dataSteps[0].calorie
                first.distance = dataSteps[0].distance
                stepItemBean.add(first)
                var total = dataSteps[0].steps
                var totalCa = dataSteps[0].calorie
                var totalDis = dataSteps[0].distance
                val size = dataSteps.size
                // Example: (d1, hour 0, 100 steps), (d1, hour 1, 50), (d2, hour 0, 30) yield a d1
                // bean with totalSteps 150 and itemCount 2, then a d2 bean with totalSteps 30 and
                // itemCount 1.
                for (i in 1 until size) {
                    val bean = dataSteps[i]
                    // A date change closes the current group with its totals and items, then
                    // starts a new one seeded from this record.
                    if (bean.date != date) {
                        date = bean.date
                        step.totalSteps = total
                        step.totalCalorie = totalCa
                        step.totalDistance = totalDis
                        step.items = stepItemBean
                        step.itemCount = stepItemBean.size
                        data.add(step)

                        step = StepSyncBean()
                        step.date = date
                        step.time = bean.time
                        // A fresh list is needed because the closed bean still holds a reference
                        // to the old one, and appending to it would change that bean.
                        stepItemBean = mutableListOf()
                        val item = StepItemBean()
                        item.index = bean.hour.toInt()
                        item.steps = bean.steps
                        item.calorie = bean.calorie
                        item.distance = bean.distance
                        stepItemBean.add(item)
                        total = bean.steps
                        totalCa = bean.calorie
                        totalDis = bean.distance
                    } else {
                        val item = StepItemBean()
                        item.index = bean.hour.toInt()
                        item.steps = bean.steps
                        item.calorie = bean.calorie
                        item.distance = bean.distance
                        stepItemBean.add(item)
                        total += bean.steps
                        totalCa += bean.calorie
                        totalDis += bean.distance
                    }
                }
                // The last group is never closed inside the loop, so it is finished and added
                // here.
                step.totalSteps = total
                step.totalCalorie = totalCa
                step.totalDistance = totalDis
                step.items = stepItemBean
                step.itemCount = stepItemBean.size
                data.add(step)
            }
        }
        return data
    }

    internal fun handleJLSleepToRWSleep(dataSleeps: List<JLSleepSyncBean>?): MutableList<SleepSyncBean> {
        // Walks state-change records in order and builds one SleepSyncBean per session opened by a
        // 17 record and closed by a 34 record. Each record ends the segment begun by the previous
        // record (changeBean). The segment length is the time difference divided by 60, truncated,
        // and its type is mapSleepType of the record that began it. Null or empty input gives an
        // empty list.
        val list = mutableListOf<SleepSyncBean>()

        dataSleeps?.let { dataSleeps ->
            if (dataSleeps.isNotEmpty()) {
                var sleep: SleepSyncBean? = null
                var sleepItems = mutableListOf<SleepItemBean>()
                var startSleep = false // 以17为睡觉开始
                var startTime: Long = 0
                // Record that began the currently open segment; null after a 34 until the next
                // record.
                var changeBean: JLSleepSyncBean? = null

                dataSleeps.forEach {
                    when (it.sleepModel) {
                        17 -> {
                            // A 17 while a session is still open replaces it, so the earlier
                            // unfinished session is dropped without being added.
                            sleep = SleepSyncBean()
                            sleepItems = mutableListOf()
                            startSleep = true
                            startTime = it.time
                            changeBean = it
                        }

                        // 以34为睡觉结束
                        34 -> {
                            // A 34 outside a session, meaning no 17 since the last 34, only resets
                            // state.
                            if (startSleep && sleep != null && changeBean != null) {
                                // 睡觉->清醒, 这段睡眠结束
                                val item = SleepItemBean()
                                // Example: 17 at 0, model 1 at 600, 34 at 1800 give a 17 segment
                                // of length 10 typed 1 and a model-1 segment of length 20 typed 2.
                                // The session then has asleepTime 0, awakeTime 1800,
                                // totalSleepTime 30 and itemCount 2.
                                item.len = ((it.time - (changeBean?.time
                                    ?: 0)) / 60).toInt()
                                item.sleepType = mapSleepType(changeBean?.sleepModel ?: 0)
                                // A difference under 60, such as 59, truncates to 0 and the
                                // segment is dropped.
                                if (item.len > 0) {
                                    sleepItems.add(item)
                                }

                                // time and awakeTime both take the closing record's time.
                                // totalSleepTime spans the whole session with the same division by
                                // 60, so it also counts time from dropped zero-length segments.
                                sleep!!.time = it.time
                                sleep!!.asleepTime = startTime
                                sleep!!.awakeTime = it.time
                                sleep!!.totalSleepTime =
                                    (sleep!!.awakeTime - sleep!!.asleepTime) / 60
                                sleep!!.itemCount = sleepItems.size
                                sleep!!.items = sleepItems

                                // A session whose segments all had zero length is discarded.
                                if (sleepItems.isNotEmpty()) {
                                    list.add(sleep!!)
                                }
                            }
                            // After this, records up to the next 17 produce no segments and only
                            // move changeBean.
                            startSleep = false
                            changeBean = null
                        }

                        else -> {
                            if (startSleep && sleep != null && changeBean != null) {
                                // 转换格式
                                val item = SleepItemBean()
                                item.len = ((it.time - (changeBean?.time
                                    ?: 0)) / 60).toInt()
                                item.sleepType = mapSleepType(changeBean?.sleepModel ?: 0)
                                if (item.len > 0) {
                                    sleepItems.add(item)
                                }
                            }
                            // Updated even outside a session, but the next 17 overwrites it, so
                            // until then it has no effect on the output.
                            changeBean = it
                        }
                    }
                }
            }
        }

        // A session still open when the records run out has no 34 and is not returned.
        return list
    }

    /**
     * Maps device sleep models to output types: 1 to 2, 2 to 1, 4 to 3, and the session-start
     * model 17 to 1, the same as model 2. Anything else, including 34, gives 0.
     */
    private fun mapSleepType(sleepModel: Int): Int {
        return when (sleepModel) {
            1 -> 2
            2 -> 1
            4 -> 3
            17 -> 1
            else -> 0
        }
    }

}
