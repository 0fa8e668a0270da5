/*
 * Checks that reply frames fed to QCDataParser.parse reach the right ICommandResponse, whether it
 * was registered by CommandHandle.executeReqCmd for one request or by BleOperateManager as a
 * notify or out-device listener. reply() builds each frame: the command byte, then the payload,
 * then a checksum in byte 15. The manager singleton, the parser's static table, the listener maps
 * and Constants.FindMyPhone all outlive a test, so clear() resets them after every test. The
 * calibration test drives its timeout with the Robolectric main looper's fake clock instead of
 * real waiting.
 */
package com.lanriren.ble.base

import android.os.Looper
import android.util.SparseArray
import com.lanriren.ble.base.bluetooth.BleOperateManager
import com.lanriren.ble.base.bluetooth.QCDataParser
import com.lanriren.ble.base.communication.CommandHandle
import com.lanriren.ble.base.communication.Constants
import com.lanriren.ble.base.communication.ICommandResponse
import com.lanriren.ble.base.communication.req.AppRevisionResp
import com.lanriren.ble.base.communication.req.BaseReqCmd
import com.lanriren.ble.base.communication.rsp.ReadAlarmRsp
import com.lanriren.ble.base.communication.req.SimpleKeyReq
import com.lanriren.ble.base.communication.rsp.BaseRspCmd
import com.lanriren.ble.base.communication.rsp.BatteryRsp
import com.lanriren.ble.base.communication.rsp.DeviceNotifyRsp
import com.lanriren.ble.base.communication.rsp.ReadHeartRateRsp
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Replies reach the callback waiting on their command, through the parser the table holds on arrival. */
@RunWith(RobolectricTestRunner::class)
class CommandDispatchTest {
    /**
     * The same singleton is shared by every test and by the parser, which is why clear() has to
     * undo what each test registers.
     */
    private val manager = BleOperateManager.getInstance()

    /**
     * Builds a frame of Constants.FRAME_LENGTH bytes with byte 0 the command and payload values
     * from index 1, each cut to its low 8 bits; the checksum is computed last, while byte 15 is
     * still zero, and then stored there.
     */
    private fun reply(cmd: Int, vararg payload: Int): ByteArray {
        val f = ByteArray(Constants.FRAME_LENGTH)
        f[0] = cmd.toByte()
        payload.forEachIndexed { i, v -> f[1 + i] = v.toByte() }
        f[15] = BaseReqCmd.checksum(f)
        return f
    }

    /**
     * Empties the pending-request map, removes the notify and out-device keys these tests
     * register, and puts a plain ReadAlarmRsp back under CMD_READ_ALARM so a capturing parser put
     * into the table by a test cannot answer later tests.
     */
    @After
    fun clear() {
        manager.localWriteRequestConcurrentHashMap.clear()
        listOf(2, 105, 119).forEach { manager.removeNotifyListener(it) }
        listOf(37, 45).forEach { manager.removeOutDeviceListener(it) }
        QCDataParser.tempRspDataSparseArray.put(Constants.CMD_READ_ALARM, ReadAlarmRsp())
    }

    @Test
    fun replyGoesToTheCallbackWaitingOnItsCommand() {
        val got = mutableListOf<BatteryRsp>()
        // Waits for the reply to command 3; idle() runs the main-looper work posted by
        // executeReqCmd before any reply is parsed.
        CommandHandle.getInstance().executeReqCmd(SimpleKeyReq(3.toByte()), ICommandResponse<BatteryRsp> { got += it })
        shadowOf(Looper.getMainLooper()).idle()
        // a frame with a wrong checksum is dropped; another command's reply does not reach this callback
        val bad = reply(3, 80, 1).also { it[15] = (it[15] + 1).toByte() }
        QCDataParser.parse(bad)
        QCDataParser.parse(reply(0x16, 1, 1, 30))
        assertTrue(got.isEmpty())
        QCDataParser.parse(reply(0x83, 80, 1))  // top bit of the command is ignored
        // Payload 80, 1 decodes as battery 80 with the charging flag set.
        assertEquals(80, got.single().batteryValue)
        assertTrue(got.single().isCharging)
    }

