/*
 * Gathers the plugin's tuning constants, module-level shared state and pure helpers for the sync
 * and measurement code. The helpers decide what an auto-pressure tick does, keep and drain a
 * rolling health buffer and filter repeated metric values. They also turn ring times and
 * temperature series into time/value records and clamp intervals and phase timeouts. Clock and
 * time zone come in as parameters, so each result depends only on its arguments. healthBufferAdd
 * and healthBufferDrain work on a list the caller passes in, and neither locks it.
 */
package com.teltatia.qring_plugin

import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity
import java.util.TimeZone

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

fun healthBufferAdd(buffer: MutableList<HealthBufferEntry>, entry: HealthBufferEntry, nowMs: Long) {
    // The entry is added before pruning, so one already older than 48 hours is dropped at once.
    buffer.add(entry)
    val cutoff = nowMs - HEALTH_BUFFER_RETENTION_MS
    buffer.removeAll { it.timestampMs < cutoff }
    // The cap counts every entry regardless of type and drops entries by insertion order, not by
    // timestamp.
    while (buffer.size > HEALTH_BUFFER_MAX_PER_TYPE) buffer.removeAt(0)
}

/// Groups buffered values by type, each with its "time"; clears buffer.
fun healthBufferDrain(buffer: MutableList<HealthBufferEntry>): Map<String, List<Map<String, Any>>> {
    if (buffer.isEmpty()) return emptyMap()
    val grouped = linkedMapOf<String, MutableList<Map<String, Any>>>()
    for (e in buffer) {
        // Each record copies the entry's values and sets time last, so a time key in values is
        // replaced; types keep the order in which they were first seen.
        grouped.getOrPut(e.type) { mutableListOf() }.add(
            LinkedHashMap(e.values).apply { put("time", e.timestampMs) },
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
