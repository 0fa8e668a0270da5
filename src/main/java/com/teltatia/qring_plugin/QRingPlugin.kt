/*
 * Gathers the plugin's tuning constants, module-level shared state and pure helpers for the sync
 * and measurement code. The helpers decide what an auto-pressure tick does, keep and drain a
 * rolling health buffer and filter repeated metric values. They also turn ring times and
 * temperature series into time/value records and clamp intervals and phase timeouts. Clock and
 * time zone come in as parameters, so each result depends only on its arguments. healthBufferAdd
 * and healthBufferDrain work on a list the caller passes in, and neither locks it.
 */
package com.teltatia.qring_plugin

import android.app.Application
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.le.ScanResult
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.SharedPreferences
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.util.Log
import android.util.SparseArray
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.lanriren.ble.base.bean.SleepDisplay
import com.lanriren.ble.base.bluetooth.BleBaseControl
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.bluetooth.DeviceManager
import com.lanriren.ble.base.bluetooth.QCDataParser
import com.lanriren.ble.base.bluetooth.queue.BleThreadManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.IIntervalBloodOxygenCallback
import com.lanriren.ble.base.communication.ILargeDataLaunchSleepResponse
import com.lanriren.ble.base.communication.ILargeDataResponse
import com.lanriren.ble.base.communication.ILargeDataSleepResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback
import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity
import com.lanriren.ble.base.communication.bigData.bean.ManualBloodOxygen
import com.lanriren.ble.base.communication.bigData.bean.ManualHeartRate
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualBloodOxygenResponse
import com.lanriren.ble.base.communication.bigData.resp.ILargeDataManualHeartRateResponse
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureEntity
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity
import com.lanriren.ble.base.communication.entity.AlarmEntity
import com.lanriren.ble.base.communication.entity.StartEndTimeEntity
import com.lanriren.ble.base.communication.file.FileHandle
import com.lanriren.ble.base.communication.file.SimpleCallback
import com.lanriren.ble.base.communication.req.AppRevisionResp
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.req.BatterySavingReq
import com.lanriren.ble.base.communication.req.BloodOxygenSettingReq
import com.lanriren.ble.base.communication.req.BpSettingReq
import com.lanriren.ble.base.communication.req.BrightnessSettingsReq
import com.lanriren.ble.base.communication.req.CameraReq
import com.lanriren.ble.base.communication.req.DeviceSupportReq
import com.lanriren.ble.base.communication.req.DndReq
import com.lanriren.ble.base.communication.req.FindDeviceReq
import com.lanriren.ble.base.communication.req.HRVReq
import com.lanriren.ble.base.communication.req.HeartRateSettingReq
import com.lanriren.ble.base.communication.req.HrvSettingReq
import com.lanriren.ble.base.communication.req.MixtureReq
import com.lanriren.ble.base.communication.req.MuslimReq
import com.lanriren.ble.base.communication.req.MuslimTargetReq
import com.lanriren.ble.base.communication.req.PalmScreenReq
import com.lanriren.ble.base.communication.req.PhoneSportReq
import com.lanriren.ble.base.communication.req.PressureReq
import com.lanriren.ble.base.communication.req.PressureSettingReq
import com.lanriren.ble.base.communication.req.ReadAlarmReq
import com.lanriren.ble.base.communication.req.ReadDetailSportDataReq
import com.lanriren.ble.base.communication.req.ReadDrinkAlarmReq
import com.lanriren.ble.base.communication.req.ReadHeartRateReq
import com.lanriren.ble.base.communication.req.ReadPressureReq
import com.lanriren.ble.base.communication.req.RestoreKeyReq
import com.lanriren.ble.base.communication.req.SetANCSReq
import com.lanriren.ble.base.communication.req.SetAlarmReq
import com.lanriren.ble.base.communication.req.SetDrinkAlarmReq
import com.lanriren.ble.base.communication.req.SetSitLongReq
import com.lanriren.ble.base.communication.req.SetTimeReq
import com.lanriren.ble.base.communication.req.SimpleKeyPowerOffReq
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.req.StartHeartRateReq
import com.lanriren.ble.base.communication.req.SugarLipidsSettingReq
import com.lanriren.ble.base.communication.req.TargetSettingReq
import com.lanriren.ble.base.communication.req.TimeFormatReq
import com.lanriren.ble.base.communication.req.TouchControlReq
import com.lanriren.ble.base.communication.rsp.AppSportRsp
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.BatteryRsp
import com.lanriren.ble.base.communication.rsp.BatterySavingRsp
import com.lanriren.ble.base.communication.rsp.BloodOxygenSettingRsp
import com.lanriren.ble.base.communication.rsp.BloodSugarLipidsSettingRsp
import com.lanriren.ble.base.communication.rsp.BpSettingRsp
import com.lanriren.ble.base.communication.rsp.CameraNotifyRsp
import com.lanriren.ble.base.communication.rsp.DeviceNotifyRsp
import com.lanriren.ble.base.communication.rsp.DeviceSupportFunctionRsp
import com.lanriren.ble.base.communication.rsp.DeviceSupportRsp
import com.lanriren.ble.base.communication.rsp.HRVSettingRsp
import com.lanriren.ble.base.communication.rsp.HeartRateSettingRsp
import com.lanriren.ble.base.communication.rsp.PalmScreenRsp
import com.lanriren.ble.base.communication.rsp.PressureSettingRsp
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import com.lanriren.ble.base.communication.rsp.ReadBlePressureRsp
import com.lanriren.ble.base.communication.rsp.ReadDetailSportDataRsp
import com.lanriren.ble.base.communication.rsp.SetTimeRsp
import com.lanriren.ble.base.communication.rsp.SleepNewProtoResp
import com.lanriren.ble.base.communication.rsp.StartHeartRateRsp
import com.lanriren.ble.base.communication.rsp.TodaySportDataRsp
import com.lanriren.ble.base.communication.rsp.TouchControlResp
import com.lanriren.ble.base.communication.sport.BaseCallback
import com.lanriren.ble.base.communication.sport.SportPlusEntity
import com.lanriren.ble.base.communication.sport.SportPlusHandle
import com.lanriren.ble.base.communication.utils.ByteUtil
import com.lanriren.ble.base.scan.BleScannerHelper
import com.lanriren.ble.base.scan.ScanRecord
import com.lanriren.ble.base.scan.ScanWrapperCallback
import com.lanriren.ble.base.util.MessPushUtil
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.embedding.engine.plugins.activity.ActivityPluginBinding
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugin.common.MethodChannel.MethodCallHandler
import io.flutter.plugin.common.MethodChannel.Result
import java.util.Arrays
import java.util.Calendar
import java.util.TimeZone
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref

private const val DEFAULT_HEART_INTERVAL_MIN = 30
private const val DEFAULT_TEMP_INTERVAL_MIN = 30
private const val DEFAULT_BP_INTERVAL_MIN = 60
private const val DEFAULT_SPO2_INTERVAL_MIN = 60

/**
 * Neither mode code appears in VALID_INTERVALS_MIN, so neither can match a real period.
 */
private const val INTERVAL_SMART = 1
private const val INTERVAL_OFF = 99

/// Fixed grid of measurement periods in minutes.
internal val VALID_INTERVALS_MIN = intArrayOf(5, 10, 15, 20, 30, 60)

// Ring skin-temperature monitoring.
private const val TEMP_INTERVAL_OFF = 99
private const val DEFAULT_TEMP_START = 5
private const val TEMP_WIRE_MIN = 2
private const val TEMP_WIRE_MAX = 120
private val VALID_TEMP_INTERVALS_MIN = intArrayOf(5, 10, 15, 20, 30, 60)
private const val TEMP_FILEHANDLE_GRACE_MS = 2500L
private const val TEMP_FILEHANDLE_PHASE_TIMEOUT_MS = 20000L
private const val HISTORY_SYNC_DAYS = 2
private const val HISTORY_SYNC_DELAY_MS = 3500L
/// Per-phase BLE callback timeout before forcing the next phase.
private const val PHASE_TIMEOUT_MS = 6000L
private const val SYNC_TOTAL_DEADLINE_MS = 90000L
private const val SYNC_GLOBAL_FALLBACK_MS = 120000L

private const val INTERVAL_READ_TIMEOUT_MS = 6000L

private const val SUPPORT_CAP_READ_TIMEOUT_MS = 4000L

private const val SPORT_HISTORY_TIMEOUT_MS = 20000L

/// Phase-2: first pulled day with sport.
private const val PHASE2_SPORT_FIRST_DAY = 1

private const val SPO2_AUTO_TIMEOUT_MS = 15000L

private const val TODAY_STEPS_CMD = 72
private const val TODAY_STEPS_TIMEOUT_MS = 5000L

/// Palm raise-to-wake.
private const val PALM_SCREEN_CMD = 5

/// Drink water reminder.
private const val DRINK_READ_CMD = 40
private const val DRINK_SLOTS = 8

/// Alarm read.
private const val ALARM_READ_CMD = 36
private const val ALARM_SLOTS = 5

/// Sedentary reminder read.
private const val SIT_LONG_READ_CMD: Byte = 38

private const val TASBIH_NOTIFY_CMD = 37

private const val TOUCH_EVENT_CMD = 45

/// Live exercise.
private const val SPORT_REQ_CMD = 119
private const val SPORT_LIVE_CMD = 120

private const val QRING_SDK_VERSION = "1.0.0.7"

private const val RING_CALIBRATION_NOTIFY_KEY = -223
private const val RING_CALIBRATION_GUARD_MS = 125000L

private const val TAG = "QRingPlugin"

internal var latestPlugin: QRingPlugin? = null

/// Temperature value 20.0 is treated as no reading and dropped.
const val TEMP_SENTINEL_C = 20.0
/// A measure-active flag older than this no longer defers the auto-pressure tick.
const val MEASURE_STALE_MS = 120_000L

private const val SYNC_WATCHDOG_MARKER = "wd2"

internal val sharedHealthBuffer = mutableListOf<HealthBufferEntry>()
/**
 * Reading the const AUTO_PRESSURE_PERIOD_MS before its declaration works because const values are
 * inlined at compile time.
 */
internal var sharedAutoPressurePeriodMs = AUTO_PRESSURE_PERIOD_MS
internal var sharedAutoPressureRunnable: Runnable? = null
const val AUTO_PRESSURE_PERIOD_MS = 30 * 60 * 1000L
const val AUTO_PRESSURE_FIRST_TICK_MS = 10_000L
const val AUTO_PRESSURE_RETRY_MS = 60_000L
/// Size cap of the shared health buffer, applied on add.
const val HEALTH_BUFFER_MAX_PER_TYPE = 288
/// Drop shared-buffer entries older than this on add.
const val HEALTH_BUFFER_RETENTION_MS = 48L * 60 * 60 * 1000

/// Decides what an auto-pressure timer tick does.
fun autoPressureTickAction(
    isConnected: Boolean,
    historySyncing: Boolean,
    measureActive: Boolean,
    measureActiveAgeMs: Long = 0,
): String = when {
    // The checks run in order: disconnected wins over syncing, which wins over a running
    // measurement; connected, not syncing and measuring with age 120000 gives send.
    !isConnected -> "skip_disconnected"
    historySyncing -> "defer_syncing"
    // A stale measure-active flag stops deferring once it reaches MEASURE_STALE_MS.
    measureActive && measureActiveAgeMs < MEASURE_STALE_MS -> "defer_measure_active"
    else -> "send"
}

internal fun healthBufferAdd(buffer: MutableList<HealthBufferEntry>, entry: HealthBufferEntry, nowMs: Long) {
    // The entry is added before pruning, so one already older than 48 hours is dropped at once.
    buffer.add(entry)
    val cutoff = nowMs - HEALTH_BUFFER_RETENTION_MS
    buffer.removeAll { it.timestampMs < cutoff }
    // The cap counts every entry regardless of type and drops entries by insertion order, not by
    // timestamp.
    while (buffer.size > HEALTH_BUFFER_MAX_PER_TYPE) buffer.removeAt(0)
}

/// Groups buffered values by type, each with its "time"; clears buffer.
internal fun healthBufferDrain(buffer: MutableList<HealthBufferEntry>): Map<String, List<Map<String, Any>>> {
    if (buffer.isEmpty()) return emptyMap()
    val grouped = linkedMapOf<String, MutableList<Map<String, Any>>>()
    for (e in buffer) {
        // Each record copies the entry's values and sets time last, so a time key in values is
        // replaced; types keep the order in which they were first seen.
        grouped.getOrPut(e.type) { mutableListOf() }.add(
            LinkedHashMap<String, Any>().apply { e.values.forEach { (k, v) -> if (v != null) put(k, v) }; put("time", e.timestampMs) },
        )
    }
    // Clearing after grouping hands every entry to the caller exactly once.
    buffer.clear()
    return grouped
}

/**
 * Example: last 72 and value 72 gives false, while last null and value 65 gives true; zero or null
 * values never emit.
 */
fun shouldEmitMetricValue(lastEmitted: Int?, value: Int?): Boolean =
    value != null && value > 0 && (lastEmitted == null || lastEmitted != value)

/**
 * Battery and firmware frames are never live, and no frame is live while a measurement runs.
 */
fun isLiveFrame(measureActive: Boolean, type: String): Boolean =
    !measureActive && type != "battery" && type != "firmwareVersion"

/**
 * Only null falls back to 5; a cached 0 is returned unchanged.
 */
fun resolveHrStartInterval(ringCached: Int?): Int = ringCached ?: 5

/// Offset of the default zone relative to UTC+8.
private fun deviceToLocalOffsetMs(nowMs: Long): Long =
    TimeZone.getDefault().getOffset(nowMs) - 28_800_000L

/// Reads [raw] seconds as Asia/Shanghai wall-clock time and re-reads that wall clock in [local].
fun ringSportStartToEpochSec(raw: Long, local: TimeZone = TimeZone.getDefault()): Long {
    val ms = raw * 1000L
    val wall = ms + TimeZone.getTimeZone("Asia/Shanghai").getOffset(ms)
    // The inner getOffset estimates the UTC instant for the wall time and the outer one takes the
    // local offset there; with local Asia/Shanghai the result equals raw, and with UTC it is raw
    // plus 28800.
    return (wall - local.getOffset(wall - local.getOffset(wall))) / 1000L
}

/// Clamps to the wire range and snaps to the nearest grid value; off when disabled.
fun normalizeTempIntervalMin(min: Int, enabled: Boolean): Int {
    if (!enabled) return TEMP_INTERVAL_OFF
    // Example: 25 clamps to 25, is off the grid and ties between 20 and 30, and the strict
    // less-than keeps the earlier 20; an input of 1 clamps to 2 and snaps to 5.
    val clamped = min.coerceIn(TEMP_WIRE_MIN, TEMP_WIRE_MAX)
    val grid = VALID_TEMP_INTERVALS_MIN
    if (clamped in grid) return clamped
    var nearest = grid[0]
    for (v in grid) {
        if (Math.abs(v - clamped) < Math.abs(nearest - clamped)) nearest = v
    }
    return nearest
}

/**
 * 0 becomes 1 and 300 becomes 255.
 */
fun normalizeBpMultiple(multiple: Int): Int = multiple.coerceIn(1, 255)

/**
 * Example: 36.47 becomes 364.7, rounds to 365 and returns 36.5.
 */
fun roundTempC(v: Float): Double = Math.round(v * 10.0) / 10.0

/// One record per valid slot; for today (dayIndex 0) slots after [nowMinute] are skipped.
fun temperatureSeriesToRecords(
    dayIndex: Int,
    timeSpanMin: Int,
    values: FloatArray?,
    nowMinute: Int,
    baseMs: Long,
): List<Map<String, Any>> {
    if (values == null) return emptyList()
    // A zero or negative span counts as one minute per slot.
    val span = if (timeSpanMin > 0) timeSpanMin else 1
    val records = ArrayList<Map<String, Any>>(values.size)
    for (i in values.indices) {
        val temp = roundTempC(values[i])
        // Filtering uses the rounded value, so 19.96 rounds to 20.0 and is dropped.
        if (temp <= 0.0 || temp == TEMP_SENTINEL_C) continue
        val minute = i * span
        // With span 30 and nowMinute 600, slot 20 (minute 600) is kept and slot 21 (minute 630) is
        // skipped.
        if (dayIndex == 0 && minute > nowMinute) continue
        records.add(mapOf("time" to baseMs + minute * 60_000L, "value" to temp))
    }
    return records
}

fun temperatureOnceToRecords(items: List<TemperatureOnceEntity>?): List<Map<String, Any>> {
    if (items == null) return emptyList()
    // mTime is used unchanged as the record time, and the same rounding and 20.0 rule apply as for
    // series.
    return items.map { it.mTime to roundTempC(it.mValue) }
        .filter { it.second > 0.0 && it.second != TEMP_SENTINEL_C }
        .map { mapOf("time" to it.first, "value" to it.second) }
}

/// Phase timeout shortened to the time left before the deadline; 0 once it has passed.
fun effectivePhaseTimeoutMs(timeoutMs: Long, deadlineMs: Long, nowMs: Long): Long {
    val remaining = deadlineMs - nowMs
    // Example: a 6000 ms timeout with 2500 ms left gives 2500, and a deadline 10 ms past gives 0.
    return if (remaining > 0L) minOf(timeoutMs, remaining) else 0L
}

/// Accepts slots up to one minute in the future.
fun slotTimeValid(timeMs: Long, nowMs: Long): Boolean = timeMs <= nowMs + 60_000L

// The interval read-back (readQringIntervalSettings) knows the SDK's setting replies under these names.
internal typealias HeartRateResponse = HeartRateSettingRsp
internal typealias BloodOxygenResponse = BloodOxygenSettingRsp
internal typealias PressureResponse = PressureSettingRsp
internal typealias HrvResponse = HRVSettingRsp
internal typealias BpResponse = BpSettingRsp

internal fun HeartRateResponse.getInterval(): Int = heartInterval

internal fun BpResponse.getIntervalInMinutes(): Int = multiple

/** Reads alarm slot [index] with an [AlarmSlotResponse], which asks for the next; answers the list after the last. */
internal fun readAlarmSlotsNext(
    count: Int,
    result: MethodChannel.Result,
    slots: ArrayList<Map<String, Any>>,
    plugin: QRingPlugin,
    cmd: Int,
    newReq: (Int) -> BaseReqCmd,
    label: String,
    index: Int,
) {
    if (index >= count) { result.success(slots); return }
    val answered = AtomicBoolean(false)
    val timeout = Runnable {
        if (answered.compareAndSet(false, true)) {
            Log.w(TAG, "[QR-alarm] $label slot timeout")
            result.success(null)
        }
    }
    plugin.mainHandler.postDelayed(timeout, 4000)
    plugin.injectRsp(cmd, QRingPlugin.AlarmCapture())
    CommandHandle.getInstance().executeReqCmd(
        newReq(index),
        AlarmSlotResponse(plugin, index, answered, timeout, slots, count, result, cmd, newReq, label),
    )
}

/** Counts one interval-setting reply; after the last, [onDone] gets the map once, on the main looper. */
internal fun readQringIntervalSettingsComplete(
    lock: Any,
    plugin: QRingPlugin,
    pending: Ref.IntRef,
    finished: Ref.BooleanRef,
    onDone: (Map<String, Any>) -> Unit,
    map: HashMap<String, Any>,
) {
    val fire = synchronized(lock) {
        pending.element--
        if (pending.element <= 0 && !finished.element) {
            finished.element = true
            true
        } else false
    }
    if (fire) plugin.mainHandler.post { onDone(map) }
}