    @Test
    fun parserSwappedInThroughTheReflectedTableParsesTheReply() {
        // The table is private in CommandHandle, so it is read by reflection; the next assertion
        // shows it is the very object QCDataParser holds statically, so one put changes the parser
        // used on arrival.
        val field = CommandHandle::class.java.getDeclaredField("tempRspDataSparseArray")
        field.isAccessible = true
        @Suppress("UNCHECKED_CAST")
        val table = field.get(CommandHandle.getInstance()) as SparseArray<BaseRspCmd>
        assertSame(table, QCDataParser::class.java.getDeclaredField("tempRspDataSparseArray").get(null))
        var raw: ByteArray? = null
        // Copies the payload it is given before the normal parsing, so the test can see what
        // acceptData receives.
        val capture = object : ReadAlarmRsp() {
            override fun acceptData(data: ByteArray): Boolean { raw = data.copyOf(); return super.acceptData(data) }
        }
        // Key 36 matches the command byte of the reply built below, so this instance parses it.
        table.put(36, capture)
        var answer: BaseRspCmd? = null
        CommandHandle.getInstance().executeReqCmd(
            com.lanriren.ble.base.communication.req.ReadAlarmReq(1), ICommandResponse<BaseRspCmd> { answer = it })
        // After parsing, raw[0] is 1, the first payload value and not the command 36, which shows
        // acceptData gets the frame without its command byte; 0x07 becomes the alarm hour 7.
        QCDataParser.parse(reply(36, 1, 1, 0x07, 0x30, 1, 1, 1, 1, 1, 0, 0))
        // The callback receives the table's own instance, not a copy.
        assertSame(capture, answer)
        assertEquals(7, capture.alarmEntity.hour)
        assertEquals(1, raw!![0].toInt())
    }

    @Test
    fun multiFrameReplyIsDeliveredOnceWhenComplete() {
        val got = mutableListOf<ReadHeartRateRsp>()
        CommandHandle.getInstance().executeReqCmd(
            com.lanriren.ble.base.communication.req.ReadHeartRateReq(0), ICommandResponse<ReadHeartRateRsp> { got += it })
        // The first page, index 0 of 2, starts with four time bytes, then values 60 and 61;
        // nothing is delivered until page 1 of 2 arrives.
        QCDataParser.parse(reply(0x15, 0, 2, 0, 0, 0, 0, 60, 61))
        assertTrue(got.isEmpty())
        QCDataParser.parse(reply(0x15, 1, 2, 62))
        assertEquals(listOf(60, 61), got.single().getmHeartRateArray().take(2).map { it.toInt() })
    }

    @Test
    fun ringEventsReachNotifyAndOutDeviceListeners() {
        val touches = mutableListOf<Int>()
        val tasbih = mutableListOf<Int>()
        // loadData[0] is the sub-key a listener is stored under, and loadData[1] is the next
        // value: the frame with 45, 3 adds 3 to touches only.
        manager.addOutDeviceListener(45, ICommandResponse<DeviceNotifyRsp> { touches += it.loadData[1].toInt() })
        manager.addOutDeviceListener(37, ICommandResponse<DeviceNotifyRsp> { tasbih += it.loadData[1].toInt() })
        // a listener typed for another reply class does not break delivery to the others
        manager.addNotifyListener(Constants.CMD_DEVICE_NOTIFY, ICommandResponse<BatteryRsp> { it.batteryValue })
        QCDataParser.parse(reply(Constants.CMD_DEVICE_NOTIFY, 45, 3))
        QCDataParser.parse(reply(Constants.CMD_DEVICE_NOTIFY, 37, 9, 0, 0, 0))
        assertEquals(listOf(3), touches)
        assertEquals(listOf(9), tasbih)
        manager.removeNotifyListener(Constants.CMD_DEVICE_NOTIFY)
        // With no notify listener left, the find-phone event still sets the static IsOpen flag to
        // 1, which is set back to -1 below so other tests start from it.
        QCDataParser.parse(reply(Constants.CMD_DEVICE_NOTIFY, Constants.SUB_FIND_PHONE, 1))
        assertEquals(1, Constants.FindMyPhone.IsOpen)
        Constants.FindMyPhone.IsOpen = -1
    }

    @Test
    fun calibrationAnswersGoToTheirKeyAndSilenceEndsItAsTimedOut() {
        val timeouts = mutableListOf<Int>()
        val answers = mutableListOf<Pair<Int, Int>>()
        // This callback hears only the end of calibration: its success field holds SDK_TIMEOUT
        // once CALIBRATION_TIMEOUT_MS pass with no answer.
        manager.ringCalibration(true, ICommandResponse<AppRevisionResp> { timeouts += it.success })
        manager.addNotifyListener(Constants.KEY_CALIBRATION, ICommandResponse<AppRevisionResp> { answers += it.dataType to it.result })
        val looper = shadowOf(Looper.getMainLooper())
        looper.idleFor(Duration.ofMillis(BleOperateManager.CALIBRATION_TIMEOUT_MS - 1000))
        // Silence so far is T - 1000 ms, with T the timeout; this answer resets it to zero.
        QCDataParser.parse(reply(Constants.CMD_CALIBRATION, 1, 1))  // an answer restarts the silence window
        // Silence is again T - 1000 ms, so no timeout yet; 2000 ms more makes it T + 1000 and the
        // timeout fires once.
        looper.idleFor(Duration.ofMillis(BleOperateManager.CALIBRATION_TIMEOUT_MS - 1000))
        assertEquals(listOf(1 to 1), answers)
        assertTrue(timeouts.isEmpty())
        looper.idleFor(Duration.ofMillis(2000))
        assertEquals(listOf(AppRevisionResp.SDK_TIMEOUT), timeouts)
        manager.removeNotifyListener(Constants.KEY_CALIBRATION)
    }
}
