package com.teltatia.qring_plugin

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.LargeDataHandler
import com.lanriren.ble.base.communication.bigData.IIntervalTemperatureCallback
import com.lanriren.ble.base.communication.bigData.IntervalBloodOxygenEntity
import com.lanriren.ble.base.communication.bigData.bean.ManualBloodOxygen
import com.lanriren.ble.base.communication.bigData.bean.ManualHeartRate
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureEntity
import com.lanriren.ble.base.communication.dfu_temperature.TemperatureOnceEntity
import com.lanriren.ble.base.communication.file.FileHandle
import com.lanriren.ble.base.communication.file.SimpleCallback
import com.lanriren.ble.base.communication.req.DeviceSupportReq
import com.lanriren.ble.base.communication.req.ReadDetailSportDataReq
import com.lanriren.ble.base.communication.req.SugarLipidsSettingReq
import com.lanriren.ble.base.communication.rsp.BloodSugarLipidsSettingRsp
import com.lanriren.ble.base.communication.rsp.DeviceSupportRsp
import com.lanriren.ble.base.communication.rsp.ReadDetailSportDataRsp
import io.flutter.embedding.engine.plugins.FlutterPlugin
import io.flutter.embedding.engine.plugins.activity.ActivityAware
import io.flutter.plugin.common.MethodChannel
import java.util.Calendar

// Members used below and declared elsewhere in this class:
//   private fun ensureSdkInitialized(): Boolean
//   private fun finishHistorySync(summary: Map<String, Int>)
//   internal fun emitHistoryRecords(event: String, records: List<Map<String, Any>>)
//   private fun syncSleep(summary: LinkedHashMap<String, Int>)
//   internal fun dayZeroMillis(dayAgo: Int): Long
class QRingPlugin : FlutterPlugin, MethodChannel.MethodCallHandler, ActivityAware {

  // Last temperature setting frame written; the diagnostic probe decodes
  // the write-ack from it (byte1 = type, byte3 = enable, byte4 = interval).
  private var lastTempWriteFrame: ByteArray? = null

  // Capability result of the device-support read (cmd 0x3C).
  // null = not read yet; true = ring supports interval temperature (cmd 116);
  // false = fall back to the filehandle temperature series (cmd 37).
  @Volatile internal var supportIntervalTempCap: Boolean? = null
  private var diagProbeDone = false

  @Volatile private var syncDeadlineMs = 0L
  /**
   * Holds the pending quiet-timer runnable so the next callback can cancel it.
   */
  private var tempSeriesQuietTimer: Runnable? = null
  /**
   * Number of days to sync. Each day loop stops when its index reaches this value.
   */
  @Volatile private var historySyncDays = 0
  internal val mainHandler = Handler(Looper.getMainLooper())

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
    mainHandler.postDelayed(timeout, 4000L)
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
      20000L, syncDeadlineMs) {
      syncSport(1, summary)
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
      gate.finish { mainHandler.postDelayed({ syncSport(1, summary) }, 800L) }
    }
    mainHandler.postDelayed(timer, 2500L)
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
      syncSport(1, summary)
      return
    }
    Log.d("QRingPlugin", "[QR-sync] phase=tempInterval day=$dayIndex start " +
        "marker=wd2 watchdog=6000ms (big-data cmd 116)")

    val gate = PhaseGate(
      "tempInterval day=$dayIndex", mainHandler, 6000L, syncDeadlineMs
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
      6000L, syncDeadlineMs) {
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

  private fun intervalSpo2ToRecords(
    msg: IntervalBloodOxygenEntity, dayAgo: Int
  ): List<Map<String, Any>> {
    // A non-positive interval is treated as 1 minute, so sample times never collapse to day start.
    val interval = if (msg.getInterval() > 0) msg.getInterval() else 1
    val zero = dayZeroMillis(dayAgo)
    // A skipped value still uses up its index, so later samples keep their slot time. With
    // interval 5, index 3 is 15 minutes after day start.
    return msg.getArray()?.mapIndexedNotNull { i, v ->
      if (v <= 0) null
      else mapOf(
        "time" to (zero + i * interval * 60_000L),
        "value" to v)
    } ?: emptyList()
  }

}