class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

    private var keepAliveServiceRequested = false

    internal var application: Application? = null

    /**
     * This uses the same file and key prefix as the Flutter shared_preferences plugin on Android,
     * so the Dart side can read PREF_KEEP_ALIVE. If this is first accessed before application is
     * set, null is cached for good.
     */
    private val nativePrefs: android.content.SharedPreferences? by lazy {
        application?.getSharedPreferences("FlutterSharedPreferences", Context.MODE_PRIVATE)
    }

    /**
     * Volatile flags are written and read from both SDK callbacks and the main thread, so writes
     * must be visible across threads.
     */
    @Volatile private var sdkInitialized = false

    private var realtimeHeartRegistered = false

    @Volatile private var heartValueReceived = false
    @Volatile private var heartStreamMode = false
    private var heartFallbackRunnable: Runnable? = null
    private var scanSink: EventChannel.EventSink? = null
    internal var connectionSink: EventChannel.EventSink? = null
    internal var healthSink: EventChannel.EventSink? = null
    private var syncSink: EventChannel.EventSink? = null
    private var cameraSink: EventChannel.EventSink? = null
    private var touchSink: EventChannel.EventSink? = null
    private var sportSink: EventChannel.EventSink? = null
    private var tasbihSink: EventChannel.EventSink? = null
    private var monitorRunnable: Runnable? = null

    private var calibrationResult: MethodChannel.Result? = null
    private var calibrationBio: Boolean = false
    private var calibrationPs: Boolean = false
    private var calibrationGuard: Runnable? = null
    /**
     * LinkedHashMap keeps calibration answers in the order they arrived.
     */
    private val calibrationAnswers = LinkedHashMap<String, Int>()

    private var firmwareResult: MethodChannel.Result? = null
    @Volatile private var firmwareVersion: String? = null
    private var connectionReceiver: BroadcastReceiver? = null
    private var bondReceiver: BroadcastReceiver? = null

    @Volatile internal var deviceSupportCache: Map<String, Any>? = null

    @Volatile private var measureActive: Boolean = false
    @Volatile private var measureActiveSinceMs: Long = 0L

    @Volatile private var syncStartMs: Long = 0L

    @Volatile internal var historySyncing: Boolean = false
    private var syncGlobalWatchdog: Runnable? = null

    @Volatile private var syncDeadlineMs: Long = 0L
    internal var lastConnectedMac: String? = null

    /**
     * Defaults to 2.
     */
    @Volatile private var historySyncDays: Int = 2
    private var lastTempWriteFrame: ByteArray? = null
    private var tempSeriesQuietTimer: Runnable? = null

    @Volatile private var largeDataResponded: Boolean = false

    @Volatile internal var supportIntervalTempCap: Boolean? = null

    @Volatile internal var timeFeaturesCache: Map<String, Boolean>? = null

    @Volatile internal var ringHrStartInterval: Int? = null

    private var diagProbeDone: Boolean = false

    private var sportListenerRegistered: Boolean = false
    private var touchListenerRegistered: Boolean = false
    private var cameraListenerRegistered: Boolean = false
    private var sportNotifyRegistered: Boolean = false
    private var tasbihListenerRegistered: Boolean = false

    internal val mainHandler = Handler(Looper.getMainLooper())
    @Volatile private var currentMeasure = "heartRate"

    /**
     * Keyed by metric type. It holds the last value sent per metric and is what de-duplication
     * compares against.
     */
    private val lastEmittedValues = HashMap<String, Int>()

    private val sportHistoryBusy = AtomicBoolean(false)

    private val measureResponse = object : ICommandResponse<StartHeartRateRsp> {
        override fun onDataResponse(resp: StartHeartRateRsp) {
            emitData(resp)
        }
    }

    private val PREF_KEEP_ALIVE = "flutter.qring_plugin_own_keep_alive"

    private val realtimeHeartResponse = object : ICommandResponse<StartHeartRateRsp> {
        override fun onDataResponse(resp: StartHeartRateRsp) {
            // Only responses whose type is 6 are handled here; every other type returns without
            // emitting.
            if (resp.type.toInt() != 6) return
            if (heartStreamMode) {
                // Stream mode forwards every positive reading without de-duplication
                if (resp.value <= 0) return
                // Stream mode sets heartValueReceived directly and does not call
                // onHeartValueEmitted, unlike the de-duplicated path below.
                heartValueReceived = true
                // Updating the last value even in stream mode means a later switch back to
                // de-duplicated mode compares against the most recent streamed reading.
                lastEmittedValues["heartRate"] = resp.value
                healthSink?.success(mapOf(
                    "type" to "heartRate",
                    "values" to mapOf("heartRate" to resp.value),
                    "timestamp" to System.currentTimeMillis()
                ))
                return
            }
            // On the first reading the stored value is null, so shouldEmitMetricValue decides the
            // first emission with no previous value.
            if (!shouldEmitMetricValue(lastEmittedValues["heartRate"], resp.value)) return
            lastEmittedValues["heartRate"] = resp.value
            healthSink?.success(mapOf(
                "type" to "heartRate",
                "values" to mapOf("heartRate" to resp.value),
                "timestamp" to System.currentTimeMillis()
            ))
            onHeartValueEmitted()
        }
    }

    // Reflective access to the SDK parser's internal response table
    @Suppress("UNCHECKED_CAST")
    private val palmRspCache: SparseArray<BaseRspCmd>? by lazy {
        try {
            val field = QCDataParser::class.java.getDeclaredField("tempRspDataSparseArray")
            field.isAccessible = true
            // get(null) reads a static field. If the lookup or cast fails, the lazy delegate
            // caches null, so the hook is never retried for this plugin instance.
            field.get(null) as SparseArray<BaseRspCmd>
        } catch (e: Exception) {
            Log.e("QRingPlugin", "[QR-palm] SDK parser hook FAILED (tempRspDataSparseArray missing?) sdk=$QRING_SDK_VERSION : $e")
            null
        }
    }

    private val cameraResponse = object : ICommandResponse<CameraNotifyRsp> {
        override fun onDataResponse(resp: CameraNotifyRsp) {
            val action = resp.action
            Log.d("QRingPlugin", "[QR-remote] camera action=$action")
            // Sink calls are posted to the main looper because Flutter event sinks must be invoked
            // on the platform thread. A failing sink is logged, not thrown back into the SDK
            // callback.
            mainHandler.post {
                try {
                    cameraSink?.success(action)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-remote] camera sink failed: $e")
                }
            }
        }
    }

    private val touchResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            val loadData = resp.loadData
            if (loadData != null && loadData.size >= 2) {
                // Frames of 2 or more bytes whose first byte is not 45 return silently. Only
                // frames under 2 bytes reach the short-frame log below.
                if ((loadData[0].toInt() and 0xff) != TOUCH_EVENT_CMD) return
                val event = loadData[1].toInt() and 0xff
                Log.d("QRingPlugin", "[QR-remote] touch event=$event")
                mainHandler.post {
                    try {
                        touchSink?.success(event)
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "[QR-remote] touch sink failed: $e")
                    }
                }
                return
            }
            Log.d("QRingPlugin", "[QR-remote] touch event: short frame")
        }
    }

    private val tasbihResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            val loadData = resp.loadData
            // A frame must have at least 5 bytes and a first byte of 37 (0x25). Shorter or other
            // frames are dropped without a log.
            if (loadData == null || loadData.size < 5) return
            if ((loadData[0].toInt() and 0xff) != TASBIH_NOTIFY_CMD) return
            val b1 = loadData[1].toInt() and 0xff
            val b2 = loadData[2].toInt() and 0xff
            val b3 = loadData[3].toInt() and 0xff
            val b4 = loadData[4].toInt() and 0xff
            // Counter reported both as big-endian and little-endian interpretation
            val event = mapOf(
                "event" to "tasbihNotify",
                "count" to ((b1 shl 24) or (b2 shl 16) or (b3 shl 8) or b4),
                "countLe" to ((b2 shl 8) or b1 or (b3 shl 16) or (b4 shl 24)),
                "bytes" to listOf(b1, b2, b3, b4)
            )
            Log.d("QRingPlugin", "[QR-tasbih] notify 0x25")
            mainHandler.post {
                try {
                    tasbihSink?.success(event)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-tasbih] tasbih sink failed: $e")
                }
            }
        }
    }

    private val sportAckResponse = object : ICommandResponse<AppSportRsp> {
        override fun onDataResponse(resp: AppSportRsp) {
            val gpsStatus = resp.gpsStatus
            val timeStamp = resp.timeStamp
            Log.d("QRingPlugin", "[QR-sport] ack status=$gpsStatus")
            emitSport(mapOf("event" to "ack", "status" to gpsStatus, "timestamp" to timeStamp))
        }
    }

    private val sportRingResponse = object : ICommandResponse<AppSportRsp> {
        override fun onDataResponse(resp: AppSportRsp) {
            val gpsStatus = resp.gpsStatus
            Log.d("QRingPlugin", "[QR-sport] ring status=$gpsStatus")
            emitSport(mapOf("event" to "ring", "status" to gpsStatus))
        }
    }

    private val sportLiveResponse = object : ICommandResponse<DeviceNotifyRsp> {
        override fun onDataResponse(resp: DeviceNotifyRsp) {
            // Big-endian unsigned readers for the live sport frame
            fun u(bs: ByteArray, i: Int): Int = bs[i].toInt() and 0xff
            // Example: bytes 01 2C give 300.
            fun u16(bs: ByteArray, i: Int): Int = (u(bs, i) shl 8) or u(bs, i + 1)
            fun u24(bs: ByteArray, i: Int): Int = (u(bs, i) shl 16) or (u(bs, i + 1) shl 8) or u(bs, i + 2)

            val loadData = resp.loadData
            // 14 bytes are needed because the last field, calories, spans offsets 11 to 13.
            if (loadData != null && loadData.size >= 14) {
                emitSport(mapOf(
                    "event" to "live",
                    "type" to u(loadData, 0),
                    "error" to u(loadData, 1),
                    "seconds" to u16(loadData, 2),
                    "hr" to u(loadData, 4),
                    "steps" to u24(loadData, 5),
                    "distance" to u24(loadData, 8),
                    "calories" to u24(loadData, 11)
                ))
                return
            }
            Log.d("QRingPlugin", "[QR-sport] live frame: short")
        }
    }

    private val scanCallback = object : ScanWrapperCallback {
        override fun onStart() {}
        override fun onStop() {}
        override fun onParsedData(device: BluetoothDevice?, scanRecord: ScanRecord?) {}
        override fun onBatchScanResults(results: List<ScanResult>) {}
        override fun onScanFailed(errorCode: Int) {
            // A scan failure is sent as an ordinary scan entry with rssi -100, not as a stream
            // error. The error code is not forwarded.
            scanSink?.success(mapOf("name" to "", "mac" to "", "rssi" to -100))
        }
        override fun onLeScan(device: BluetoothDevice?, rssi: Int, scanRecord: ByteArray?) {
            val name = device?.name
            val mac = device?.address
            // Devices without a name or address are never reported.
            if (name.isNullOrEmpty() || mac.isNullOrEmpty()) return

            scanSink?.success(mapOf(
                "name" to name,
                "mac" to mac,
                "rssi" to rssi
            ))
        }
    }

    override fun onAttachedToEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        latestPlugin = this
        // If the context is not an Application, application stays null and anything derived from
        // it, such as nativePrefs, is null too.
        application = binding.applicationContext as? Application
        // The bond receiver is registered at attach time, independent of any stream listener.
        registerBondReceiver()
        channel = MethodChannel(binding.binaryMessenger, "qring_plugin")
        channel?.setMethodCallHandler(this)

        scanChannel = EventChannel(binding.binaryMessenger, "qring_plugin/scan")
        scanChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                // While no Dart listener is attached, the sink is null and events are dropped.
                scanSink = sink
            }
            override fun onCancel(args: Any?) {
                scanSink = null
            }
        })

        connectionChannel = EventChannel(binding.binaryMessenger, "qring_plugin/connection")
        connectionChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                connectionSink = sink
                // The connection receiver is registered only while Dart listens and is removed on
                // cancel, so connection broadcasts are not observed without a listener.
                registerConnectionReceiver()
            }
            override fun onCancel(args: Any?) {
                connectionSink = null
                unregisterConnectionReceiver()
            }
        })

        healthChannel = EventChannel(binding.binaryMessenger, "qring_plugin/health")
        healthChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                healthSink = sink
            }
            override fun onCancel(args: Any?) {
                healthSink = null
            }
        })

        syncChannel = EventChannel(binding.binaryMessenger, "qring_plugin/sync")
        syncChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                syncSink = sink
            }
            override fun onCancel(args: Any?) {
                syncSink = null
            }
        })

        cameraChannel = EventChannel(binding.binaryMessenger, "qring_plugin/camera")
        cameraChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                cameraSink = sink
                // The SDK camera listener is tied to the stream lifetime: it is added on listen
                // and removed on cancel.
                ensureCameraListener()
            }
            override fun onCancel(args: Any?) {
                cameraSink = null
                removeCameraListener()
            }
        })

        touchChannel = EventChannel(binding.binaryMessenger, "qring_plugin/touch")
        touchChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                touchSink = sink
                // The touch listener follows the stream lifetime in the same way.
                ensureTouchListener()
            }
            override fun onCancel(args: Any?) {
                touchSink = null
                removeTouchListener()
            }
        })

        sportChannel = EventChannel(binding.binaryMessenger, "qring_plugin/sport")
        sportChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                sportSink = sink
                // The sport listener follows the stream lifetime in the same way.
                ensureSportListener()
            }
            override fun onCancel(args: Any?) {
                sportSink = null
                removeSportListener()
            }
        })

        tasbihChannel = EventChannel(binding.binaryMessenger, "qring_plugin/tasbih")
        tasbihChannel?.setStreamHandler(object : EventChannel.StreamHandler {
            override fun onListen(args: Any?, sink: EventChannel.EventSink?) {
                tasbihSink = sink
                // The tasbih listener follows the stream lifetime in the same way.
                ensureTasbihListener()
            }
            override fun onCancel(args: Any?) {
                tasbihSink = null
                removeTasbihListener()
            }
        })
    }

    private lateinit var channel: MethodChannel
    private lateinit var scanChannel: EventChannel
    private lateinit var connectionChannel: EventChannel
    private lateinit var healthChannel: EventChannel
    private lateinit var syncChannel: EventChannel
    private lateinit var cameraChannel: EventChannel
    private lateinit var touchChannel: EventChannel
    private lateinit var sportChannel: EventChannel
    private lateinit var tasbihChannel: EventChannel

    override fun onDetachedFromEngine(binding: FlutterPlugin.FlutterPluginBinding) {
        channel.setMethodCallHandler(null)
        scanChannel.setStreamHandler(null)
        connectionChannel.setStreamHandler(null)
        healthChannel.setStreamHandler(null)
        syncChannel.setStreamHandler(null)
        cameraChannel.setStreamHandler(null)
        touchChannel.setStreamHandler(null)
        sportChannel.setStreamHandler(null)
        tasbihChannel.setStreamHandler(null)
        removeCameraListener()
        removeTouchListener()
        removeSportListener()
        removeTasbihListener()
        unregisterConnectionReceiver()
        unregisterBondReceiver()
        stopAutoMonitor()
        removeRealtimeHeart()
        application = null
    }

    // Initialises the BLE SDK once, using double-checked locking on this plugin.
    internal fun ensureSdkInitialized(): Boolean {
        if (sdkInitialized) return true
        // With no Application, nothing is set, so a later call can still initialise.
        val app = application ?: return false
        synchronized(this) {
            if (!sdkInitialized) {
                BleOperateManager.getInstance(app)
                // If init throws, the flag stays false and the next call tries again.
                BleOperateManager.getInstance().init()
                sdkInitialized = true
                // Keep-alive starts here only if the setting is on and a device is already
                // connected at first initialisation.
                if (keepAliveEnabled() && BleOperateManager.getInstance().isConnected) {
                    startKeepAliveService()
                }
            }
        }
        return sdkInitialized
    }

    override fun onMethodCall(call: MethodCall, result: MethodChannel.Result) {
        when (call.method) {
            "initSdk" -> {
                // Answers success even when ensureSdkInitialized reports failure; later calls
                // check it again.
                ensureSdkInitialized()
                result.success(null)
            }
            "getPlatformVersion" -> result.success("Android ${Build.VERSION.RELEASE}")

            // Scanning -------------------------------------------------------
            "startScan" -> {
                // return sends the error and leaves onMethodCall; the scanner needs the
                // application context.
                val c = application ?: return result.error("NO_CONTEXT", "Plugin not attached to application", null)
                BleScannerHelper.getInstance().scanDevice(c, null, scanCallback)
                result.success(null)
            }
            "stopScan" -> {
                val c = application ?: return result.error("NO_CONTEXT", "Plugin not attached to application", null)
                BleScannerHelper.getInstance().stopScan(c)
                result.success(null)
            }

            // Bond -----------------------------------------------------------
            "isBonded" -> {
                result.success(isRingBonded())
            }
            "requestBond" -> {
                // Clears the declined flag only for the MAC from the last connect call; if connect
                // was never called, nothing is cleared.
                lastConnectedMac?.let { setBondDeclined(it, false) }
                try {
                    BleOperateManager.getInstance().bleCreateBond()
                    // True only means bleCreateBond returned without throwing, not that bonding
                    // finished. Exceptions become false rather than a channel error.
                    result.success(true)
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "requestBond failed: $e")
                    result.success(false)
                }
            }

            // Connection -----------------------------------------------------
            "connect" -> {
                // The mac argument is checked before SDK setup, so a missing mac gives BAD_ARGS
                // even when the plugin is not attached.
                val mac = call.argument<String>("mac") ?: return result.error("BAD_ARGS", "mac is required", null)
                if (!ensureSdkInitialized()) {
                    return result.error("SDK_NOT_INITIALIZED", "Plugin not attached to application", null)
                }
                // Recorded before the link is known to succeed, so it keeps the MAC even if this
                // connection attempt fails.
                lastConnectedMac = mac
                if (BleOperateManager.getInstance().isConnected) {
                    Log.i("QRingPlugin", "[QR] connect: already connected -> emit connected")
                    // Already linked: re-enable the large-data channels and report the
                    // connected state ourselves, since no new connect event will arrive.
                    try {
                        // A failure here is only logged and reported through emitDiag; the
                        // connected event below is still sent.
                        LargeDataHandler.getInstance().initEnable()
                        emitDiag("connect: already connected, initEnable ok")
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "initEnable on already-connected failed: $e")
                        emitDiag("connect: already connected, initEnable failed (${e.javaClass.simpleName})")
                    }
                    // Posted to the main looper because Flutter event sinks must be called on the
                    // platform thread; this callback may already be on it, but posting keeps one
                    // rule for all callers.
                    mainHandler.post {
                        // With no Dart listener the sink is null and this connected event is
                        // dropped, not queued.
                        connectionSink?.success(
                            mapOf(
                                "state" to "connected",
                                "mac" to mac,
                                "name" to null,
                            ),
                        )
                    }
                } else {
                    emitDiag("connect: connectDirectly started")
                    // Returns at once; the result below does not wait for the link to come up.
                    BleOperateManager.getInstance().connectDirectly(mac)
                }
                result.success(null)
            }
            "disconnect" -> {
                // With no SDK this is a silent success, so disconnect is idempotent from Dart's
                // side.
                if (ensureSdkInitialized()) fullDisconnect()
                result.success(null)
            }
            "isConnected" -> {
                // The short-circuit keeps BleOperateManager untouched until the SDK is
                // initialized.
                result.success(ensureSdkInitialized() && BleOperateManager.getInstance().isConnected)
            }
            "unbind" -> {
                if (ensureSdkInitialized()) fullUnbind()
                result.success(null)
            }
            // App-level switch for the keep-alive foreground service.
            "setKeepAliveEnabled" -> {
                // A missing argument counts as false, which stops the service. The setting is
                // saved first; the service starts only if the ring is already connected, otherwise
                // it waits for a later connect.
                val enabled = call.argument<Boolean>("enabled") ?: false
                setKeepAliveEnabled(enabled)
                if (enabled) {
                    if (ensureSdkInitialized() && BleOperateManager.getInstance().isConnected) {
                        startKeepAliveService()
                    }
                } else {
                    // Stopping does not depend on the connection state.
                    stopKeepAliveService()
                }
                result.success(null)
            }
            "isKeepAliveEnabled" -> {
                result.success(keepAliveEnabled())
            }
            "stopKeepAlive" -> {
                stopKeepAliveService()
                result.success(null)
            }

            // Init / device ----------------------------------------------------
            "rebootDevice" -> {
                // Fire-and-forget: no connection check and no response, so success only means the
                // command was handed to CommandHandle.
                CommandHandle.getInstance().executeReqCmdNoCallback(SimpleKeyReq(Constants.CMD_REBOOT.toByte()))
                result.success(null)
            }
            "factoryReset" -> {
                // 0xFF.toByte() is -1 as a signed Kotlin Byte; the bit pattern sent is unchanged.
                CommandHandle.getInstance().executeReqCmdNoCallback(RestoreKeyReq(0xFF.toByte()))
                result.success(null)
            }
            "powerOff" -> {
                // A null callback means any reply from the ring is ignored.
                CommandHandle.getInstance().executeReqCmd(SimpleKeyPowerOffReq(), null)
                result.success(null)
            }
            "findDevice" -> {
                CommandHandle.getInstance().executeReqCmd(FindDeviceReq(), null)
                result.success(null)
            }
            "getBattery" -> {
                if (ensureSdkInitialized() && BleOperateManager.getInstance().isConnected) {
                    // The result carries no level; it only confirms that the read was started.
                    readBattery()
                    result.success(null)
                } else {
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                }
            }
            "getFirmwareVersion" -> {
                readFirmware(result)
            }

            "ringCalibration" -> startRingCalibration(result)
            "cancelRingCalibration" -> {
                cancelRingCalibration()
                result.success(null)
            }
            // OTA is not supported yet; the call always answers with an error.
            "ota" -> {
                @Suppress("UNUSED_VARIABLE") val path = call.argument<String>("filePath")
                result.error("UNSUPPORTED", "TBD: DfuHandle OTA", null)
            }

            // Settings ---------------------------------------------------------
            "setTime" -> {
                CommandHandle.getInstance().executeReqCmd(SetTimeReq(0), null)
                result.success(null)
            }
            "setUserProfile" -> {
                // Arguments are read in a different order from the one the SDK call takes: open is
                // passed last, after rateWarn.
                val is24 = call.argument<Boolean>("is24") ?: true
                val metric = call.argument<Boolean>("metric") ?: true
                val gender = call.argument<Int>("gender") ?: 1
                val age = call.argument<Int>("age") ?: 0
                val height = call.argument<Int>("height") ?: 0
                val weight = call.argument<Int>("weight") ?: 0
                val startTimeOpen = call.argument<Int>("open") ?: 0
                val sbp = call.argument<Int>("sbp") ?: 120
                val dbp = call.argument<Int>("dbp") ?: 90
                val rateWarn = call.argument<Int>("rateWarn") ?: 160
                val cmd = TimeFormatReq.getWriteInstance(
                    is24, metric, gender, age, height, weight,
                    sbp, dbp, rateWarn, startTimeOpen,
                )
                // The frame is logged before it is sent, so the log shows it even if the send
                // fails.
                logReqFrame("TimeFormatReq(profile)", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setBandPalmScreen" -> {
                // Palm screen, brightness and DND refuse to send when not connected; the other
                // setting writes above do not check.
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val enable = call.argument<Boolean>("enable") ?: true
                val left = call.argument<Boolean>("left") ?: true
                val cmd = PalmScreenReq.getWriteInstance(enable, left)
                logReqFrame("PalmScreenReq(bandWrite)", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setBrightness" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val level = call.argument<Int>("level") ?: 0
                val cmd = BrightnessSettingsReq.getWriteInstance(level)
                logReqFrame("BrightnessSettingsReq", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }
            "setTimeFormat" -> {
                // Format index 0 means 24-hour time.
                val fmt = call.argument<Int>("format") ?: 0
                // Only 0 selects 24-hour time; any other value, such as 1 or 2, selects 12-hour.
                val is24h = fmt == 0
                CommandHandle.getInstance().executeReqCmd(
                    TimeFormatReq.getWriteInstance(is24h, 0.toByte()),
                    null,
                )
                result.success(null)
            }
            "setAlarm" -> {
                val index = call.argument<Int>("index") ?: 0
                val enabled = call.argument<Boolean>("enabled") ?: false
                val hour = call.argument<Int>("hour") ?: 0
                val minute = call.argument<Int>("minute") ?: 0
                // enabled is sent as 1 or 0. 0x80.toByte() is -128 as a signed Byte.
                val entity = AlarmEntity(index, if (enabled) 1 else 0, hour, minute, 0x80.toByte())
                CommandHandle.getInstance().executeReqCmd(SetAlarmReq(entity), null)
                result.success(null)
            }
            "readAlarms" -> readAlarmSlots(
                cmd = ALARM_READ_CMD,
                count = ALARM_SLOTS,
                label = "ReadAlarmReq",
                newReq = { index ->
                    ReadAlarmReq(index)
                },
                result = result,
            )
            "writeAlarm" -> writeAlarmSlot(call, result, drink = false)
            "readDrinkReminder" -> readAlarmSlots(
                cmd = DRINK_READ_CMD,
                count = DRINK_SLOTS,
                label = "ReadDrinkAlarmReq",
                newReq = { index ->
                    ReadDrinkAlarmReq(index)
                },
                result = result,
            )
            "writeDrinkReminder" -> writeAlarmSlot(call, result, drink = true)
            // Turns on notifications for all apps once the link accepts writes.
            "enableMessagePush" -> runWhenWriteReady(result) {
                // This runs later, once the link accepts writes; runWhenWriteReady answers the
                // result.
                val anc = SetANCSReq()
                anc.setAllOpen()
                CommandHandle.getInstance().executeReqCmd(anc, null)
            }
            "pushMessage" -> {
                val type = call.argument<Int>("type") ?: 1
                val text = call.argument<String>("text") ?: ""
                // type and text are read before deferring, so the block does not touch call later.
                runWhenWriteReady(result) {
                    MessPushUtil.pushMsg(type, text)
                }
            }
            "setTargets" -> writeTargets(call, result)
            "setDnd" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    return result.error("NOT_CONNECTED", "Device is not connected", null)
                }
                val enabled = call.argument<Boolean>("enabled") ?: false
                val startH = call.argument<Int>("startH") ?: 0
                val startM = call.argument<Int>("startM") ?: 0
                val endH = call.argument<Int>("endH") ?: 0
                val endM = call.argument<Int>("endM") ?: 0
                // Missing times default to 0, giving a 00:00–00:00 window.
                val cmd = DndReq.getWriteInstance(
                    enabled,
                    StartEndTimeEntity(startH, startM, endH, endM),
                )
                logReqFrame("DndReq", cmd)
                CommandHandle.getInstance().executeReqCmd(cmd, null)
                result.success(null)
            }

            // Settings reads -----------------------------------------------
            "getDeviceSupport" -> readDeviceSupport(result)
            "readTodaySteps" -> readTodaySteps(result)

            // Manual measurement -------------------------------------------
            "manualMeasureHeart" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                if (stop) stopHeartMeasure() else startHeartMeasure()
                result.success(null)
            }
            "manualMeasureHrv" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                // A missing stop argument means start. The same call with stop = true ends the
                // measurement.
                manualMeasure("hrv") { cmd -> cmd.manualModeHrv(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureBloodPressure" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("bloodPressure") { cmd -> cmd.manualModeBP(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureTemperature" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("temperature") { cmd -> cmd.manualTemperature(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasureSpO2" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("bloodOxygen") { cmd -> cmd.manualModeSpO2(measureResponse, stop) }
                result.success(null)
            }
            "manualMeasurePressure" -> {
                val stop = call.argument<Boolean>("stop") ?: false
                manualMeasure("stress") { cmd -> cmd.manualModePressure(measureResponse, stop) }
                result.success(null)
            }

            // Real-time stream --------------------------------------------
            "startRealtime" -> {
                startAutoMonitor()
                result.success(null)
            }
            "stopRealtime" -> {
                stopAutoMonitor()
                result.success(null)
            }
            "startHeartStream" -> {
                // The flag is set before the restart so that stopHeartMeasure and
                // startHeartMeasure already see stream mode. @Volatile makes the write visible to
                // SDK callback threads.
                heartStreamMode = true
                // Restart the heart measurement so the stream begins fresh.
                stopHeartMeasure()
                startHeartMeasure()
                result.success(null)
            }
            "stopHeartStream" -> {
                // Cleared before stopping so callbacks that arrive during the stop no longer treat
                // samples as stream data.
                heartStreamMode = false
                stopHeartMeasure()
                result.success(null)
            }

            // Camera remote ---------------------------------------------
            "cameraEnter" -> cameraCommand(0x04, "enter", result)
            "cameraKeepAlive" -> cameraCommand(0x05, "keepAlive", result)
            "cameraExit" -> cameraCommand(0x06, "exit", result)

            // Sport mode ----------------------------------------------
            "sportCommand" -> sportCommand(call, result)
            "writeTouchControl" -> writeTouchControl(call, result)
            "readTouchControl" -> readTouchControl(call, result)
            "writeTouchSleep" -> writeTouchSleep(call, result)
            "writeTouchOnlyControl" -> writeTouchOnlyControl(call, result)
            "readTouchOnlyControl" -> readTouchOnlyControl(result)
            "writeTasbihTarget" -> writeTasbihTarget(call, result)
            "readTasbihTarget" -> readTasbihTarget(result)
            "readTasbihToday" -> readTasbihToday(call, result)
            "resetTasbih" -> resetTasbih(result)
            "setPalmScreen" -> writePalmScreen(call, result)
            "getPalmScreen" -> readPalmScreen(result)

            // Passive measurement --------------------------------------
            "startAutoManualPressure" -> {
                // Only SDK setup is checked here, not the connection; a missing interval is passed
                // on as null.
                if (!ensureSdkInitialized()) {
                    return result.error(
                        "SDK_NOT_INITIALIZED",
                        "Plugin not attached to application",
                        null,
                    )
                }
                val interval = call.argument<Int>("intervalMinutes")
                startAutoManualPressure(interval)
                result.success(null)
            }
            "stopAutoManualPressure" -> {
                stopAutoManualPressure()
                result.success(null)
            }
            "setQringIntervalSettings" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    // if/else rather than an early return; both branches answer the result exactly
                    // once.
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                } else {
                    // Defaults apply only to missing arguments. pressure, hrv and bp stay null
                    // when absent rather than becoming false, and the BP window defaults to
                    // 00:00–23:59.
                    setQringIntervalSettings(
                        call.argument<Boolean>("heart") ?: false,
                        call.argument<Int>("heartInterval") ?: DEFAULT_HEART_INTERVAL_MIN,
                        call.argument<Boolean>("spo2") ?: false,
                        call.argument<Int>("spo2Interval") ?: DEFAULT_SPO2_INTERVAL_MIN,
                        call.argument<Boolean>("temp") ?: false,
                        call.argument<Int>("tempInterval") ?: DEFAULT_TEMP_INTERVAL_MIN,
                        call.argument<Boolean>("pressure"),
                        call.argument<Boolean>("hrv"),
                        call.argument<Boolean>("bp"),
                        call.argument<Int>("bpInterval") ?: DEFAULT_BP_INTERVAL_MIN,
                        call.argument<Int>("bpStartHour") ?: 0,
                        call.argument<Int>("bpStartMinute") ?: 0,
                        call.argument<Int>("bpEndHour") ?: 23,
                        call.argument<Int>("bpEndMinute") ?: 59,
                    )
                    result.success(null)
                }
            }
            "getQringIntervalSettings" -> {
                if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                    result.error("NOT_CONNECTED", "Device is not connected", null)
                } else {
                    // The result is answered only when readQringIntervalSettings invokes this
                    // callback, not on this call.
                    readQringIntervalSettings { result.success(it) }
                }
            }

            // History sync --------------------------------------------
            "syncAllHistory" -> {
                val days = call.argument<Int>("days")
                // A missing days argument is passed as null; Dart receives the boolean that
                // startHistorySync returns.
                val ok = startHistorySync(days)
                result.success(ok)
            }
            // Hands the buffered health points to Dart and logs a per-key count.
            "drainHealthBuffer" -> {
                val drained = healthBufferDrain(getHealthBuffer())
                // Example: a drained map with 3 "hr" points and 2 "spo2" points gives total 5 and
                // logs "hr=3, spo2=2". An empty drain logs nothing.
                val total = drained.values.sumOf { it.size }
                if (total > 0) {
                    Log.i(
                        "QRingPlugin",
                        "[QR-buffer] drained $total points: " +
                            drained.entries.joinToString { "${it.key}=${it.value.size}" },
                    )
                }
                // Dart receives the map that healthBufferDrain returns, including keys with empty
                // lists.
                result.success(drained)
            }
            "readSedentary" -> readSedentary(result)
            "writeSedentary" -> writeSedentary(call, result)
            "setBatterySaving" -> writeBatterySaving(call, result)
            "getBatterySaving" -> readBatterySaving(result)
            "readSportHistory" -> readSportHistory(result)

            else -> result.notImplemented()
        }
    }

    /**
     * All of these must hold: SDK initialised, connected, a known address, and the write
     * characteristic discovered on the GATT service. Any exception counts as not ready.
     */
    internal fun isWriteChannelReady(): Boolean {
        if (!ensureSdkInitialized()) return false
        if (!BleOperateManager.getInstance().isConnected) return false
        val mac = lastConnectedMac ?: return false
        return try {
            val gatt = BleBaseControl.getInstance().getGatt(mac) ?: return false
            val svc = gatt.getService(Constants.UUID_SERVICE) ?: return false
            svc.getCharacteristic(Constants.UUID_WRITE) != null
        } catch (_: Exception) {
            false
        }
    }

    private fun runWhenWriteReady(
        result: MethodChannel.Result,
        timeoutMs: Long = 4000,
        pollMs: Long = 50,
        settleMs: Long = 100,
        action: () -> Unit,
    ) {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // The fast path runs action synchronously on the caller's thread with no settle delay.
        if (isWriteChannelReady()) {
            try {
                action()
                result.success(null)
            } catch (e: Exception) {
                result.error("WRITE_ERROR", e.javaClass.simpleName, null)
            }
            return
        }
        // Poll until the write characteristic is discovered or the deadline passes.
        val deadline = SystemClock.elapsedRealtime() + timeoutMs
        // fired makes the runnable a no-op once the channel was found, so action and result run at
        // most once from the polling path. Every exit answers result exactly once: success,
        // WRITE_ERROR, NOT_CONNECTED or WRITE_CHANNEL_NOT_READY.
        val runnable = object : Runnable {
            var fired = false
            override fun run() {
                if (fired) return
                if (isWriteChannelReady()) {
                    fired = true
                    mainHandler.postDelayed({
                        // The link can drop during the settleMs wait, so connection is checked
                        // again before writing. With the defaults the write goes out 100 ms after
                        // discovery.
                        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
                            result.error("NOT_CONNECTED", "Device disconnected", null)
                        } else {
                            try {
                                action()
                                result.success(null)
                            } catch (e: Exception) {
                                result.error("WRITE_ERROR", e.javaClass.simpleName, null)
                            }
                        }
                    }, settleMs)
                    return
                }
                if (SystemClock.elapsedRealtime() >= deadline) {
                    result.error(
                        "WRITE_CHANNEL_NOT_READY",
                        "Write characteristic not discovered within ${timeoutMs}ms",
                        null
                    )
                    return
                }
                mainHandler.postDelayed(this, pollMs)
            }
        }
        mainHandler.postDelayed(runnable, pollMs)
    }

    /**
     * Snap [minutes] to the nearest supported device interval; 99 when disabled.
     * 1 is only accepted when [allowSmart].
     */
    private fun normalizeIntervalMin(minutes: Int, enabled: Boolean, allowSmart: Boolean = false): Int {
        // 99 is the disabled sentinel, whatever minutes holds.
        if (!enabled) return INTERVAL_OFF
        if (allowSmart && minutes == INTERVAL_SMART) return INTERVAL_SMART
        if (minutes in VALID_INTERVALS_MIN) return minutes
        // VALID_INTERVALS_MIN must be non-empty. The comparison is strict, so on a tie the earlier
        // entry in the list wins. Without allowSmart, 1 is snapped like any other value.
        var nearest = VALID_INTERVALS_MIN[0]
        for (candidate in VALID_INTERVALS_MIN) {
            if (kotlin.math.abs(candidate - minutes) < kotlin.math.abs(nearest - minutes)) {
                nearest = candidate
            }
        }
        return nearest
    }

    /** OFF / Smart / ON, derived from what [normalizeIntervalMin] produces. */
    internal fun intervalMode(enabled: Boolean, intervalMin: Int): String = when {
        // 99 is checked first, so a disabled interval reads "off" even if enabled is true. 1 reads
        // "smart" regardless of enabled. Any other value, including 0 (unknown), follows enabled.
        intervalMin == INTERVAL_OFF -> "off"
        intervalMin == INTERVAL_SMART -> "smart"
        enabled -> "on"
        else -> "off"
    }

    /** Log the exact BLE frame we are about to send. */
    private fun logReqFrame(label: String, req: BaseReqCmd) {
        val bytes = req.data
        val hex = bytes.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }
        // Each byte is masked to 0..255 before hex formatting, so -1 prints as FF. The command id
        // drops the top bit: 0x96 & 0x7F = 22. An empty frame throws on bytes[0].
        android.util.Log.d("QRingPlugin", "app->device $label cmd=${bytes[0].toInt() and 0x7F} payload=[$hex]")
    }

    private fun setQringIntervalSettings(
        heart: Boolean,
        heartIntervalMin: Int,
        spo2: Boolean,
        spo2IntervalMin: Int,
        temp: Boolean,
        tempIntervalMin: Int,
        pressure: Boolean? = null,
        hrv: Boolean? = null,
        bp: Boolean? = null,
        bpMultiple: Int = 60,
        bpStartHour: Int = 0,
        bpStartMinute: Int = 0,
        bpEndHour: Int = 23,
        bpEndMinute: Int = 59,
    ) {
        // Only heart accepts 1 (smart). Spo2 snaps 1 to the nearest valid interval.
        val hrInterval = normalizeIntervalMin(heartIntervalMin, heart, allowSmart = true)
        val spo2Interval = normalizeIntervalMin(spo2IntervalMin, spo2)
        val heartReq = HeartRateSettingReq.getWriteInstance(
            heart, hrInterval, resolveHrStartInterval(ringHrStartInterval), 0, 0, true
        )
        val spo2Req = BloodOxygenSettingReq.getWriteInstance(spo2, spo2Interval.toByte())
        logReqFrame("HeartRateSettingReq", heartReq)
        logReqFrame("BloodOxygenSettingReq", spo2Req)
        // Every write passes a null callback, so nothing here confirms the ring applied the
        // setting. Read back with readQringIntervalSettings to check.
        CommandHandle.getInstance().executeReqCmd(heartReq, null)
        CommandHandle.getInstance().executeReqCmd(spo2Req, null)
        val tempInterval = normalizeTempIntervalMin(tempIntervalMin, temp)
        // The selector 3 matches the one used by the temperature read in
        // readQringIntervalSettings.
        val tempReq = SugarLipidsSettingReq.getWriteInstance(
            3.toByte(),
            temp,
            tempInterval,
            5,
        )
        logReqFrame("SugarLipidsSettingReq(temp)", tempReq)
        // Remember the exact temperature frame that was sent.
        lastTempWriteFrame = tempReq.data
        CommandHandle.getInstance().executeReqCmd(tempReq, null)

        // A null bp, pressure or hrv sends no frame for that setting, so the ring keeps its
        // current value.
        if (bp != null) {
            // Out-of-range times are clamped rather than rejected. For example, hour 25 becomes 23
            // and minute -5 becomes 0.
            val timeEntity = StartEndTimeEntity(
                bpStartHour.coerceIn(0, 23),
                bpStartMinute.coerceIn(0, 59),
                bpEndHour.coerceIn(0, 23),
                bpEndMinute.coerceIn(0, 59),
            )
            val normalizedBpMultiple = normalizeBpMultiple(bpMultiple)
            val bpReq = BpSettingReq.getWriteInstance(
                bp,
                timeEntity,
                normalizedBpMultiple,
            )
            logReqFrame("BpSettingReq", bpReq)
            CommandHandle.getInstance().executeReqCmd(bpReq, null)
        }

        if (pressure != null) {
            val pressureReq = PressureSettingReq.getWriteInstance(pressure)
            logReqFrame("PressureSettingReq", pressureReq)
            CommandHandle.getInstance().executeReqCmd(pressureReq, null)
        }

        if (hrv != null) {
            val hrvReq = HrvSettingReq.getWriteInstance(hrv)
            logReqFrame("HrvSettingReq", hrvReq)
            CommandHandle.getInstance().executeReqCmd(hrvReq, null)
        }
    }

    private fun readQringIntervalSettings(onDone: (Map<String, Any>) -> Unit) {
        // Defaults reported for any setting whose read-back never arrives.
        val result = hashMapOf<String, Any>(
            "heart" to false,
            "heartInterval" to 0,        // 0=unknown, 99=off, 1=smart, N=normal
            "heartMode" to "off",        // reported ring scheduler state
            "spo2" to false,
            "spo2Interval" to 0,         // 0=unknown, 99=off, N=minutes
            "spo2Mode" to "off",
            "pressure" to false,
            "hrv" to false,
            "bp" to false,
            "bpInterval" to 60,
            "temp" to "unknown",        // "unknown","off","on"
        )
        val lock = Any()
        // This must equal the number of read requests issued below (six). Each callback calls
        // complete() once, even for an unexpected response type, so one foreign reply still counts
        // down.
        var remaining = 6
        var done = false

        // done guarantees onDone fires once, whether the last reply or the timeout comes first.
        // Replies after the timeout still write into result but never trigger onDone again.
        fun complete() {
            var shouldFire = false
            synchronized(lock) {
                remaining--
                if (remaining == 0 && !done) {
                    shouldFire = true
                    done = true
                }
            }
            // Post to main thread
            if (shouldFire) mainHandler.post { onDone(result) }
        }

        CommandHandle.getInstance().executeReqCmd(HeartRateSettingReq.getReadInstance(),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is HeartRateResponse) {
                    result["heart"] = baseRspCmd.isEnable()
                    ringHrStartInterval = baseRspCmd.startInterval
                    // The byte is read unsigned so values above 127 stay positive. For example, a
                    // raw -1 becomes 255, and 0x63 becomes 99 (off).
                    val mins = baseRspCmd.getInterval() and 0xFF
                    result["heartInterval"] = mins
                    result["heartMode"] = intervalMode(
                        baseRspCmd.isEnable(),
                        mins,
                    )
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(BloodOxygenSettingReq.getReadInstance(),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is BloodOxygenResponse) {
                    result["spo2"] = baseRspCmd.isEnable()
                    val mins = baseRspCmd.getInterval().toInt() and 0xFF
                    result["spo2Interval"] = mins
                    result["spo2Mode"] = intervalMode(
                        baseRspCmd.isEnable(),
                        mins,
                    )
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(PressureSettingReq.getReadInstance(),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is PressureResponse) {
                    result["pressure"] = baseRspCmd.isEnable()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(HrvSettingReq.getReadInstance(),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is HrvResponse) {
                    result["hrv"] = baseRspCmd.isEnable()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(BpSettingReq.getReadInstance(),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is BpResponse) {
                    result["bp"] = baseRspCmd.isEnable()
                    result["bpInterval"] = baseRspCmd.getIntervalInMinutes()
                }
                complete()
            }
        )

        CommandHandle.getInstance().executeReqCmd(SugarLipidsSettingReq.getReadInstance(3.toByte()),
            ICommandResponse<BaseRspCmd> { baseRspCmd ->
                if (baseRspCmd is com.lanriren.ble.base.communication.rsp.SugarLipidsResponse) {
                    result["temp"] = if (baseRspCmd.isEnable()) "on" else "off"
                }
                complete()
            }
        )

        // Safety timeout: guarantee onDone is called even if some SDK responses never arrive.
        mainHandler.postDelayed({
            // This already runs on the main looper, so onDone is called directly. Whatever keys
            // arrived by 6000 ms are reported; the rest keep their defaults.
            val shouldForce = synchronized(lock) {
                if (!done) {
                    done = true
                    true
                } else false
            }
            if (shouldForce) onDone(result)
        }, INTERVAL_READ_TIMEOUT_MS)
    }

    // --- Reconnection ---

    private fun fullDisconnect() {
        // Clear cached device-capability flags.
        deviceSupportCache = null
        timeFeaturesCache = null
        // Cancel any in-flight ring calibration.
        if (calibrationResult != null) {
            finishRingCalibration(false, "disconnect")
        }
        // Reset stream and measurement state.
        supportIntervalTempCap = null
        heartStreamMode = false
        stopHeartMeasure()
        stopAutoMonitor()
        historySyncing = false
        disarmGlobalWatchdog()
        measureActive = false
        removeRealtimeHeart()

        // Stop reconnection before disconnecting.
        BleBaseControl.getInstance().setNeedReconnect(false)

        // Clear the pending write queue.
        BleOperateManager.getInstance().getLocalWriteRequestConcurrentHashMap().clear()

        // Disable LargeDataHandler.
        try {
            LargeDataHandler.getInstance().disEnable()
        } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "LargeDataHandler disEnable failed: $e")
        }

        // A connect attempt is still in flight when connecting but not yet connected.
        // Read this before disconnect() clears the flags; a pending attempt's GATT is
        // closed explicitly below.
        val bc = BleBaseControl.getInstance()
        val attemptInFlight = try {
            bc.isConnecting && !bc.ismIsConnected()
        } catch (_: Exception) { false }
        // The address is read before disconnect() for the same reason. If either read throws, no
        // GATT close is attempted.
        val pendingMac = try { bc.getmDeviceAddress() } catch (_: Exception) { null }

        BleOperateManager.getInstance().disconnect()

        if (attemptInFlight && pendingMac != null) {
            try {
                bc.getGatt(pendingMac)?.close()
                emitDiag("disconnect: pending attempt cancelled, gatt closed")
            } catch (e: Exception) {
                android.util.Log.w("QRingPlugin", "cancel pending attempt failed: $e")
                emitDiag("disconnect: cancel pending attempt failed (${e.javaClass.simpleName})")
            }
        }

        // Clear the SDK's stored device address.
        try { BleOperateManager.getInstance().setMacNull() } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "setMacNull failed: $e")
        }
    }

    /**
     * Unbind the current ring: stop the keep-alive service, disconnect, remove the
     * system bond and clear the SDK's stored device address.
     */
    private fun fullUnbind() {
        // force sends the stop intent even if this instance never recorded a start request.
        stopKeepAliveService(force = true)
        // The address is captured before teardown because lastConnectedMac is cleared at the end
        // of unbind.
        val mac = lastConnectedMac
        if (mac != null) setBondDeclined(mac, false)
        fullDisconnect()

        if (mac != null) {
            try {
                BleScannerHelper.getInstance().removeMacSystemBond(mac)
                Log.d("QRingPlugin", "[QR] bond removed for $mac")
            } catch (e: Exception) {
                Log.w("QRingPlugin", "removeMacSystemBond failed: $e")
            }
        }
        // Also drop any cached system-bonded BLE device the scanner knows about.
        try {
            BleScannerHelper.getInstance().removeSystemBle()
        } catch (e: Exception) {
            Log.w("QRingPlugin", "removeSystemBle failed: $e")
        }

        // Clear the ring's address from BleOperateManager.
        BleOperateManager.getInstance().setMacNull()
        // Reset the device manager and the reconnect MAC.
        try {
            DeviceManager.getInstance().reSet()
            BleOperateManager.getInstance().setReConnectMac(null)
        } catch (e: Exception) {
            android.util.Log.w("QRingPlugin", "[QR] unbind: SDK address reset failed: $e")
        }
        lastConnectedMac = null
        android.util.Log.d("QRingPlugin", "[QR] unbind done (reconnect off, GATT closed, bond removal requested, SDK address cleared)")
    }

    private fun getHealthBuffer(): MutableList<HealthBufferEntry> = sharedHealthBuffer

    private fun keepAliveEnabled(): Boolean =
        nativePrefs?.getBoolean(PREF_KEEP_ALIVE, false) ?: false

    private fun setKeepAliveEnabled(value: Boolean) {
        nativePrefs?.edit()?.putBoolean(PREF_KEEP_ALIVE, value)?.apply()
    }

    private fun startKeepAliveService() {
        val appContext = application ?: return
        if (!keepAliveEnabled()) return
        // This flag suppresses duplicate start intents. It is reset on failure so a later call can
        // retry.
        if (keepAliveServiceRequested) {
            Log.d("QRingPlugin", "[QR-keepalive] start ignored: already requested")
            return
        }
        keepAliveServiceRequested = true
        try {
            ContextCompat.startForegroundService(appContext, QringKeepAliveService.startIntent(appContext))
            Log.d("QRingPlugin", "[QR-keepalive] start requested")
        } catch (e: Exception) {
            keepAliveServiceRequested = false
            Log.w("QRingPlugin", "[QR-keepalive] start failed: $e")
        }
    }

    private fun stopKeepAliveService(force: Boolean = false) {
        if (!keepAliveServiceRequested && !force) return
        // The flag is cleared before the application check, so with no application the service is
        // treated as stopped without sending an intent.
        keepAliveServiceRequested = false
        val appContext = application ?: return
        try {
            appContext.startService(QringKeepAliveService.stopIntent(appContext))
            Log.d("QRingPlugin", "[QR-keepalive] stop requested")
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-keepalive] stop failed: $e")
        }
    }

    private fun bufferHealthPoint(type: String, values: Map<String, Any>, ts: Long) {
        healthBufferAdd(getHealthBuffer(), HealthBufferEntry(type, values, ts), System.currentTimeMillis())
    }

    private fun startHeartMeasure() {
        val mgr = BleOperateManager.getInstance()
        if (!ensureSdkInitialized() || !mgr.isConnected) return
        if (measureActive) {
            // A measurement is already running; ignore this request.
            return
        }
        currentMeasure = "heartRate"
        measureActive = true
        measureActiveSinceMs = System.currentTimeMillis()
        heartValueReceived = false
        // Stop any earlier realtime stream and clear its pending write before
        // registering the listener again.
        stopRealtimeHeart()
        // Drops any write request still recorded under key 105, so the start command below is not
        // paired with the previous stream's pending request.
        clearPendingHeartWriteRequest()
        ensureRealtimeHeart()
        // Start the realtime heart-rate measurement; samples arrive via the 105 notify listener.
        CommandHandle.getInstance().executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(0x01.toByte()), null)
        // Auto-stop on 45s fallback.
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        // The fallback acts only if no value arrived and the measurement is still active; a
        // measurement that already finished or was replaced by another type is left alone.
        heartFallbackRunnable = Runnable {
            if (!heartValueReceived && measureActive) {
                stopHeartMeasure()
            }
        }
        mainHandler.postDelayed(heartFallbackRunnable!!, 45_000)
    }

    private fun stopHeartMeasure() {
        measureActive = false
        // Marking the value as received also disables any fallback runnable that is already
        // running, not just ones still queued.
        heartValueReceived = true
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        heartFallbackRunnable = null
        stopRealtimeHeart()
        clearPendingHeartWriteRequest()
    }

    private fun onHeartValueEmitted() {
        // Live (realtime HR stream) frames must not tear down a measurement.
        if (heartStreamMode) return
        measureActive = false
        heartValueReceived = true
        heartFallbackRunnable?.let { mainHandler.removeCallbacks(it) }
        heartFallbackRunnable = null
        stopRealtimeHeart()
        clearPendingHeartWriteRequest()
    }

    private fun clearPendingHeartWriteRequest() {
        BleOperateManager.getInstance().localWriteRequestConcurrentHashMap.remove(105)
    }

    private fun stopRealtimeHeart() {
        if (!realtimeHeartRegistered) return
        // Send the stop command only while connected.
        if (BleOperateManager.getInstance().isConnected) {
            CommandHandle.getInstance().executeReqCmd(StartHeartRateReq.getRealtimeHeartRate(0x04.toByte()), null)
        }
        removeRealtimeHeart()
    }

    private fun ensureRealtimeHeart() {
        if (realtimeHeartRegistered) return
        BleOperateManager.getInstance().addNotifyListener(Constants.CMD_HEART_RATE, realtimeHeartResponse)
        realtimeHeartRegistered = true
    }

    internal fun removeRealtimeHeart() {
        if (!realtimeHeartRegistered) return
        BleOperateManager.getInstance().removeNotifyListener(Constants.CMD_HEART_RATE)
        realtimeHeartRegistered = false
    }

    /**
     * Stops any running heart measurement, then starts a manual measurement of [type].
     */
    private fun manualMeasure(type: String, apply: (BleOperateManager) -> Unit) {
        // Unlike startHeartMeasure, this never refuses: a running heart measurement is stopped and
        // replaced by this one.
        stopHeartMeasure()
        currentMeasure = type
        measureActive = true
        measureActiveSinceMs = System.currentTimeMillis()
        apply(BleOperateManager.getInstance())
    }

    // ─── Auto background BP ─────────────────────────────────────────
    // A manual BP measurement is requested periodically. State is shared across
    // plugin instances.
    private var autoPressureRunnable: Runnable?
        get() = sharedAutoPressureRunnable
        set(value) {
            sharedAutoPressureRunnable = value
        }

    private var autoPressurePeriodMs: Long
        get() = sharedAutoPressurePeriodMs
        set(value) {
            sharedAutoPressurePeriodMs = value
        }

    private fun normalizeAutoPressurePeriodMs(intervalMinutes: Int?): Long {
        // A null interval means 30 minutes, which is 1,800,000 ms.
        val minutes = intervalMinutes ?: return AUTO_PRESSURE_PERIOD_MS
        val closest = if (minutes in VALID_INTERVALS_MIN) {
            minutes
        } else {
            // Out-of-list values snap to the nearest entry; on a tie minBy keeps the earlier entry
            // in VALID_INTERVALS_MIN.
            VALID_INTERVALS_MIN.minBy { kotlin.math.abs(it - minutes) }
        }
        // For example, 15 minutes becomes 900,000 ms.
        return closest.toLong() * 60_000L
    }

    private fun startAutoManualPressure(intervalMinutes: Int? = null) {
        val periodMs = normalizeAutoPressurePeriodMs(intervalMinutes)
        // The new period is stored before the running check, so a restart and every later tick use
        // it.
        val periodChanged = periodMs != autoPressurePeriodMs
        autoPressurePeriodMs = periodMs

        autoPressureRunnable?.let {
            if (!periodChanged) {
                Log.d(TAG, "[QR-bp-auto] start ignored: already running (same period)")
                // Returning here keeps the existing schedule, so calling start again does not push
                // the next tick back.
                return
            }
            // Interval changed → tear down and reschedule with the new period.
            Log.i(TAG, "[QR-bp-auto] period changed to ${periodMs / 60_000}min -> restart")
            autoPressureRunnable?.let { mainHandler.removeCallbacks(it) }
            autoPressureRunnable = null
        }

        Log.i(TAG, "[QR-bp-auto] start: period=${periodMs / 60_000}min firstTick=10s")
        // The first tick always comes 10 s after start, whatever the period.
        scheduleAutoPressureTick(AUTO_PRESSURE_FIRST_TICK_MS)
    }

    private fun scheduleAutoPressureTick(delayMs: Long) {
        // The tick runs on the most recent plugin instance, falling back to this one.
        val runnable = Runnable {
            (latestPlugin ?: this).autoPressureTick()
        }
        autoPressureRunnable = runnable
        mainHandler.postDelayed(runnable, delayMs)
    }

    private fun autoPressureTick() {
        // Every branch below schedules another tick, so the chain only ends through
        // stopAutoManualPressure.
        autoPressureRunnable = null
        val state = autoPressureTickAction(
            BleOperateManager.getInstance().isConnected,
            historySyncing,
            measureActive,
            if (measureActive) {
                // The age is only meaningful while measureActive is set; otherwise 0 is passed.
                System.currentTimeMillis() - measureActiveSinceMs
            } else 0L,
        )
        when (state) {
            "defer_syncing" -> {
                // Period stays; retry BP in 60s. While history syncs, do not send
                // manual BP measurement requests to the device.
                Log.d(TAG, "[QR-bp-auto] tick deferred: history sync running (retry in 60s)")
                scheduleAutoPressureTick(AUTO_PRESSURE_RETRY_MS)
            }
            "defer_measure_active" -> {
                Log.d(TAG, "[QR-bp-auto] tick deferred: manual measure in progress (retry in 60s)")
                scheduleAutoPressureTick(AUTO_PRESSURE_RETRY_MS)
            }
            "send" -> {
                // A measureActive flag still set here is stale; force reset so the
                // periodic measurement does not stay skipped.
                if (measureActive) {
                    val staleAge = System.currentTimeMillis() - measureActiveSinceMs
                    Log.w(TAG, "[QR-bp-auto] stale measureActive (${staleAge / 1000}s) -> force reset")
                    measureActive = false
                }
                Log.d(TAG, "[QR-bp-auto] tick: send manual BP measure")
                // manualMeasure calls stopHeartMeasure, so a periodic BP request interrupts a
                // running heart measurement.
                manualMeasure("bloodPressure") {
                    it.manualModeBP(measureResponse, false)
                }
                // The next tick is a full period after the request is sent, not after the result
                // arrives.
                scheduleAutoPressureTick(autoPressurePeriodMs)
            }
            else -> {
                Log.d(TAG, "[QR-bp-auto] tick skipped: not connected (next in ${autoPressurePeriodMs / 60_000}min)")
                scheduleAutoPressureTick(autoPressurePeriodMs)
            }
        }
    }

    private fun stopAutoManualPressure() {
        if (autoPressureRunnable == null) return
        autoPressureRunnable?.let { mainHandler.removeCallbacks(it) }
        autoPressureRunnable = null
        Log.i(TAG, "[QR-bp-auto] stop")
    }

    /** Convert SDK callback StartHeartRateRsp to a map and send to EventChannel. */
    private fun emitData(resp: StartHeartRateRsp) {
        // Decide before measureActive is reset whether this is a live frame.
        val liveFrame = isLiveFrame(measureActive, currentMeasure)
        val values = HashMap<String, Any>()

        // Only keep values the ring reported as valid.
        when (currentMeasure) {
            "heartRate" -> {
                // A zero heart rate falls back to resp.value, which may itself be zero.
                val hr = if (resp.heartRate > 0) resp.heartRate else resp.value
                if (shouldEmitMetricValue(lastEmittedValues["heartRate"], hr)) {
                    values["heartRate"] = hr
                    if (resp.rri > 0) values["rri"] = resp.rri
                }
            }
            "bloodOxygen" -> {
                val spo2 = if (resp.bloodOxygen > 0) resp.bloodOxygen else resp.value
                if (spo2 > 0) values["bloodOxygen"] = spo2
            }
            "bloodPressure" -> {
                if (resp.sbp > 0 && resp.dbp > 0) {
                    values["sbp"] = resp.sbp
                    values["dbp"] = resp.dbp
                }
            }
            "hrv" -> {
                if (shouldEmitMetricValue(lastEmittedValues["hrv"], resp.value)) {
                    values["hrv"] = resp.value
                    if (resp.rri > 0) values["rri"] = resp.rri
                }
            }
            "stress" -> {
                if (shouldEmitMetricValue(lastEmittedValues["stress"], resp.value)) {
                    values["stress"] = resp.value
                }
            }
            "temperature" -> {
                if (resp.value > 0) {
                    // The ring reports tenths of a degree: 365 becomes 36.5.
                    values["temperature"] = resp.value / 10.0
                }
            }
            else -> return
        }

        if (values.isEmpty()) {
            // No valid value: nothing to emit.
            return
        }

        // Remember the last emitted value per channel for new measurement filtering.
        for ((k, v) in values) {
            // rri is not recorded for repeat filtering; temperature is truncated here, so 36.5 is
            // stored as 36.
            if (k != "rri") lastEmittedValues[k] = (v as Number).toInt()
        }

        // A valid value has arrived, so treat the measurement as complete.
        measureActive = false
        // measureActive is already false here; this also stops the realtime stream and cancels the
        // 45 s fallback.
        if (currentMeasure == "heartRate") onHeartValueEmitted()

        val tsMs = System.currentTimeMillis()
        // Live frames are not measurements, so they are not buffered.
        if (liveFrame) {
            Log.d(TAG, "[QR] live frame ignored by buffer: $currentMeasure (not a measurement)")
        } else {
            bufferHealthPoint(currentMeasure, values, tsMs)
        }
        // Buffering above still happens when no listener is attached and healthSink is null.
        healthSink?.success(mapOf("type" to currentMeasure, "values" to values, "timestamp" to tsMs))
    }

    /**
     * Emit diagnostic info on the connection channel.
     */
    private fun emitDiag(msg: String) {
        Log.d(TAG, "[QR-diag] $msg")
        // EventSink calls must run on the platform main thread, so the send is posted there; a
        // failed send is only logged.
        mainHandler.post {
            try {
                connectionSink?.success(mapOf("state" to "diag", "msg" to msg))
            } catch (e: Exception) {
                Log.w(TAG, "emitDiag failed: $e")
            }
        }
    }

    // ─── Background auto-sync (historical step/HR replay) ─────────
    // Phase1 (sport) runs first, then the heart pages; a global watchdog
    // force-finishes the sync if it hangs.
    private fun startHistorySync(days: Int?): Boolean {
        if (historySyncing) {
            Log.d(TAG, "[QR-sync] kick ignored: already running marker=wd2")
            return false
        }
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            Log.d(TAG, "[QR-sync] kick ignored: not connected")
            return false
        }

        historySyncing = true
        largeDataResponded = false
        // A null count means 2 days, and 0 or negative values become 1.
        historySyncDays = (days ?: HISTORY_SYNC_DAYS).coerceAtLeast(1)

        val summary = LinkedHashMap<String, Int>()
        syncStartMs = System.currentTimeMillis()
        // The deadline is 90 s from the kick, which includes the 3.5 s start delay; the global
        // watchdog at 120 s is the last resort.
        syncDeadlineMs = syncStartMs + SYNC_TOTAL_DEADLINE_MS

        // Arm the global watchdog at kick time, independent of phase callbacks.
        armGlobalWatchdog(summary)
        Log.i(TAG, "[QR-sync] kick: start marker=wd2 days=$historySyncDays phaseTimeout=6000ms deadline=90000ms globalFallback=120000ms (delayed, after auto-enable window)")
        // Phase1 starts 3.5 s after the kick; if the link dropped meanwhile the sync is abandoned
        // here.
        mainHandler.postDelayed({
            if (!BleOperateManager.getInstance().isConnected) {
                Log.d(TAG, "[QR-sync] start aborted: disconnected during delay")
                // The global watchdog stays queued, but forceFinishHistorySync returns at once
                // because historySyncing is now false.
                historySyncing = false
                return@postDelayed
            }
            Log.d(TAG, "[QR-sync] phase1 start")
            syncSport(0, summary)
        }, HISTORY_SYNC_DELAY_MS)
        return true
    }

    // Global fallback: force-finish the sync if it is still running after 120s.
    private fun armGlobalWatchdog(summary: LinkedHashMap<String, Int>) {
        // Only one watchdog is ever pending; rearming cancels the earlier one.
        disarmGlobalWatchdog()
        val r = Runnable {
            if (historySyncing) {
                Log.w(TAG, "[QR-sync] error=global_timeout marker=wd2 reason=sync_exceeded_120000ms -> force finish")
                forceFinishHistorySync(summary, "global_timeout")
            }
        }
        syncGlobalWatchdog = r
        mainHandler.postDelayed(r, SYNC_GLOBAL_FALLBACK_MS)
    }

    private fun disarmGlobalWatchdog() {
        syncGlobalWatchdog?.let { mainHandler.removeCallbacks(it) }
        syncGlobalWatchdog = null
    }

    private fun finishHistorySync(summary: Map<String, Int>) {
        disarmGlobalWatchdog()
        // A normal finish cancels the watchdog first so it cannot fire afterwards with the same
        // summary.
        forceFinishHistorySync(summary, "normal")
    }

    private fun forceFinishHistorySync(summary: Map<String, Int>, reason: String) {
        // This guard makes finishing idempotent, so "finished" is sent at most once per sync
        // whichever path gets here first.
        if (!historySyncing) return
        historySyncing = false
        Log.w(TAG, "[QR-sync] finished marker=wd2 reason=$reason: $summary")
        syncSink?.success(mapOf("event" to "finished", "result" to summary, "reason" to reason))
    }

    /**
     * Send history-sync records to the sync EventChannel on the main thread.
     */
    internal fun emitHistoryRecords(event: String, records: List<Map<String, Any>>) {
        // An empty batch posts nothing to the sync channel.
        if (records.isEmpty()) return
        Log.d(TAG, "[QR-sync] emit $event records=${records.size}")
        mainHandler.post {
            syncSink?.success(mapOf("event" to event, "records" to records))
        }
    }

    /**
     * Phase1 done: report the phase1 summary and continue with the heart pages.
     */
    private fun onPhase1Done(summary: LinkedHashMap<String, Int>) {
        // A global timeout may have finished the sync while phase1 was still running; without this
        // guard phase2 would start after "finished".
        if (!historySyncing) return // sync already finished (e.g. global timeout)
        Log.i(TAG, "[QR-sync] phase1 done in ${System.currentTimeMillis() - syncStartMs}ms (incl. start delay) -> phase2")
        // Send a copy so later phases don't change the sent map.
        mainHandler.post {
            syncSink?.success(mapOf("event" to "phase1", "result" to LinkedHashMap(summary)))
        }
        Log.d(TAG, "[QR-sync] phase=heart page=0")
        syncHeartPages(0, summary)
    }

    // -- History sync --
    private val HISTORY_PAGE_TIMEOUT_MS = 6_000L  // per-page inactivity timeout → advance

    /**
     * Pages run from offset 0 up to historySyncDays - 1. With historySyncDays at 0 this phase is
     * skipped and SpO2 paging starts at once.
     */
    private fun syncHeartPages(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncSpo2Pages(0, summary); return }
        val phase = PhaseGate("heart page=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncSpo2Pages(0, summary) }
        LargeDataHandler.getInstance().syncManualHeartRateList(offset,
            object : ILargeDataManualHeartRateResponse {
                override fun manualHeart(bean: ManualHeartRate) {
                    largeDataResponded = true
                    val records = heartToRecords(bean)
                    Log.d("QRingPlugin", "[QR-sync] phase=heart page=$offset added=${records.size}")
                    emitHistoryRecords("heartRate", records)
                    summary["heart"] = (summary["heart"] ?: 0) + records.size
                    // An empty page ends heart paging early. Only a page carrying data asks for
                    // the next offset.
                    phase.finish { if (!bean.data.isNullOrEmpty()) syncHeartPages(offset + 1, summary) else syncSpo2Pages(0, summary) }
                }
            }
        )
    }

    private fun syncSpo2Pages(offset: Int, summary: LinkedHashMap<String, Int>) {
        // Once all pages are read this goes to the per-day heart history at day 1, not day 0.
        if (offset >= historySyncDays) { syncHeartDayHistory(1, summary); return }
        val phase = PhaseGate("spo2 page=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncHeartDayHistory(1, summary) }
        LargeDataHandler.getInstance().syncManualBloodOxygenList(offset,
            object : ILargeDataManualBloodOxygenResponse {
                override fun manualBloodOxygen(bean: ManualBloodOxygen) {
                    largeDataResponded = true
                    val records = spo2ToRecords(bean)
                    Log.d("QRingPlugin", "[QR-sync] phase=spo2 page=$offset added=${records.size}")
                    emitHistoryRecords("bloodOxygen", records)
                    summary["spo2"] = (summary["spo2"] ?: 0) + records.size
                    phase.finish { if (!bean.data.isNullOrEmpty()) syncSpo2Pages(offset + 1, summary) else syncHeartDayHistory(1, summary) }
                }
            }
        )
    }

    private fun syncSleep(summary: LinkedHashMap<String, Int>) {
        var sleepCount = 0
        Log.d("QRingPlugin", "[QR-sync] phase=sleep")
        LargeDataHandler.getInstance().syncSleepList(0,
            object : ILargeDataSleepResponse {
                override fun sleepData(sleepResponse: SleepDisplay?) {
                    largeDataResponded = true
                    // At most 50 sleep entries are taken per run. The count also rises when
                    // sleepToRecord returns null, so skipped entries use up the cap.
                    if (sleepResponse != null && sleepCount < 50) {
                        val rec = sleepToRecord(sleepResponse)
                        if (rec != null) { emitHistoryRecords("sleep", listOf(rec)); summary["sleep"] = (summary["sleep"] ?: 0) + 1 }
                        sleepCount++
                    }
                }
            },
            object : ILargeDataLaunchSleepResponse {
                override fun sleepData(sleepResp: SleepNewProtoResp?) {
                    largeDataResponded = true
                    // Responses that are not lunch-break sleep, or have no usable segments, are
                    // dropped without touching the summary.
                    val rec = launchSleepToRecord(sleepResp) ?: return
                    val t = rec["total"] ?: 0
                    Log.d("QRingPlugin", "[QR-sync] sleep(launch) added=1 total=$t")
                    emitHistoryRecords("sleep", listOf(rec)); summary["sleep"] = (summary["sleep"] ?: 0) + 1
                }
            }
        )
        // Next phase after a fixed delay (no single-shot guard)
        mainHandler.postDelayed({ syncHeartDayHistory(0, summary) }, 1500L)
    }

    // Heart rate for each day (day=0 today, 1 yesterday …)
    private fun syncHeartDayHistory(dayOffset: Int, summary: LinkedHashMap<String, Int>) {
        if (dayOffset >= historySyncDays) {
            syncHrvHistory(0, summary)
            return
        }
        // Start of the requested local day in seconds, shifted by the phone's timezone offset.
        val tzOffsetSec = (TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 1000)
        val cal = java.util.Calendar.getInstance().apply {
            // With dayOffset 0 this is today, and with 1 it is yesterday. Calendar rolls across
            // month and year edges.
            add(java.util.Calendar.DAY_OF_YEAR, -dayOffset)
            set(java.util.Calendar.HOUR_OF_DAY, 0)
            set(java.util.Calendar.MINUTE, 0)
            set(java.util.Calendar.SECOND, 0)
            set(java.util.Calendar.MILLISECOND, 0)
        }
        val startTimeSec = (cal.timeInMillis / 1000L) + tzOffsetSec
        Log.d("QRingPlugin", "[QR-sync] phase=heartDay day=$dayOffset")
        // If no reply comes within HISTORY_PAGE_TIMEOUT_MS, the interval SpO2 read for the same
        // day runs next.
        val phase = PhaseGate("heartDay day=$dayOffset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncIntervalData(dayOffset, summary) }
        CommandHandle.getInstance().executeReqCmd(
            ReadHeartRateReq(startTimeSec),
            HeartDayHistoryResponse(dayOffset, this, summary, phase)
        )
    }

    private fun launchSleepToRecord(resp: SleepNewProtoResp?): Map<String, Any>? {
        if (resp == null || !resp.isLunchBreak) return null
        val segs = resp.list ?: return null
        if (segs.isEmpty()) return null
        var deep = 0
        var light = 0
        var rem = 0
        var awake = 0
        var total = 0
        val timeSegs = segs.map { seg ->
            val d = seg.d
            // Segments with zero or negative duration are left out of both the totals and the segs
            // list.
            if (d > 0) {
                total += d
                val phase = sleepPhase(seg.t)
                when (phase) {
                    "deep"  -> deep += d
                    "light" -> light += d
                    "rem"   -> rem += d
                    "awake" -> awake += d
                    else    -> light += d
                }
                mapOf("d" to d, "p" to phase)
            } else null
        }.filterNotNull()
        // If every segment was non-positive, no record is produced.
        if (total <= 0) return null
        return mapOf(
            "time" to (resp.lunchEt * 1000L),
            "total" to total,
            "deep" to deep,
            "light" to light,
            "rem" to rem,
            "awake" to awake,
            "segs" to timeSegs
        )
    }

    internal fun syncIntervalData(dayIndex: Int, summary: LinkedHashMap<String, Int>) {
        if (dayIndex >= historySyncDays) { syncHrvHistory(0, summary); return }
        // Fire the callback overload but do NOT block here.
        LargeDataHandler.getInstance().syncIntervalBloodOxygenWithCallback(dayIndex, object : IIntervalBloodOxygenCallback {
            override fun readIntervalBloodOxygen(entity: IntervalBloodOxygenEntity) {
                largeDataResponded = true
                // A parse error is logged here so it does not escape into the library callback.
                // The day still advances through the delayed post below.
                try {
                    val records = intervalSpo2ToRecords(entity, dayIndex)
                    Log.d("QRingPlugin", "[QR-sync] phase=intervalSpo2 day=$dayIndex added=${records.size}")
                    emitHistoryRecords("bloodOxygen", records)
                    summary["spo2"] = (summary["spo2"] ?: 0) + records.size
                } catch (e: Exception) {
                    Log.w("QRingPlugin", "[QR-sync] intervalSpo2 callback error day=$dayIndex: $e")
                }
            }
        })
        // Schedule next day advance — independent of whether callback fired
        mainHandler.postDelayed({
            // Day 0 ends phase 1. Any other day loops back to the heart history for the next day,
            // so the two phases alternate day by day.
            if (dayIndex == 0) onPhase1Done(summary)
            else syncHeartDayHistory(dayIndex + 1, summary)
        }, 1500L)
    }

    internal fun syncHrvHistory(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncStressHistory(0, summary); return }
        Log.d("QRingPlugin", "[QR-sync] phase=hrv offset=$offset")
        val phase = PhaseGate("hrv offset=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncStressHistory(0, summary) }
        // The offset is sent as a single byte, so values above 127 wrap when converted.
        CommandHandle.getInstance().executeReqCmd(
            HRVReq(offset.toByte()),
            HrvHistoryResponse(offset, this, summary, phase)
        )
    }

    internal fun syncStressHistory(offset: Int, summary: LinkedHashMap<String, Int>) {
        if (offset >= historySyncDays) { syncSpo2AutoHistory(summary); return }
        Log.d("QRingPlugin", "[QR-sync] phase=stress offset=$offset")
        val phase = PhaseGate("stress offset=$offset", mainHandler, HISTORY_PAGE_TIMEOUT_MS, syncDeadlineMs) { syncSpo2AutoHistory(summary) }
        CommandHandle.getInstance().executeReqCmd(
            PressureReq(offset.toByte()),
            StressHistoryResponse(offset, this, summary, phase)
        )
    }

    private fun syncSpo2AutoHistory(summary: LinkedHashMap<String, Int>) {
        Log.d("QRingPlugin", "[QR-sync] phase=spo2Auto")
        // On timeout: force-finish the run if the large-data channel never answered,
        // otherwise continue with the blood-pressure history.
        val phase = PhaseGate("spo2Auto", mainHandler, SPO2_AUTO_TIMEOUT_MS, syncDeadlineMs) {
            // A timeout that fires after the run has already ended does nothing.
            if (historySyncing) {
                // If no large-data frame has arrived at all in this run, the rest of the history
                // sync is abandoned rather than waited out.
                if (!largeDataResponded) {
                    Log.w("QRingPlugin", "[QR-sync] error=large_data_silent marker=wd2 reason=no_large_data_response_in_run -> force finish")
                    emitDiag("spo2Auto timeout: large-data channel silent in this run")
                    disarmGlobalWatchdog()
                    forceFinishHistorySync(summary, "large_data_silent")
                } else {
                    emitDiag("spo2Auto timeout: channel answered earlier, continue")
                    syncBpHistory(summary)
                }
            }
        }
        LargeDataHandler.getInstance().syncBloodOxygen(object : ILargeDataResponse {
            override fun parseData(cmdType: Int, response: ByteArray) {
                // Other command types are ignored, and they neither finish the phase nor stop its
                // timeout.
                if (cmdType == Constants.BIG_SPO2) {
                    largeDataResponded = true
                    try {
                        // The frame has a 6-byte header with the payload length in bytes 2..3.
                        // Each 49-byte block is 1 byte for days ago plus 24 hours × 2 bytes. For
                        // example, allLen 98 gives 2 blocks, and the second starts at 6 + 49 = 55.
                        // Leftover bytes past a whole block are ignored.
                        val allLen = ByteUtil.bytesToInt(Arrays.copyOfRange(response, 2, 4))
                        val onePkgLen = 49
                        val num = allLen / onePkgLen
                        val records = mutableListOf<Map<String, Any>>()
                        for (i in 0 until num) {
                            val day = Arrays.copyOfRange(response, 6 + i * onePkgLen, 6 + ((i + 1) * onePkgLen))
                            val dayAgo = day[0].toInt()
                            val base = dayZeroMillis(dayAgo)
                            for (h in 0 until 24) {
                                // The two bytes of each hour are read unsigned and the larger one
                                // is kept. Hours where both are 0 produce no record.
                                val mx = maxOf(day[h * 2 + 1].toInt() and 0xFF, day[h * 2 + 2].toInt() and 0xFF)
                                // For example, h = 5 is stamped at base + 18,000,000 ms.
                                if (mx > 0) records.add(mapOf("time" to base + h * 3_600_000L, "value" to mx))
                            }
                        }
                        Log.d("QRingPlugin", "[QR-sync] phase=spo2Auto added=${records.size}")
                        if (records.isNotEmpty()) { emitHistoryRecords("bloodOxygen", records); summary["spo2Auto"] = (summary["spo2Auto"] ?: 0) + records.size }
                    } catch (e: Exception) {
                        Log.w("QRingPlugin", "[QR-sync] spo2Auto parse error: $e")
                    }
                    // The phase finishes even when parsing threw. Blood-pressure history then
                    // starts after a further 800 ms.
                    phase.finish { mainHandler.postDelayed({ syncBpHistory(summary) }, 800L) }
                }
            }
        })
    }

    companion object {
        private const val TAG = "QRingPlugin"

        // Command key whose parser entry palmTransact replaces with a PalmCapture.
        const val CMD_REVISION_CARRIER = 5

        // How long one palm transaction waits for its reply.
        const val PALM_REPLY_TIMEOUT_MS = 4_000L

        /** Writes the goals, keeping the sport goal [sport] read from the ring, and answers [result]. */
        internal fun writeTargetsSend(steps: Int, kcal: Int, distance: Int, sleep: Int, result: MethodChannel.Result, sport: Int) {
            try {
                CommandHandle.getInstance().executeReqCmd(
                    TargetSettingReq.getWriteInstance(steps, kcal, distance, sport, sleep),
                    null,
                )
                Log.i(TAG, "[QR-alarm] TargetSettingReq(write) sent")
                result.success(null)
            } catch (e: Exception) {
                Log.w(TAG, "[QR-alarm] TargetSettingReq(write) failed: $e")
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    internal class AlarmCapture : ReadAlarmRsp() {
        @Volatile
        var raw: ByteArray? = null

        override fun acceptData(data: ByteArray): Boolean {
            // The copy is stored before parsing, so the raw frame survives even when the SDK parse
            // throws, and later changes to the passed array do not reach it.
            raw = data.copyOf()
            return try {
                // A parse exception is reported as false instead of propagating.
                super.acceptData(data)
            } catch (e: Exception) {
                false
            }
        }
    }

    // Keeps the raw reply frame next to the SDK's own parse.
    internal class PalmCapture : PalmScreenRsp() {
        @Volatile
        var raw: ByteArray? = null

        override fun acceptData(data: ByteArray): Boolean {
            // Unlike AlarmCapture, this does not catch exceptions thrown by the SDK parse.
            raw = data.copyOf()
            return super.acceptData(data)
        }
    }
    private fun syncBpHistory(summary: LinkedHashMap<String, Int>) {
        // A skipped phase chains straight to the temperature phase, so the sync still completes.
        if (sensorAbsent("supportBloodPressure")) {
            Log.i(TAG, "[QR-sync] phase=bpHistory skipped: ring has no BP sensor")
            syncTempHistoryPhase(summary)
            return
        }

        Log.d(
            TAG,
            "[QR-sync] phase=bpHistory start marker=wd2 watchdog=6000ms " +
                "deadlineLeft=${(syncDeadlineMs - System.currentTimeMillis()).coerceAtLeast(0)}ms " +
                "(cmd 0x14)",
        )
        // This instance is only logged. A separate ReadPressureReq is the one sent.
        ReadPressureReq(0L).also { logReqFrame("ReadPressureReq", it) }
        // If no reply comes within 6 s or before the sync deadline, the gate falls through to the
        // temperature phase.
        val gate = PhaseGate("bpHistory", mainHandler, PHASE_TIMEOUT_MS, syncDeadlineMs) { syncTempHistoryPhase(summary) }
        CommandHandle.getInstance().executeReqCmd(
            ReadPressureReq(0L),
            object : ICommandResponse<ReadBlePressureRsp> {
                override fun onDataResponse(resp: ReadBlePressureRsp) {
                    try {
                        val records =
                            resp.valueList
                                .orEmpty()
                                .mapNotNull { p ->
                                    // Only samples with both pressures and a timestamp are kept.
                                    if (p.sbp > 0 && p.dbp > 0 && p.time > 0) {
                                        mapOf(
                                            "time" to p.time * 1_000L,
                                            "sbp" to p.sbp,
                                            "dbp" to p.dbp,
                                        )
                                    } else {
                                        null
                                    }
                                }
                        Log.d(
                            TAG,
                            "[QR-sync] phase=bpHistory added=${records.size}",
                        )
                        if (records.isNotEmpty()) {
                            emitHistoryRecords("bloodPressure", records)
                            // The count adds to any earlier "bp" total in summary.
                            summary["bp"] = (summary["bp"] ?: 0) + records.size
                        }
                    } catch (e: Exception) {
                        Log.w(TAG, "[QR-sync] bpHistory callback error: $e")
                    }
                    Log.d(
                        TAG,
                        "[QR-sync] phase=bpHistory response received (cmd 0x14)",
                    )
                    // The temperature phase starts 800 ms after the reply.
                    gate.finish { mainHandler.postDelayed({ syncTempHistoryPhase(summary) }, 800) }
                }
            },
        )
    }

    private fun syncTempHistoryPhase(summary: LinkedHashMap<String, Int>) {
        if (sensorAbsent("supportTemperature")) {
            Log.i(TAG, "[QR-sync] phase=temp skipped: ring has no temperature sensor")
            syncSport(PHASE2_SPORT_FIRST_DAY, summary)
            return
        }

        readSupportIntervalTemp { bigData ->
            mainHandler.post {
                Log.i(
                    TAG,
                    "[QR-sync] phase=temp start marker=wd2 channel=" +
                        (if (bigData) "bigdata116" else "filehandle37"),
                )
                if (bigData) {
                    syncIntervalTempHistory(0, summary)
                } else {
                    syncTempSeriesFileHandle(summary)
                }
            }
        }
    }

    private fun readDeviceSupport(result: MethodChannel.Result) {
        // Once cached, support flags are returned without touching the ring, even when it is
        // disconnected.
        deviceSupportCache?.let {
            result.success(it)
            return
        }
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        var done = false
        val timeout = Runnable {
            // The done flag lets only one of the timeout and the reply answer the result.
            if (done) return@Runnable
            done = true
            Log.w(TAG, "[QR-cap] getDeviceSupport timeout")
            // A timeout answers success(null), not an error.
            result.success(null)
        }
        mainHandler.postDelayed(timeout, SUPPORT_CAP_READ_TIMEOUT_MS)
        CommandHandle.getInstance().executeReqCmd(
            DeviceSupportReq.getReadInstance(),
            readDeviceSupportCallback(
                { done },
                {
                    done = true
                    mainHandler.removeCallbacks(timeout)
                },
                result,
            ),
        )
    }

    private fun startRingCalibration(result: MethodChannel.Result) {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // A non-null calibrationResult means a calibration is running, and it stays the only run
        // until finishRingCalibration clears it.
        if (calibrationResult != null) {
            result.error("BUSY", "Ring calibration is already running", null)
            return
        }
        calibrationResult = result
        calibrationAnswers.clear()
        calibrationPs = false
        calibrationBio = false
        calibrationGuard =
            Runnable {
                finishRingCalibration(
                    false,
                    "guard timeout",
                )
            }.also { mainHandler.postDelayed(it, RING_CALIBRATION_GUARD_MS) }
        Log.i(TAG, "[QR-calib] start")
        try {
            val manager = BleOperateManager.getInstance()
            manager.ringCalibration(
                true,
                ICommandResponse<AppRevisionResp> {
                    if (it.success == 3) mainHandler.post {
                        finishRingCalibration(
                            false,
                            "sdk timeout",
                        )
                    }
                },
            )
            manager.addNotifyListener(
                RING_CALIBRATION_NOTIFY_KEY,
                ICommandResponse<AppRevisionResp> {
                    val type = it.dataType
                    val answer = it.result
                    // Answers are handed to the main handler, so calibrationAnswers and the flags
                    // are only changed there.
                    mainHandler.post { onCalibrationAnswer(type, answer) }
                },
            )
        } catch (exception: Exception) {
            Log.w(
                TAG,
                "[QR-calib] start failed: ${exception.javaClass.simpleName}",
            )
            finishRingCalibration(false, "start failed")
        }
    }

    private fun calibrationSummary(): String =
        calibrationAnswers.entries.joinToString(" ") {
            "t${it.key}x${it.value}"
        }

    private fun onCalibrationAnswer(
        type: Int,
        result: Int,
    ) {
        if (calibrationResult == null) return
        val key = "$type:$result"
        val hits = (calibrationAnswers[key] ?: 0) + 1
        calibrationAnswers[key] = hits
        if (hits == 1) {
            Log.i(TAG, "[QR-calib] new answer kind t$key")
        }
        if (type == 1 && result == 1) {
            calibrationPs = true
        }
        if (type == 2 && result == 1) {
            calibrationBio = true
        }
        // The total of all answers is logged every 30 answers.
        if (calibrationAnswers.values.sum() % 30 == 0) {
            Log.i(TAG, "[QR-calib] answers: ${calibrationSummary()}")
        }
        // Success needs both a PS and a BIO success answer, in either order. Other answers are
        // only counted.
        if (calibrationPs && calibrationBio) finishRingCalibration(true, "confirmed")
    }

    private fun finishRingCalibration(
        success: Boolean,
        reason: String,
    ) {
        // Clearing calibrationResult first makes repeated calls return early, so the guard, SDK
        // timeout, cancel and confirmation can all race, but only one of them answers the result.
        val res = calibrationResult ?: return
        calibrationResult = null
        calibrationGuard?.let(mainHandler::removeCallbacks)
        calibrationGuard = null
        Log.i(
            TAG,
            "[QR-calib] finished ok=$success ($reason) answers: ${calibrationSummary()}",
        )
        stopRingCalibrationOnRing()
        res.success(success)
    }

    private fun cancelRingCalibration() {
        if (calibrationResult == null) return
        finishRingCalibration(false, "cancelled")
    }

    private fun stopRingCalibrationOnRing() {
        try {
            if (BleOperateManager.getInstance().isConnected) {
                BleOperateManager.getInstance().ringCalibration(false, null)
            }
        } catch (e: Exception) {
            Log.w(TAG, "[QR-calib] stop failed: ${e.javaClass.simpleName}")
        }
    }

    /**
     * Masking with 0xFF prints negative bytes as two digits. For example, -1 gives "FF".
     */
    internal fun hex(b: ByteArray): String = b.joinToString(" ") { "%02X".format(it.toInt() and 0xFF) }

    /**
     * Registers [rsp] as the SDK's parser for [cmd]. Returns `false` only when the hook is
     * unavailable.
     */
    internal fun injectRsp(
        cmd: Int,
        rsp: BaseRspCmd,
    ): Boolean {
        val cache = palmRspCache ?: return false
        cache.put(cmd, rsp)
        return true
    }

    /** The SDK is initialised and the ring is connected. */
    private fun sdkLinked(): Boolean = ensureSdkInitialized() && BleOperateManager.getInstance().isConnected

    // ---- [QR-palm] ----

    /** Sends one PalmScreenReq through the SDK and gives up after [PALM_REPLY_TIMEOUT_MS]. */
    private fun palmTransact(
        req: PalmScreenReq,
        label: String,
        expectSub: Int,
        onError: (String) -> Unit,
        onDone: (ByteArray?) -> Unit,
    ) {
        // Exactly one of timeout, reply or send error wins this flag, so onDone or onError runs at
        // most once per transaction.
        val done = AtomicBoolean(false)
        val timeout =
            Runnable {
                if (!done.compareAndSet(false, true)) return@Runnable
                Log.w(TAG, "[QR-palm] $label timeout")
                onDone(null)
            }
        mainHandler.postDelayed(timeout, PALM_REPLY_TIMEOUT_MS)

        // A fresh PalmCapture goes into the parser slot for key 5 on every transaction, so the
        // reply is parsed into an object that keeps its raw bytes. The return value is ignored, so
        // without the hook the reply still arrives but raw stays null.
        injectRsp(CMD_REVISION_CARRIER, PalmCapture())
        val palmRsp: ICommandResponse<PalmScreenRsp> =
            object : ICommandResponse<PalmScreenRsp> {
                override fun onDataResponse(resp: PalmScreenRsp) {
                    // Replies with another sub-type return here without cancelling the timeout, so
                    // the transaction keeps waiting for the right frame. An expectSub below zero
                    // accepts any reply.
                    if (expectSub >= 0 && resp.telinkType != expectSub) {
                        Log.w(
                            TAG,
                            "[QR-palm] $label skip sub-frame " +
                                (resp.telinkType and 0xFF).toString(16),
                        )
                        return
                    }
                    Log.w(TAG, "[QR-palm] $label received")
                    val raw = (resp as? PalmCapture)?.raw
                    mainHandler.removeCallbacks(timeout)
                    if (!done.compareAndSet(false, true)) return
                    mainHandler.post { onDone(raw) }
                }
            }
        try {
            req.also { logReqFrame(label, it) }
            CommandHandle.getInstance().executeReqCmd(req, palmRsp)
        } catch (e: Exception) {
            Log.w(TAG, "[QR-palm] $label send failed: $e")
            mainHandler.removeCallbacks(timeout)
            // A send failure reports through onError and never through onDone.
            if (done.compareAndSet(false, true)) mainHandler.post { onError(e.message ?: e.javaClass.simpleName) }
        }
    }

    private fun readPalmScreen(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.success(null)
            return
        }
        if (palmRspCache == null) {
            result.error(
                "palm_hook_failed",
                "SDK parser hook failed (tempRspDataSparseArray missing?) sdk=1.0.0.7",
                null,
            )
            return
        }

        palmTransact(PalmScreenReq.getRingReadInstance(), "PalmScreenReq(read)", 0x03, { it ->
            result.error("send_failed", it, null)
        }) { raw ->
            // No reply, a short frame or a zero byte at [4] yields null.
            if (raw == null || raw.size < 10 || unsignedAt(raw, 4) < 1) {
                result.success(null)
                return@palmTransact
            }
            result.success(
                mapOf(
                    "enable" to (unsignedAt(raw, 1) == 1),
                    "left" to (unsignedAt(raw, 2) == 1),
                    "light" to unsignedAt(raw, 3),
                    "maxLight" to unsignedAt(raw, 4),
                    "allDay" to (unsignedAt(raw, 5) != 1),
                    "start" to unsignedAt(raw, 6) * 60 + unsignedAt(raw, 7),
                    "end" to unsignedAt(raw, 8) * 60 + unsignedAt(raw, 9),
                ),
            )
        }
    }

    private fun unsignedAt(
        raw: ByteArray,
        i: Int,
    ) = raw[i].toInt() and 0xFF

    private fun writePalmScreen(
        call: MethodCall,
        result: MethodChannel.Result,
    ) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val req =
            PalmScreenReq(
                call.argument<Boolean>("enable") ?: true,
                call.argument<Boolean>("left") ?: false,
                call.argument<Int>("light") ?: 1,
                call.argument<Int>("maxLight") ?: 5,
                call.argument<Boolean>("allDay") ?: true,
                call.argument<Int>("start") ?: 0,
                call.argument<Int>("end") ?: 0,
            )
        // -1 accepts any reply, and the reply bytes are ignored.
        palmTransact(req, "PalmScreenReq(write)", -1, { it ->
            result.error("send_failed", it, null)
        }) { result.success(null) }
    }

    // Decodes one alarm slot from the raw frame when captured, else from the SDK's entity.
    internal fun slotFrom(resp: ReadAlarmRsp): Map<String, Any>? {
        val raw = (resp as? AlarmCapture)?.raw
        // The raw path reads bytes 0..10, so frames shorter than 11 bytes fall back to the SDK
        // entity.
        if (raw != null && raw.size >= 11) {
            var mask = 0
            // Bit 0 of bytes 4..10 sets bits 0..6 of the mask. For example, bytes 1,0,1,0,0,0,0
            // give 0b0000101 = 5.
            for (d in 0..6) mask = mask or ((raw[4 + d].toInt() and 1) shl d)
            return mapOf(
                "index" to (raw[0].toInt() and 0xFF),
                "enabled" to ((raw[1].toInt() and 0xFF) != 0),
                "hour" to bcd(raw[2]),
                "minute" to bcd(raw[3]),
                "weekMask" to mask,
            )
        }
        val entity = resp.alarmEntity ?: return null
        return mapOf(
            "index" to entity.alarmIndex,
            "enabled" to (entity.enable != 0),
            "hour" to entity.hour,
            "minute" to entity.minute,
            "weekMask" to (entity.weekMask and 0x7F),
        )
    }

    /** Delivers a sport event to the Flutter sink on the main thread. */
    private fun emitSport(event: Map<String, Any?>) {
        // Sink calls are posted to the main thread because Flutter requires EventSink use there.
        // Events are dropped while no sink is set.
        mainHandler.post {
            try { sportSink?.success(event) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] sink failed: $e") }
        }
    }

    /** Registers the live-sport (0x78) and ring sport notify (0x77)
     *  listeners, each only once. */
    private fun ensureSportListener() {
        if (!ensureSdkInitialized()) return
        val mgr = BleOperateManager.getInstance()
        if (!sportListenerRegistered) {
            try {
                mgr.addSportDeviceListener(SPORT_LIVE_CMD, sportLiveResponse)
                sportListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-sport] addSportDeviceListener(0x78) failed: $e")
            }
        }
        // Checked independently of the 0x78 listener, so one failing does not block the other, and
        // a failed one is retried on the next call.
        if (!sportNotifyRegistered) {
            try {
                // addNotifyListener reports success through its return value.
                // addSportDeviceListener returns nothing, so its flag is set only when it does not
                // throw.
                sportNotifyRegistered = mgr.addNotifyListener(SPORT_REQ_CMD, sportRingResponse)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-sport] addNotifyListener(0x77) failed: $e")
            }
        }
    }

    /** Detaches both sport listeners. */
    private fun removeSportListener() {
        val mgr = try { BleOperateManager.getInstance() } catch (e: Exception) { null }
        // Flags are cleared before removal, so a failed remove, or a null manager, is not retried
        // later.
        if (sportListenerRegistered) {
            sportListenerRegistered = false
            try { mgr?.removeSportDeviceListener(SPORT_LIVE_CMD) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] removeSportDeviceListener(0x78) failed: $e") }
        }
        if (sportNotifyRegistered) {
            sportNotifyRegistered = false
            try { mgr?.removeNotifyListener(SPORT_REQ_CMD) }
            catch (e: Exception) { Log.w("QRingPlugin", "[QR-sport] removeNotifyListener(0x77) failed: $e") }
        }
    }

    /** Reads [count] alarm slots one after another; each slot has a 4s timeout. */
    private fun readAlarmSlots(
        cmd: Int,
        count: Int,
        label: String,
        newReq: (Int) -> BaseReqCmd,
        result: MethodChannel.Result,
    ) {
        // Reads answer null when not linked, while the write methods below report NOT_CONNECTED
        // instead.
        if (!sdkLinked()) { result.success(null); return }
        // Without this cache the parser capture cannot be injected, so the read fails up front
        // instead of waiting out every slot.
        if (palmRspCache == null) {
            result.error(
                "palm_hook_failed",
                "SDK parser hook failed (tempRspDataSparseArray missing?) sdk=1.0.0.7",
                null,
            )
            return
        }
        val list = ArrayList<Map<String, Any?>>()

        // Replies exactly once: with the full list after the last slot, with null if any slot
        // times out, or with an error if a send throws. Partial lists are never returned. When
        // count is 0 or less, the reply is an empty list with no request sent.
        fun next(index: Int) {
            if (index >= count) { result.success(list); return }
            // Whichever of the timeout or the response sets this first handles the slot. The loser
            // returns, so the Flutter result is never answered twice.
            val done = AtomicBoolean(false)
            val timeout = Runnable {
                if (!done.compareAndSet(false, true)) return@Runnable
                Log.w("QRingPlugin", "[QR-alarm] $label slot timeout")
                result.success(null)
            }
            mainHandler.postDelayed(timeout, 4000)
            // A new capture is set up for every slot, before the request goes out.
            injectRsp(cmd, AlarmCapture())
            try {
                val slotReq = newReq(index)
                logReqFrame("[QR-alarm] $label", slotReq)
                CommandHandle.getInstance().executeReqCmd(slotReq, object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        // A late response arriving after the timeout already replied is ignored
                        // here.
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        (resultEntity as? ReadAlarmRsp)?.toAlarmItemMap()?.let { list.add(it) }
                        // Posting the next slot to the main looper, rather than calling it
                        // directly, keeps each request on the main thread and stops the stack from
                        // growing with count.
                        mainHandler.post { next(index + 1) }
                    }
                })
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-alarm] $label send failed: $e")
                // The timeout is cancelled before the error reply, so it cannot also answer the
                // result.
                mainHandler.removeCallbacks(timeout)
                if (done.compareAndSet(false, true)) {
                    val message = e.message ?: e.javaClass.simpleName
                    mainHandler.post { result.error("send_failed", message, null) }
                }
            }
        }

        next(0)
    }

    private fun writeAlarmSlot(call: MethodCall, result: MethodChannel.Result, drink: Boolean) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val label = if (drink) "SetDrinkAlarmReq" else "SetAlarmReq"
        try {
            val entity = AlarmEntity(
                call.argument<Int>("index") ?: 0,
                if (call.argument<Boolean>("enabled") == true) 1 else 0,
                call.argument<Int>("hour") ?: 0,
                call.argument<Int>("minute") ?: 0,
                ((call.argument<Int>("weekMask") ?: 0) and 0x7f).toByte(),
            )
            val req: BaseReqCmd = if (drink) SetDrinkAlarmReq(entity) else SetAlarmReq(entity)
            logReqFrame("[QR-alarm] $label", req)
            // No callback is passed, so success below means the request was handed to the SDK, not
            // that the ring acknowledged it.
            CommandHandle.getInstance().executeReqCmd(req, null)
            result.success(null)
        } catch (e: IllegalArgumentException) {
            Log.w("QRingPlugin", "[QR-alarm] $label rejected: ${e.message}")
            result.error("bad_args", e.message, null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] $label send failed: $e")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    private fun readSedentary(result: MethodChannel.Result) {
        if (!sdkLinked()) { result.success(null); return }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-alarm] sedentary read timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                SimpleKeyReq(SIT_LONG_READ_CMD),
                SedentaryResponse(done, this, timeout, result),
            )
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] sedentary read send failed: $e")
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                val message = e.message ?: e.javaClass.simpleName
                mainHandler.post { result.error("send_failed", message, null) }
            }
        }
    }

    private fun writeSedentary(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        try {
            val entity = StartEndTimeEntity(
                call.argument<Int>("startH") ?: 0,
                call.argument<Int>("startM") ?: 0,
                call.argument<Int>("endH") ?: 0,
                call.argument<Int>("endM") ?: 0,
            )
            val weekMask = ((call.argument<Int>("weekMask") ?: 0) and 0x7f).toByte()
            // When no cycle is given, 60 is sent.
            val req = SetSitLongReq(entity, weekMask, call.argument<Int>("cycle") ?: 60)
            logReqFrame("[QR-alarm] SetSitLongReq", req)
            CommandHandle.getInstance().executeReqCmd(req, null)
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] SetSitLongReq send failed: $e")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    /** Writes the goals; without a sport goal the current one is read first and kept. */
    private fun writeTargets(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val steps = call.argument<Int>("steps") ?: 0
        val kcal = call.argument<Int>("kcal") ?: 0
        val distanceM = call.argument<Int>("distanceM") ?: 0
        val sleepMin = call.argument<Int>("sleepMin") ?: 0

        fun send(sportMin: Int) {
            try {
                CommandHandle.getInstance().executeReqCmd(
                    TargetSettingReq.getWriteInstance(
                        steps, kcal, distanceM, sportMin, sleepMin,
                    ),
                    null,
                )
                Log.i("QRingPlugin", "[QR-alarm] TargetSettingReq(write) sent")
                result.success(null)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(write) failed: $e")
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }

        val sportMin = call.argument<Int>("sportMin")
        if (sportMin != null) {
            send(sportMin)
            return
        }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(read) timeout, goals not written")
            // On timeout nothing is written, unlike the tasbih target write, which treats a silent
            // ring as success.
            result.error("send_failed", "target read timeout", null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                TargetSettingReq.getReadInstance(),
                object : ICommandResponse<BaseRspCmd> {
                    override fun onDataResponse(resultEntity: BaseRspCmd) {
                        if (!done.compareAndSet(false, true)) return
                        mainHandler.removeCallbacks(timeout)
                        // If the reply is not a GetTargetDataRsp, sport minutes fall back to 0 and
                        // are written as 0.
                        send((resultEntity as? TargetSettingReq.GetTargetDataRsp)?.mSportTime ?: 0)
                    }
                },
            )
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-alarm] TargetSettingReq(read) send failed: $e")
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                val message = e.message ?: e.javaClass.simpleName
                mainHandler.post { result.error("send_failed", message, null) }
            }
        }
    }

    private fun ensureCameraListener() {
        if (!cameraListenerRegistered && ensureSdkInitialized()) {
            try {
                // The flag follows the SDK's return value, so a refused registration is tried
                // again on the next call.
                cameraListenerRegistered = BleOperateManager.getInstance()
                    .addNotifyListener(Constants.CMD_CAMERA, cameraResponse)
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-remote] addNotifyListener(cmd 2) failed: $e")
            }
        }
    }

    private fun removeCameraListener() {
        if (!cameraListenerRegistered) return
        cameraListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeNotifyListener(Constants.CMD_CAMERA)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] removeNotifyListener(cmd 2) failed: $e")
        }
    }

    private fun ensureTouchListener() {
        if (!touchListenerRegistered && ensureSdkInitialized()) {
            try {
                BleOperateManager.getInstance().addOutDeviceListener(TOUCH_EVENT_CMD, touchResponse)
                touchListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-remote] addOutDeviceListener(0x2d) failed: $e")
            }
        }
    }

    private fun removeTouchListener() {
        if (!touchListenerRegistered) return
        touchListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeOutDeviceListener(TOUCH_EVENT_CMD)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] removeOutDeviceListener(0x2d) failed: $e")
        }
    }

    private fun ensureTasbihListener() {
        if (!tasbihListenerRegistered && ensureSdkInitialized()) {
            try {
                BleOperateManager.getInstance().addOutDeviceListener(TASBIH_NOTIFY_CMD, tasbihResponse)
                tasbihListenerRegistered = true
            } catch (e: Exception) {
                Log.w("QRingPlugin", "[QR-tasbih] addOutDeviceListener(0x25) failed: $e")
            }
        }
    }

    private fun removeTasbihListener() {
        if (!tasbihListenerRegistered) return
        tasbihListenerRegistered = false
        try {
            BleOperateManager.getInstance()?.removeOutDeviceListener(TASBIH_NOTIFY_CMD)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-tasbih] removeOutDeviceListener(0x25) failed: $e")
        }
    }

    private fun readTasbihToday(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Only offsets 0 to 6 are sent. For example, 9 becomes 6 and -1 becomes 0.
        val dayOffset = (call.argument<Int>("dayOffset") ?: 0).coerceIn(0, 6)
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimReq(dayOffset.toByte()),
                TasbihTodayResponse(done, this, timeout, dayOffset, result),
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                // Unlike the other reads, this error is replied directly from the catch rather
                // than posted.
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    private fun resetTasbih(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        try {
            // Sent without a callback, so true means the reset was dispatched, not confirmed by
            // the ring.
            CommandHandle.getInstance().executeReqCmdNoCallback(MuslimReq.getWriteInstance(true))
            Log.d("QRingPlugin", "[QR-tasbih] MuslimReq(reset) sent")
            result.success(true)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-tasbih] MuslimReq(reset) failed: ${e.javaClass.simpleName}")
            result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
        }
    }

    private fun readTasbihTarget(result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimTargetReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimTargetReq(),
                TasbihTargetResponse(done, this, timeout, result),
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    /** Writes the tasbih target; a missing ack after 4s still counts as success. */
    private fun writeTasbihTarget(call: MethodCall, result: MethodChannel.Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // The target defaults to 3000 and is kept within 1 to 65000. For example, 0 becomes 1 and
        // 70000 becomes 65000.
        val target = (call.argument<Int>("target") ?: 3000).coerceIn(1, 65000)
        // A missing "enabled" turns the target on.
        val enabled = call.argument<Boolean>("enabled") ?: true
        val done = AtomicBoolean(false)
        val timeout = Runnable {
            if (!done.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-tasbih] MuslimTargetReq(write) no ack")
            // A missing ack is reported as success, so the caller cannot tell an acknowledged
            // write from a silent one.
            result.success(true)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            CommandHandle.getInstance().executeReqCmd(
                MuslimTargetReq(target, enabled),
                TasbihTargetWriteResponse(done, this, timeout, result),
            )
        } catch (e: Exception) {
            mainHandler.removeCallbacks(timeout)
            if (done.compareAndSet(false, true)) {
                result.error("send_failed", e.message ?: e.javaClass.simpleName, null)
            }
        }
    }

    private fun sportCommand(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val status = call.argument<Int>("status")
        val type = call.argument<Int>("type")
        // Both arguments are required. Type is limited to 0..255 so toByte keeps the same bits;
        // for example, 200 is sent as byte -56.
        if (status == null || type == null || status !in 1..4 || type !in 0..255) {
            result.error("bad_args", "status 1..4 and type 0..255 are required", null)
            return
        }
        ensureSportListener()
        try {
            Log.d("QRingPlugin", "[QR-sport] PhoneSportReq status=$status")
            CommandHandle.getInstance().executeReqCmd(
                PhoneSportReq.getSportStatus(
                    status.toByte(), type.toByte()
                ), sportAckResponse
            )
            // Success means the request was handed to the SDK, not that the ring accepted it.
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sport] PhoneSportReq failed: $e")
            result.error("sport_failed", e.message, null)
        }
    }

    private fun readSportHistory(reply: Result) {
        if (!sdkLinked()) {
            reply.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Only one sport history read may run at a time. The busy flag is cleared on every exit:
        // timeout, SDK callback or thrown exception.
        if (!sportHistoryBusy.compareAndSet(false, true)) {
            reply.error("busy", "Sport history read is already running", null)
            return
        }
        // Whichever of timeout, callback or exception wins this flag is the only path that
        // answers, so the Result is replied to exactly once.
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            sportHistoryBusy.set(false)
            Log.w("QRingPlugin", "[QR-sport] history timeout")
            reply.success(null)
        }
        // After 20 s with no history the caller gets success(null), not an error.
        mainHandler.postDelayed(timeout, SPORT_HISTORY_TIMEOUT_MS)
        try {
            val handle = SportPlusHandle()
            handle.timeFormat = "yyyy-MM-dd HH:mm"
            handle.syncSportPlus(object : BaseCallback<List<SportPlusEntity>?>() {
                override fun result(code: Int, data: List<SportPlusEntity>?) {
                    // The SDK callback may arrive off the main thread, so the reply is posted to
                    // the main looper, where Flutter expects Result calls.
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        sportHistoryBusy.set(false)
                        // Null data becomes an empty list, so the caller sees [] for "no records"
                        // and null only for a timeout.
                        val records = (data ?: emptyList()).map { e ->
                            mapOf<String, Any>(
                                "type" to e.mSportType,
                                "start" to ringSportStartToEpochSec(e.mStartTime),
                                "duration" to e.mDuration,
                                "distance" to e.mDistance,
                                "calories" to e.mCalories,
                                "avgHr" to e.mRateAvg,
                                "minHr" to e.mRateMin,
                                "maxHr" to e.mRateMax,
                                "steps" to e.steps
                            )
                        }
                        Log.d("QRingPlugin", "[QR-sport] history records=${records.size}")
                        reply.success(records)
                    }
                }
            })
            // The summary request is sent only after the callback is registered, so an early
            // answer is not lost.
            handle.cmdSummary(0)
        } catch (e: Exception) {
            if (answered.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                sportHistoryBusy.set(false)
                Log.w("QRingPlugin", "[QR-sport] history failed: $e")
                reply.error("sport_history_failed", e.message, null)
            }
        }
    }

    private fun readTodaySteps(reply: Result) {
        if (!sdkLinked()) {
            reply.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        // Today's steps are refused while either history read is running.
        if (historySyncing || sportHistoryBusy.get()) {
            reply.error("busy", "History sync is running", null)
            return
        }
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.d("QRingPlugin", "[QR] today steps: ring silent")
            reply.success(null)
        }
        mainHandler.postDelayed(timeout, TODAY_STEPS_TIMEOUT_MS)
        try {
            CommandHandle.getInstance().executeReqCmd(
                SimpleKeyReq(TODAY_STEPS_CMD.toByte()),
                object : ICommandResponse<TodaySportDataRsp> {
                    override fun onDataResponse(resp: TodaySportDataRsp) {
                        // sportTotal is read on the SDK thread before posting. A null total is
                        // reported like a silent ring: success(null).
                        val t = resp.sportTotal
                        mainHandler.post {
                            if (!answered.compareAndSet(false, true)) return@post
                            mainHandler.removeCallbacks(timeout)
                            if (t == null) {
                                Log.d("QRingPlugin", "[QR] today steps: empty answer")
                                reply.success(null)
                            } else reply.success(
                                mapOf<String, Any>(
                                    "steps" to t.totalSteps,
                                    "runSteps" to t.runningSteps,
                                    "calories" to t.calorie,
                                    "distance" to t.walkDistance,
                                    "activeSeconds" to t.sportDuration
                                )
                            )
                        }
                    }
                })
        } catch (e: Exception) {
            if (answered.compareAndSet(false, true)) {
                mainHandler.removeCallbacks(timeout)
                Log.w("QRingPlugin", "[QR] today steps failed: ${e.javaClass.simpleName}")
                reply.error("today_steps_failed", e.message, null)
            }
        }
    }

    private fun cameraCommand(
        action: Byte, label: String, result: Result
    ) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        ensureCameraListener()
        try {
            Log.d("QRingPlugin", "[QR-remote] CameraReq($label) action=${action.toInt()}")
            // Sent without a response callback, so success only confirms the send did not throw.
            CommandHandle.getInstance().executeReqCmdNoCallback(CameraReq(action))
            result.success(null)
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] CameraReq($label) failed: $e")
            result.error("camera_failed", e.message, null)
        }
    }

    /**
     * Exactly one of onDone or onError runs, and always on the main looper. A timeout calls
     * onDone(null), so a missed answer still completes the call.
     */
    private fun touchTransact(
        req: MixtureReq,
        label: String,
        onError: (String) -> Unit,
        onDone: (TouchControlResp?) -> Unit
    ) {
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-remote] $label timeout")
            // onDone принимает null — так не зависаем при промахе ответа.
            onDone(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        try {
            logReqFrame("[QR-remote] $label", req)
            CommandHandle.getInstance().executeReqCmd(req, object : ICommandResponse<TouchControlResp> {
                override fun onDataResponse(resp: TouchControlResp?) {
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        onDone(resp)
                    }
                }
            })
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] $label send failed: $e")
            // The timeout is removed before the flag check. If the timeout already fired, onError
            // is skipped because onDone(null) was delivered.
            mainHandler.removeCallbacks(timeout)
            if (answered.compareAndSet(false, true)) {
                val msg = e.message ?: e.javaClass.simpleName
                mainHandler.post { onError(msg) }
            }
        }
    }

    private fun readTouchControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val touch = call.argument<Boolean>("touch") ?: false
        touchTransact(
            TouchControlReq.getReadInstance(touch),
            "TouchControlReq(read,touch=$touch)",
            { result.error("send_failed", it, null) },
        ) { resp ->
            if (resp == null) result.success(null) else result.success(
                mapOf("appType" to resp.appType, "strength" to resp.strength)
            )
        }
    }

    private fun writeTouchControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val touch = call.argument<Boolean>("touch") ?: false
        val appType = call.argument<Int>("appType") ?: 0
        // Strength defaults to 5 and is clamped to 1..10. For example, 15 becomes 10 and 0 becomes
        // 1.
        val strength = (call.argument<Int>("strength") ?: 5).coerceIn(1, 10)
        ensureTouchListener()
        touchTransact(
            TouchControlReq.getWriteInstance(appType, touch, strength),
            "TouchControlReq(write,touch=$touch,appType=$appType)",
            { result.error("send_failed", it, null) },
        ) { result.success(null) }
    }

    /**
     * A raw request with command 59 and a fixed payload. Its answer is parsed as TouchControlResp,
     * like the other touch reads.
     */
    private class TouchOnlyReadReq : MixtureReq(Constants.CMD_TOUCH.toByte()) {
        init { subData = byteArrayOf(1, 2) }
    }

    private fun readTouchOnlyControl(result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        touchTransact(TouchOnlyReadReq(), "TouchControlReq(readTouchOnly)", { result.error("send_failed", it, null) }) { resp ->
            if (resp == null) result.success(null) else result.success(mapOf("appType" to resp.appType, "strength" to resp.strength))
        }
    }

    private fun writeTouchOnlyControl(call: MethodCall, result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        val appType = call.argument<Int>("appType") ?: 0
        val flag = call.argument<Int>("flag") ?: 1
        ensureTouchListener()
        // This uses the same factory as writeTouchSleep, with flag in place of minutes.
        touchTransact(TouchControlReq.getWriteTpSleepInstance(appType, flag), "TouchControlReq(writeTouchOnly,appType=$appType,flag=$flag)", { result.error("send_failed", it, null) }) { result.success(null) }
    }

    private fun writeTouchSleep(call: MethodCall, result: Result) {
        if (!sdkLinked()) { result.error("NOT_CONNECTED", "Device is not connected", null); return }
        val appType = call.argument<Int>("appType") ?: 0
        // Minutes default to 1 and are clamped to 1..5. For example, 9 becomes 5.
        val minutes = (call.argument<Int>("minutes") ?: 1).coerceIn(1, 5)
        touchTransact(TouchControlReq.getWriteTpSleepInstance(appType, minutes), "TouchControlReq(sleep,appType=$appType,minutes=$minutes)", { result.error("send_failed", it, null) }) { result.success(null) }
    }

    /**
     * This returns false when no MAC is known, the adapter is missing, or reading bonded devices
     * throws. MAC comparison ignores case.
     */
    private fun isRingBonded(): Boolean {
        val mac = lastConnectedMac ?: return false
        return try {
            BluetoothAdapter.getDefaultAdapter()?.bondedDevices?.any { it.address.equals(mac, true) } ?: false
        } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-remote] isBonded failed: ${e.javaClass.simpleName}")
            false
        }
    }

    /**
     * Unlike the write, the read reports "unknown" instead of an error when disconnected.
     */
    private fun readBatterySaving(result: Result) {
        if (!sdkLinked()) {
            // Не подключено: null = неизвестно.
            result.success(null)
            return
        }
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-palm] BatterySavingReq(read) timeout")
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        CommandHandle.getInstance().executeReqCmd(
            BatterySavingReq.getReadInstance(),
            object : ICommandResponse<BatterySavingRsp> {
                override fun onDataResponse(resp: BatterySavingRsp?) {
                    mainHandler.post {
                        if (!answered.compareAndSet(false, true)) return@post
                        mainHandler.removeCallbacks(timeout)
                        Log.d(
                            "QRingPlugin",
                            "[QR-palm] BatterySaving resp=${resp?.responseInt}"
                        )
                        // A null response maps to false. Only the timeout yields null.
                        result.success(resp?.responseInt == 1)
                    }
                }
            }
        )
    }

    private fun writeBatterySaving(call: MethodCall, result: Result) {
        if (!sdkLinked()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        val open = call.argument<Boolean>("open") ?: false
        val answered = AtomicBoolean(false)
        val timeout = Runnable {
            if (!answered.compareAndSet(false, true)) return@Runnable
            Log.w("QRingPlugin", "[QR-palm] BatterySavingReq(write) no ack")
            // A missing ack is still reported as success(null), not as an error.
            result.success(null)
        }
        mainHandler.postDelayed(timeout, 4000)
        val req = BatterySavingReq.getWriteInstance(open)
        logReqFrame("BatterySavingReq(write)", req)
        CommandHandle.getInstance().executeReqCmd(
            req,
            BatterySavingWriteResponse(answered, this, timeout, result),
        )
    }

    /**
     * True only when the flags were read and this key is explicitly false. An unread cache or an
     * unknown key counts as present.
     */
    private fun sensorAbsent(key: String): Boolean {
        val cache = timeFeaturesCache
        return cache?.get(key) == false
    }

    internal fun readTimeFeatures(onDone: (Map<String, Boolean>?) -> Unit) {
        // Even a cached answer is posted, so onDone always runs later on the main looper and never
        // inside this call.
        timeFeaturesCache?.let { c -> mainHandler.post { onDone(c) }; return }
        val answered = Ref.BooleanRef()
        val timeout = Runnable {
            if (answered.element) return@Runnable
            answered.element = true
            Log.w("QRingPlugin", "[QR-cap] SetTimeRsp timeout")
            mainHandler.post { onDone(null) }
        }
        mainHandler.postDelayed(timeout, 4000)
        CommandHandle.getInstance().executeReqCmd(
            SetTimeReq(0),
            object : ICommandResponse<SetTimeRsp> {
                override fun onDataResponse(result: SetTimeRsp) {
                    if (answered.element) return
                    answered.element = true
                    val r = result.result
                    // -1 = состояние FindMyPhone ещё неизвестно.
                    val complete = Constants.FindMyPhone.IsOpen
                    // A known FindMyPhone state (not -1) overrides the find-phone flag from
                    // SetTimeRsp for "last".
                    val flags: Map<String, Boolean> = if (complete != -1) {
                        mapOf<String, Boolean>(
                            "last" to (complete == 1),
                            "temp" to (r.enableTempMeasureSwitch),
                            "auto" to (r.enableAutoHeartHeartRateFunction)
                        )
                    } else {
                        Log.d("QRingPlugin", "[QR-cap] getState(6): FindMyPhone=-1")
                        mapOf<String, Boolean>(
                            "last" to (r.enableFindPhoneFunction),
                            "temp" to (r.enableTempMeasureSwitch),
                            "auto" to (r.enableAutoHeartHeartRateFunction)
                        )
                    } + mapOf(
                        // The sensors sensorAbsent asks about.
                        "supportTemperature" to result.mSupportTemperature,
                        "supportBloodPressure" to result.mSupportBloodPressure,
                    )
                    // The !! cannot fail: both branches always set "last", "temp" and "auto".
                    Log.d("QRingPlugin", "[QR-cap] getState(6) capability=" + java.lang.Boolean.valueOf(flags.get("last")!!) + "/" + java.lang.Boolean.valueOf(flags.get("temp")!!) + "/" + java.lang.Boolean.valueOf(flags.get("auto")!!) + " (complete=" + complete + ")")
                    // The cache is set only on a real answer. A timeout leaves it null, so the
                    // next call asks the ring again.
                    timeFeaturesCache = flags
                    mainHandler.removeCallbacks(timeout)
                    mainHandler.post { onDone(flags) }
                }
            }
        )
    }

  private fun readSupportIntervalTemp(onDone: (Boolean) -> Unit) {
    supportIntervalTempCap?.let {
      Log.d("QRingPlugin", "[QR-cap] supportIntervalTemperature(cached)=$it")
      // Posted rather than called directly, so onDone always runs later on the main looper, as on
      // the other paths.
      mainHandler.post { onDone(it) }
      return
    }
    if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) {
      Log.w("QRingPlugin", "[QR-cap] DeviceSupportReq skipped: not connected -> fallback")
      mainHandler.post { onDone(false) }
      return
    }
    // Whichever comes first, the timeout or the response, sets done, so onDone runs once and the
    // other path returns without acting.
    var done = false
    val timeout = Runnable {
      if (done) return@Runnable
      done = true
      Log.w("QRingPlugin", "[QR-cap] DeviceSupportReq timeout -> temp fallback filehandle37")
      // A timeout is cached as false, so later calls reuse the fallback without asking the ring
      // again.
      supportIntervalTempCap = false
      mainHandler.post { onDone(false) }
    }
    mainHandler.postDelayed(timeout, SUPPORT_CAP_READ_TIMEOUT_MS)
    CommandHandle.getInstance().executeReqCmd(
      DeviceSupportReq.getReadInstance(),
      object : ICommandResponse<DeviceSupportRsp> {
        override fun onDataResponse(resp: DeviceSupportRsp) {
          if (done) return
          done = true
          mainHandler.removeCallbacks(timeout)
          val arr = resp.getFunctionSupport()
          // Only the second entry equal to "1" counts as support. A null array, one with fewer
          // than two entries, or any other value gives false.
          val supported = arr != null && arr.size > 1 && arr[1] == "1"
          supportIntervalTempCap = supported
          Log.d("QRingPlugin", "[QR-cap] supportIntervalTemperature=$supported")
          mainHandler.post { onDone(supported) }
        }
      }
    )
  }

  // Fallback filehandle path (cmd 37). The phase ends after the callbacks
  // have been quiet for a while, then the sport phase starts at day 1.
  private fun syncTempSeriesFileHandle(summary: LinkedHashMap<String, Int>) {
    val gate = PhaseGate("tempSeries", mainHandler,
      TEMP_FILEHANDLE_PHASE_TIMEOUT_MS, syncDeadlineMs) {
      syncSport(PHASE2_SPORT_FIRST_DAY, summary)
    }
    val fh = FileHandle.getInstance()
    // Earlier callbacks are cleared before registering, so events from this request reach only
    // this callback.
    fh.clearCallback()
    fh.registerCallback(object : SimpleCallback() {
      override fun onUpdateTemperature(bean: TemperatureEntity?) {
        if (bean != null) {
          try {
            val added = temperatureSeriesToRecords(
              bean.mIndex, bean.mTimeSpan, bean.mValues,
              currentMinuteOfDay(), dayZeroMillis(bean.mIndex))
            Log.d("ICallback", "[QR-sync] phase=tempSeries day=${bean.mIndex} " +
                "span=${bean.mTimeSpan} added=${added.size}")
            if (added.isNotEmpty()) {
              emitHistoryRecords("temperature", added)
              summary["temp"] = (summary["temp"] ?: 0) + added.size
            }
          } catch (e: Exception) {
            Log.w("ICallback", "[QR-sync] tempSeries callback error: $e")
          }
        }
        // The timer is re-armed even for a null bean, so any callback keeps the phase open.
        restartTempSeriesQuietTimer(gate, summary)
      }

      override fun onUpdateTemperatureList(list: List<TemperatureOnceEntity>?) {
        try {
          val added = temperatureOnceToRecords(list)
          Log.d("ICallback", "[QR-sync] phase=tempOnce added=${added.size}")
          if (added.isNotEmpty()) {
            emitHistoryRecords("temperature", added)
            summary["tempOnce"] = (summary["tempOnce"] ?: 0) + added.size
          }
        } catch (e: Exception) {
          Log.w("ICallback", "[QR-sync] tempOnce callback error: $e")
        }
        restartTempSeriesQuietTimer(gate, summary)
      }
    })
    fh.initRegister()
    // Passes one less than the day count, e.g. 7 days sends 6.
    FileHandle.getInstance().startObtainTemperatureSeries(historySyncDays - 1)
    Log.d("QRingPlugin", "[QR-sync] phase=tempSeries request sent (cmd 37, days=$historySyncDays)")
  }

  // Re-arms the quiet timer; when no temperature callback arrives for 2500 ms
  // the tempSeries phase is finished and the sport phase follows.
  private fun restartTempSeriesQuietTimer(gate: PhaseGate, summary: LinkedHashMap<String, Int>) {
    // Cancels the previous timer, so only the 2500 ms after the latest callback counts.
    tempSeriesQuietTimer?.let { mainHandler.removeCallbacks(it) }
    val timer = Runnable {
      Log.d("QRingPlugin", "[QR-sync] phase=tempSeries finish (quiet 2500ms)")
      // Waits 800 ms before the sport phase, the same pause used between sport days.
      gate.finish { mainHandler.postDelayed({ syncSport(PHASE2_SPORT_FIRST_DAY, summary) }, 800L) }
    }
    mainHandler.postDelayed(timer, TEMP_FILEHANDLE_GRACE_MS)
    tempSeriesQuietTimer = timer
  }

  private fun currentMinuteOfDay(): Int {
    val cal = Calendar.getInstance()
    // Minutes since midnight, e.g. 14:35 gives 875.
    return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE)
  }

  // Drains days dayIndex..historySyncDays-1 one after another via interval
  // temperature (big-data cmd 116), then continues with the sport phase.
  internal fun syncIntervalTempHistory(
    dayIndex: Int,
    summary: LinkedHashMap<String, Int>
  ) {
    if (dayIndex >= historySyncDays) {
      // Sport starts at day 1 here, as it does on the filehandle path.
      syncSport(PHASE2_SPORT_FIRST_DAY, summary)
      return
    }
    Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex start " +
        "marker=wd2 watchdog=6000ms (big-data cmd 116)")

    val gate = PhaseGate(
      "tempInterval day=$dayIndex", mainHandler, PHASE_TIMEOUT_MS, syncDeadlineMs
    ) {
      syncIntervalTempHistory(dayIndex + 1, summary)
    }

    LargeDataHandler.getInstance().syncIntervalTemperatureWithCallback(
      dayIndex,
      object : IIntervalTemperatureCallback {
        // Every outcome closes this day's gate and moves on to the next day.
        private fun advance() {
          gate.finish { syncIntervalTempHistory(dayIndex + 1, summary) }
        }

        override fun complete(data: List<IntervalBloodOxygenEntity>?) {
          // Errors are caught so advance() still runs and one bad day does not stop the chain.
          try {
            val list = data ?: emptyList()
            var added = 0
            for (entity in list) {
              val records = intervalTempToRecords(entity, dayIndex)
              if (records.isNotEmpty()) {
                emitHistoryRecords("temperature", records)
                added += records.size
              }
            }
            Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex complete " +
                "list=${list.size} records=$added")
          } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] phase=tempInterval complete error: $e")
          }
          advance()
        }

        override fun noData() {
          // No history for this day; nothing is emitted.
          Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex noData()")
          advance()
        }

        override fun timeOut(code: Int) {
          Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex timeOut(code=$code) advance")
          advance()
        }

        override fun fail(code: Int, msg: String?) {
          Log.w("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex fail($code, $msg)")
          advance()
        }

        override fun progress(progress: Int) {
          // Each progress callback reports activity to this day's gate.
          gate.ping()
        }
      }
    )
  }

  // One-shot temperature diagnostic probe: logs the device-support read, the
  // sugar/lipids temperature setting and an interval temperature read.
  // Runs only while diagProbeDone is unset.
  private fun runTempDiagProbe() {
    if (diagProbeDone) return
    if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected) return
    // Set only after the connection check, so a probe attempted while disconnected can run on a
    // later call.
    diagProbeDone = true
    Log.d("QRingPlugin", "[QR-dbg] temp diagnostic probe start")

    // 1) cmd 0x3C device-support read.
    CommandHandle.getInstance().executeReqCmd(
      DeviceSupportReq.getReadInstance(),
      object : ICommandResponse<DeviceSupportRsp> {
        override fun onDataResponse(resp: DeviceSupportRsp) {
          // Each byte is masked to 0..255, so negative bytes print as two hex digits, e.g. -1
          // prints FF.
          val raw = resp.getDataNoParse()
          val arr = resp.getFunctionSupport()
          Log.d("QRingPlugin", "[QR-dbg] cmd3C devSupport raw=" +
              raw.joinToString(" ") { "%02X".format(it.toInt() and 0xff) })
          Log.d("QRingPlugin", "[QR-dbg] cmd3C parsed(6)=" +
              (if (arr != null && arr.size > 6) arr[6] else "?") +
              " supportEcgTemp=" + resp.isSupportEcgTemp())
        }
      })

    // 2) cmd 0x24 sugar/lipids setting read for the temperature type (3).
    CommandHandle.getInstance().executeReqCmd(
      SugarLipidsSettingReq.getReadInstance(3.toByte()),
      object : ICommandResponse<BloodSugarLipidsSettingRsp> {
        override fun onDataResponse(resp: BloodSugarLipidsSettingRsp) {
          if (resp.isRead) {
            Log.d("QRingPlugin", "[QR-dbg] sugarLipids temp type=" +
                "${resp.getType().toInt() and 0xff} " +
                "isEnable=${resp.isEnable()} interval=${resp.getInterval()}")
          } else {
            // Write-ack: decode the fields from the last recorded
            // temperature setting frame.
            val tf = lastTempWriteFrame
            // Index 4 is read, so at least 5 bytes are needed, and byte 2 must be 2 before the
            // fields are decoded.
            if (tf != null && tf.size >= 5 && (tf[2].toInt() and 0xff) == 2) {
              Log.d("QRingPlugin", "[QR-dbg] sugarLipids temp write-ack: " +
                  "enable=${tf[3].toInt() and 0xff} " +
                  "interval=${tf[4].toInt() and 0xff} " +
                  "type=${tf[1].toInt() and 0xff}")
            } else {
              val hex = tf?.joinToString(" ") {
                "%02X".format(it.toInt() and 0xff) } ?: "null"
              Log.d("QRingPlugin", "[QR-dbg] sugarLipids temp unknown frame (subCmd!=1, no " +
                  "pending temp write): raw=$hex")
            }
          }
        }
      })

    // 3) Interval temperature read (big-data cmd 116) for today, after a
    //    short delay and only if still connected.
    mainHandler.postDelayed({
      // The connection is checked again after the 1200 ms delay, because the link can drop after
      // the first two commands.
      if (!BleOperateManager.getInstance().isConnected) {
        Log.w("QRingPlugin", "[QR-dbg] temp probe skipped: disconnected before interval read")
        return@postDelayed
      }
      LargeDataHandler.getInstance().syncIntervalTemperatureWithCallback(0,
        object : IIntervalTemperatureCallback {
          override fun complete(data: List<IntervalBloodOxygenEntity>?) {
            val n = data?.size ?: 0
            // Point count is the sum of all array sizes; a null array counts as 0.
            val pts = data?.sumOf { it.getArray()?.size ?: 0 } ?: 0
            Log.d("QRingPlugin", "[QR-dbg] cmd116 temp complete entities=$n points=$pts")
          }
          override fun noData() {
            Log.d("QRingPlugin", "[QR-dbg] cmd116 temp noData")
          }
          override fun timeOut(code: Int) {
            Log.d("QRingPlugin", "[QR-dbg] cmd116 temp timeOut(code=$code)")
          }
          override fun fail(code: Int, msg: String?) {
            Log.d("QRingPlugin", "[QR-dbg] cmd116 temp fail($code, $msg)")
          }
          override fun progress(progress: Int) {
            Log.d("QRingPlugin", "[QR-dbg] cmd116 temp progress=$progress")
          }
        })
    }, 1200L)
  }

  // Sport phase for day `dayOffset`: reads the 15-minute step details
  // (slots 0..95). Day 0 continues with syncSleep, other days with the next
  // day; after the last day the history sync is finished.
  private fun syncSport(
    dayOffset: Int,
    summary: LinkedHashMap<String, Int>
  ) {
    // Reaching historySyncDays ends the history sync. The timeout path jumps straight here.
    if (dayOffset >= historySyncDays) {
      finishHistorySync(summary)
      return
    }
    Log.d("QRingPlugin", "[QR-sync] phase=sport day=$dayOffset (hourly details)")

    val gate = PhaseGate("sport day=$dayOffset", mainHandler,
      PHASE_TIMEOUT_MS, syncDeadlineMs) {
      // on timeout: day 0 -> sleep phase; other days -> end the sport phase
      if (dayOffset == 0) syncSleep(summary) else syncSport(historySyncDays, summary)
    }

    CommandHandle.getInstance().executeReqCmd(
      ReadDetailSportDataReq(dayOffset, 0, 0x5F),
      object : ICommandResponse<ReadDetailSportDataRsp> {
        override fun onDataResponse(resp: ReadDetailSportDataRsp) {
          try {
            val details = resp.getBleStepDetailses()
            val records = mutableListOf<Map<String, Any>>()
            val zero = dayZeroMillis(dayOffset)
            if (details != null) {
              for (d in details) {
                val steps = d.getWalkSteps()
                // Keep slots that report steps or distance.
                if (steps <= 0 && d.getDistance() <= 0) continue
                records.add(mapOf(
                  "time" to (zero + d.getTimeIndex() * 15 * 60 * 1000L),
                  "steps" to steps,
                  "distance" to d.getDistance(),
                  "calories" to (d.getCalorie() / 1000)
                ))
              }
            }
            Log.d("QRingPlugin", "[QR-sync] sport day=$dayOffset added=${records.size} (hourly)")
            // Emitted even when the list is empty; the summary count then grows by 0.
            emitHistoryRecords("steps", records)
            summary["sport"] = (summary["sport"] ?: 0) + records.size
          } catch (e: Exception) {
            Log.w("QRingPlugin", "[QR-sync] sport day=$dayOffset callback error: $e")
          }
          gate.finish {
            // Pauses 800 ms before the next command. Day 0 goes to sleep, other days to the next
            // day.
            mainHandler.postDelayed({
              if (dayOffset == 0) syncSleep(summary)
              else syncSport(dayOffset + 1, summary)
            }, 800L)
          }
        }
      }
    )
  }

  // Record builders for heart rate and blood oxygen.

  private fun heartToRecords(msg: ManualHeartRate): List<Map<String, Any>> {
    val zero = dayZeroMillis(msg.getIndex())
    val now = System.currentTimeMillis()
    return msg.getData()
      ?.filter { it.getV() > 0 }
      ?.map { mapOf(
        "time" to (zero + it.getM() * 60_000L),
        "value" to it.getV()) }
      ?.filter { slotTimeValid(it["time"] as Long, now) }
      ?: emptyList()
  }

  private fun spo2ToRecords(msg: ManualBloodOxygen): List<Map<String, Any>> {
    val zero = dayZeroMillis(msg.getIndex())
    return msg.getData()
      ?.filter { it.getV() > 0 }
      ?.map { mapOf(
        "time" to (zero + it.getM() * 60_000L),
        "value" to it.getV()) }
      ?: emptyList()
  }

  /** One day of interval temperature, in hundredths of a degree; the same rounding and 20.0 rule as the series. */
  private fun intervalTempToRecords(msg: IntervalBloodOxygenEntity, dayAgo: Int): List<Map<String, Any>> {
    val interval = if (msg.getInterval() > 0) msg.getInterval() else 1
    val zero = dayZeroMillis(dayAgo)
    return msg.getArray()?.withIndex()?.mapNotNull { (i, v) ->
      val t = roundTempC(v / 100f)
      if (t <= 0.0 || t == TEMP_SENTINEL_C) null
      else mapOf("time" to (zero + i * interval * 60_000L), "value" to t)
    } ?: emptyList()
  }

  internal fun intervalSpo2ToRecords(
    msg: IntervalBloodOxygenEntity, dayAgo: Int
  ): List<Map<String, Any>> {
    // A non-positive interval is treated as 1 minute, so sample times never collapse to day start.
    val interval = if (msg.getInterval() > 0) msg.getInterval() else 1
    val zero = dayZeroMillis(dayAgo)
    // A skipped value still uses up its index, so later samples keep their slot time. With
    // interval 5, index 3 is 15 minutes after day start.
    return msg.getArray()?.toList()?.mapIndexedNotNull { i, v ->
      if (v <= 0) null
      else mapOf(
        "time" to (zero + i * interval * 60_000L),
        "value" to v)
    } ?: emptyList()
  }

    // Per-MAC record of declined bond prompts. If the user declines the
    // system pairing dialog we don't ask again.
    private fun bondPrefs(): SharedPreferences? =
        application?.getSharedPreferences("qring_bond", Context.MODE_PRIVATE)

    /**
     * A null MAC never counts as declined, so bonding is still attempted.
     */
    private fun isBondDeclined(mac: String?): Boolean =
        mac != null && bondPrefs()?.getBoolean("declined_$mac", false) == true

    private fun setBondDeclined(mac: String?, declined: Boolean) {
        bondPrefs()?.edit()?.putBoolean("declined_$mac", declined)?.apply()
    }

    internal fun registerBondReceiver() {
        val app = application ?: return
        // Registration is idempotent, so a second attach does not add a duplicate receiver.
        if (bondReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val device: BluetoothDevice =
                    intent.getParcelableExtra<BluetoothDevice>(BluetoothDevice.EXTRA_DEVICE) ?: return
                val mac = device.address ?: return
                val state = intent.getIntExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.ERROR)
                val prev = intent.getIntExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.ERROR)
                Log.d(TAG, "[QR] bond event: state=$state prev=$prev")
                when (state) {
                    BluetoothDevice.BOND_BONDED -> {
                        // A successful bond clears any earlier decline for this MAC.
                        setBondDeclined(mac, false)
                        Log.d(TAG, "[QR] bond: paired")
                    }
                    BluetoothDevice.BOND_NONE -> {
                        // BOND_NONE counts as a decline only when it follows BOND_BONDING.
                        // Removing an existing bond (BONDED -> NONE) does not block future
                        // prompts.
                        if (prev == BluetoothDevice.BOND_BONDING) {
                            // Pairing attempt ended without a bond (declined or failed).
                            setBondDeclined(mac, true)
                            Log.d(TAG, "[QR] bond: declined or failed, will not ask again")
                        }
                    }
                }
            }
        }
        bondReceiver = receiver
        // Bond-state broadcasts come from the system Bluetooth stack, outside this app, so the
        // receiver is registered as exported.
        ContextCompat.registerReceiver(
            app,
            receiver,
            IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED),
            ContextCompat.RECEIVER_EXPORTED
        )
    }

    internal fun unregisterBondReceiver() {
        val app = application ?: return
        bondReceiver?.let {
            // Unregistering a receiver that is not registered throws IllegalArgumentException, and
            // that case is ignored.
            try { app.unregisterReceiver(it) } catch (_: IllegalArgumentException) {}
        }
        bondReceiver = null
    }

    internal fun registerConnectionReceiver() {
        val app = application ?: return
        if (connectionReceiver != null) return
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                val mac = intent.getStringExtra("ADDRESS")
                val device: BluetoothDevice? = intent.getParcelableExtra("DEVICE")
                when (intent.action) {
                    "com.qc.sdk.ble.start_connect" -> {
                        connectionSink?.success(
                            mapOf(
                                "state" to "connecting",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                    }
                    "com.qc.sdk.ble.gatt_connected" -> {
                        // A fresh link starts from a clean state: drop any
                        // leftover sync flag, cached firmware and queued
                        // BLE work from the previous connection.
                        historySyncing = false
                        // Clearing the cache forces readFirmware to query the new link instead of
                        // returning a version read from the previously connected ring.
                        firmwareVersion = null
                        try { BleThreadManager.getInstance().clean() } catch (e: Exception) {
                            Log.w(TAG, "BleThreadManager clean failed: ${e}")
                        }
                        connectionSink?.success(
                            mapOf(
                                "state" to "connected",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                        // Request a bond a few seconds after connecting,
                        // unless the user already declined pairing.
                        val bondMac = mac ?: device?.address ?: lastConnectedMac
                        // The declined flag is checked when the 4 s delay fires, not at connect
                        // time, so a decline recorded in between is still honoured. bondMac falls
                        // back to lastConnectedMac when the broadcast carries no address.
                        mainHandler.postDelayed({
                            try {
                                if (isBondDeclined(bondMac)) {
                                    Log.d(TAG, "[QR] bleCreateBond skipped: pairing was declined")
                                } else {
                                    BleOperateManager.getInstance().bleCreateBond()
                                    Log.d(TAG, "[QR] bleCreateBond requested (connected+4s)")
                                }
                            } catch (e: Exception) {
                                Log.w(TAG, "bleCreateBond failed: $e")
                            }
                        }, 4000L)
                        startKeepAliveService()
                    }
                    "com.qc.sdk.ble.service_discovered" -> {
                        // Services are known now: enable the large-data notify.
                        try {
                            // The large-data notify can be enabled only once services are known. A
                            // failure is reported but does not stop the firmware read and battery
                            // poll below.
                            LargeDataHandler.getInstance().initEnable()
                            Log.d(TAG, "[QR-sync] serial-port notify enabled (service discovered)")
                            emitDiag("service discovered: initEnable ok")
                        } catch (e: Exception) {
                            Log.w(TAG, "LargeDataHandler initEnable failed: $e")
                            emitDiag("service discovered: initEnable failed (${e.javaClass.simpleName})")
                        }
                        // Read the firmware revision and start the battery poll.
                        CommandHandle.getInstance().execReadCmd(
                            CommandHandle.getInstance().readFmRequest
                        )
                        // startAutoMonitor returns early when a poll is already running, so a
                        // repeated service_discovered does not start a second loop.
                        startAutoMonitor()
                        runTempDiagProbe()
                    }
                    "com.qc.sdk.ble.gatt_disconnected" -> {
                        stopAutoMonitor()
                        removeRealtimeHeart()
                        connectionSink?.success(
                            mapOf(
                                "state" to "disconnected",
                                "mac" to (mac ?: device?.address ?: ""),
                                "name" to device?.name
                            )
                        )
                    }
                    "com.qc.sdk.ble.characteristic_read" -> {
                        val uuid = intent.getStringExtra("CHARACTER_UUID")
                        val value = intent.getByteArrayExtra("VALUE")
                        // UUID strings may differ in case, so the comparison ignores case.
                        if (uuid != null && value != null &&
                            uuid.equals(Constants.CHAR_FIRMWARE_REVISION.toString(), ignoreCase = true)
                        ) {
                            // The characteristic is raw bytes decoded as UTF-8. Trimming drops
                            // padding and whitespace around the version text.
                            val text = String(value, Charsets.UTF_8).trim()
                            Log.d(TAG, "firmware read: '$text'")
                            // Cache for the getFirmwareVersion method call,
                            // resolve any pending read, and push to Dart.
                            firmwareVersion = text
                            // Resolve the pending read, then clear it. A Flutter Result may be
                            // answered only once, so a later broadcast must not reply to the same
                            // call again.
                            firmwareResult?.success(text)
                            firmwareResult = null
                            healthSink?.success(
                                mapOf(
                                    "type" to "firmwareVersion",
                                    "values" to mapOf("version" to text),
                                    "timestamp" to System.currentTimeMillis()
                                )
                            )
                        }
                    }
                }
            }
        }
        connectionReceiver = receiver
        val filter = IntentFilter().apply {
            addAction("com.qc.sdk.ble.start_connect")
            addAction("com.qc.sdk.ble.gatt_connected")
            addAction("com.qc.sdk.ble.service_discovered")
            addAction("com.qc.sdk.ble.gatt_disconnected")
            addAction("com.qc.sdk.ble.characteristic_read")
        }
        // The SDK sends these actions through LocalBroadcastManager, which delivers only to
        // receivers registered with it. A receiver registered on the Context would never see them.
        LocalBroadcastManager.getInstance(app).registerReceiver(receiver, filter)
    }

    internal fun unregisterConnectionReceiver() {
        val app = application ?: return
        connectionReceiver?.let {
            try { LocalBroadcastManager.getInstance(app).unregisterReceiver(it) }
            catch (_: IllegalArgumentException) {}
        }
        connectionReceiver = null
    }

    // ActivityAware (no-op; we don't need a hosting activity)
    override fun onAttachedToActivity(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivityForConfigChanges() {}
    override fun onReattachedToActivityForConfigChanges(binding: ActivityPluginBinding) {}
    override fun onDetachedFromActivity() {}

    internal fun readFirmware(result: MethodChannel.Result) {
        // The connection is checked before the cache, so a cached version is never returned while
        // disconnected.
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected()) {
            result.error("NOT_CONNECTED", "Device is not connected", null)
            return
        }
        firmwareVersion?.let {
            // Already read this session — return the cached snapshot.
            result.success(it)
            return
        }
        // The SDK reads it asynchronously; capture the response here and
        // resolve when the characteristic_read broadcast arrives.
        firmwareResult = result
        CommandHandle.getInstance().execReadCmd(CommandHandle.getInstance().readFmRequest)
    }

    /** Reads the battery level and pushes it to the health-data stream. */
    private fun readBattery() {
        if (!ensureSdkInitialized() || !BleOperateManager.getInstance().isConnected()) {
            return
        }
        CommandHandle.getInstance().executeReqCmd(
            SimpleKeyReq(Constants.CMD_BATTERY.toByte()),
            object : ICommandResponse<BatteryRsp> {
                override fun onDataResponse(resp: BatteryRsp) {
                    healthSink?.success(
                        mapOf(
                            "type" to "battery",
                            "values" to mapOf(
                                "battery" to resp.batteryValue,
                                "charging" to if (resp.isCharging) 1 else 0
                            ),
                            "timestamp" to System.currentTimeMillis()
                        )
                    )
                }
            }
        )
    }

    // Poll the battery: read it now, then again every 30 seconds while
    // connected.
    private fun startAutoMonitor() {
        if (monitorRunnable != null) return
        monitorRunnable = object : Runnable {
            override fun run() {
                // The loop stops itself once the link is gone, so no explicit stop is needed when
                // a disconnect broadcast is missed.
                if (!BleOperateManager.getInstance().isConnected()) {
                    stopAutoMonitor(); return
                }
                readBattery()
                // Re-posting `this` keeps the same Runnable instance, which lets stopAutoMonitor
                // cancel it through removeCallbacks.
                mainHandler.postDelayed(this, 30_000L)
            }
        }
        // The first battery read runs immediately rather than after 30 s.
        monitorRunnable?.run()
    }

    internal fun stopAutoMonitor() {
        monitorRunnable?.let { mainHandler.removeCallbacks(it) }
        monitorRunnable = null
    }

    // Local midnight of the day `dayAgo` days before today, in ms.
    fun dayZeroMillis(dayAgo: Int): Long {
        // Calendar.add rolls across month and year boundaries. dayAgo = 0 gives today's 00:00 and
        // 1 gives yesterday's 00:00, both in the device's default time zone.
        val cal = Calendar.getInstance()
        cal.add(Calendar.DAY_OF_YEAR, -dayAgo)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)
        return cal.timeInMillis
    }

    /**
     * Turns a SleepDisplay into a per-night record: total and per-phase
     * minutes plus the list of segments.
     *
     * Only segments with sleepEnd>sleepStart are kept; durMin = (end-start)/60.
     *
     * Returns null if there are no segments or the total sleep is zero.
     */
    private fun sleepToRecord(sd: SleepDisplay): Map<String, Any>? {
        val segs = sd.list
        if (segs.isNullOrEmpty()) {
            Log.d(TAG, "[QR-sync] sleep parsed: EMPTY (no segments)")
            return null
        }
        var total = 0L; var deep = 0L; var light = 0L; var rem = 0L; var awake = 0L
        // wakeTime is in seconds. For example, 1_000 becomes 1_000_000 ms.
        val dateRaw = sd.wakeTime * 1000L  // wake time, seconds -> ms
        // Zero-length and reversed segments are dropped before summing.
        val keep = segs.filter { it.sleepEnd > it.sleepStart }
        val detail = keep.map { seg ->
            val durMin = (seg.sleepEnd - seg.sleepStart) / 60L
            total += durMin
            when (sleepPhase(seg.type)) {
                "deep" -> deep += durMin; "rem" -> rem += durMin; "awake" -> awake += durMin
                else -> light += durMin
            }
            mapOf("d" to durMin, "p" to sleepPhase(seg.type))
        }
        // Total can be 0 even with kept segments when every one is under a minute. That night is
        // then reported as empty.
        if (total <= 0) {
            Log.d(TAG, "[QR-sync] sleep parsed: EMPTY (totalMin=0, ${detail.size} segs)")
            return null
        }
        Log.d(TAG, "[QR-sync] sleep parsed: total=${total}min deep=${deep}min wakeTs=$dateRaw segments=${detail.size}")
        return mapOf(
            "time" to dateRaw,
            "total" to total.toInt(),
            "deep" to deep.toInt(),
            "light" to light.toInt(),
            "rem" to rem.toInt(),
            "awake" to awake.toInt(),
            "segs" to detail
        )
    }

    /**
     * Only types 1, 3 and 4 map to named phases. Every other value, including unknown ones, counts
     * as light sleep.
     */
    private fun sleepPhase(type: Int): String = when (type) { 1 -> "deep"; 4 -> "rem"; 3 -> "awake"; else -> "light" }

    /**
     * Decodes one packed-BCD byte. For example, 0x25 gives 2 * 10 + 5 = 25. Masking with 0xFF
     * first keeps bytes above 0x7F from being sign-extended.
     */
    private fun bcd(b: Byte): Int = ((b.toInt() and 0xFF) shr 4) * 10 + (b.toInt() and 0x0F)

    private fun ReadAlarmRsp.toAlarmItemMap(): Map<String, Any?>? = slotFrom(this)

    /** The device-support reply handler of [readDeviceSupport]: the first reply wins over the timeout. */
    private fun readDeviceSupportCallback(
        isDone: () -> Boolean,
        markDone: () -> Unit,
        result: MethodChannel.Result,
    ): ICommandResponse<DeviceSupportFunctionRsp> {
        val answered = Ref.BooleanRef()
        return ICommandResponse { resp ->
            if (isDone()) return@ICommandResponse
            markDone()
            DeviceSupportResponse(answered, this, Runnable { answered.element = true }, result).onDataResponse(resp)
        }
    }
}
