/*
 * Queues commands for the ring and runs them one at a time over BLE. Each write gets a 5 s
 * main-looper timeout and a limited number of retries. Notify chunks are joined until a whole
 * protocol frame unpacks. Non-ACK frames get an automatic ACK batch, instant data is passed
 * straight up, and health data is merged across several get/delete round trips before one combined
 * frame is reported. The queue, current batch, timeout runnable, both buffers and sleepLastDelete
 * are shared by all paths, and onDisconnected clears them. The init block only wires the
 * connection service to this object when the object is first accessed.
 */
package com.example.blesdk.blering

import android.os.Handler
import android.os.Looper
import com.example.blesdk.bean.function.SupportMenuBean
import com.example.blesdk.rwbaselibrary.XLogUtils
import com.example.blesdk.utils.BlueToothUtils
import com.example.blesdk.utils.ByteConvertUtil
import java.io.ByteArrayOutputStream

object RingBleDataManager : RingBleRawCallback {

    private const val TAG = "RingBleDataManager"

    /** 每条 BLE 指令等待响应的超时时间（毫秒） */
    private const val CMD_TIMEOUT_MS = 5000L

    /** 最大重发次数 */
    private var MAX_RETRY = 2
    /**
     * 待发送队列：每项是一组待发送指令，发送和等待响应均以 group 为单位推进
     */
    private val taskQueue = ArrayDeque<RingCommandBatch>()
    /**
     * 设备功能状态支持
     */
    var supportMenuBean: SupportMenuBean? = null
    /**
     * 当前正在发送/等待响应的 batch，为 null 表示空闲
     */
    private var currentBatch: RingCommandBatch? = null
    /**
     * 通知数据缓冲区（完成后重置，不累积）
     */
    private val notifyBuffer = ByteArrayOutputStream()
    /**
     * 针对睡眠ACK特殊判断
     */
    private var sleepLastDelete = false
    /**
     * 针对健康数据 存储当前批次数据
     */
    private val healthDataBuffer = ByteArrayOutputStream()
    /**
     * 命令超时处理器
     */
    private val handler = Handler(Looper.getMainLooper())
    /**
     * One shared instance is posted, so removeCallbacks in startCmdTimeout replaces a pending
     * timeout rather than stacking a second one.
     */
    private val cmdTimeoutRunnable = Runnable {
        val batch = currentBatch ?: return@Runnable
        val cmd = batch.sendingCmdModel ?: return@Runnable
        XLogUtils.saveDeviceLog(TAG, "cmdTimeoutRunnable 发送超时 ${cmd.cmdKey}")
        // Partial chunks from the timed-out exchange are dropped so the resend's response starts a
        // fresh frame.
        notifyBuffer.reset()
        // sendCmd sets retryCount to 0, so with MAX_RETRY 2 the first and second timeouts resend
        // (counts 1 and 2) and the third (count 3) reports cmdTimeout; the identity key is never
        // resent on timeout and goes straight to the report branch.
        cmd.retryCount++
        if (cmd.retryCount <= MAX_RETRY && cmd.cmdKey != BleKey.BLE_KEY_IDENTITY) {
            resendCmd(cmd)
        } else {
            BleResultHelper.getHelper().cmdTimeout(cmd.cmdKey.code)
            // Marking the command finished and dispatching means a timed-out command does not
            // block the rest of its batch or the queue.
            finishCurrentCmd()
        }
    }

    init {
        //RingConnectBleService 与 RingBleDataManager 建立联系，返回数据交给 RingBleDataManager 处理
        RingConnectBleService.ringBleRawCallback = this
    }

    // ─────────────────────────────────────────
    //  任务队列管理
    // ─────────────────────────────────────────

    /**
     * 向队列末尾追加一个 batch（普通任务）
     */
    @Synchronized
    fun enqueueBatch(batch: RingCommandBatch) {
        // Both checks reject the batch without queueing it and report only the first command's
        // key; a batch with an empty groups list would throw at groups[0].
        if (!RingConnectBleService.isBluetoothOpen()) {
            BleResultHelper.getHelper()
                .ringConnectNone(batch.groups[0].cmdKey.code)
            return
        }
        if (!RingConnectBleService.isBleConnected()) {
            BleResultHelper.getHelper()
                .ringConnectNone(batch.groups[0].cmdKey.code)
            return
        }
        taskQueue.addLast(batch)
        XLogUtils.saveDeviceLog(TAG, "enqueueBatch ${taskQueue.size}")
        // While a command is in flight, dispatch finds it not in WAIT and returns, so the new
        // batch just waits in the queue.
        dispatch()
    }

    /**
     * 按 comparator 重新排序队列中的任务。
     * 例如：按 priority 降序排列优先级更高的任务
     */
    @Synchronized
    fun reorderQueue(comparator: Comparator<RingCommandBatch>) {
        // sortedWith is stable, so batches that compare equal keep their enqueue order. The batch
        // in flight stays at the head, where finishCurrentBatch removes it once it is done.
        val sorted = taskQueue.toMutableList().sortedWith(comparator).sortedBy { it !== currentBatch }
        taskQueue.clear()
        sorted.forEach { taskQueue.addLast(it) }
    }


    // ─────────────────────────────────────────
    //  发送逻辑
    // ─────────────────────────────────────────

    /**
     * 推进发送流程
     */
    @Synchronized
    private fun dispatch() {
        // The head is read, not removed; finishCurrentBatch removes it later, so the queue head
        // and currentBatch must stay the same object.
        if (currentBatch == null) {
            currentBatch = taskQueue.firstOrNull() ?: return
        }
        val batch = currentBatch ?: return

        if (batch.isFinish()) {
            // finishCurrentBatch calls dispatch again, so an exhausted batch leads straight on to
            // the next head.
            finishCurrentBatch()
            return
        }

        // This resumes the command already selected, or selects groups[groupIndex]; the finished
        // check above rules out the null case.
        val cmd = batch.sendingCmdModel ?: batch.nextKeyCmdModel() ?: return
        // Calls from enqueueBatch while a response is awaited are therefore no-ops, and FINISH
        // commands are never rewritten.
        if (cmd.cmdSendStatus != SendStatus.WAIT) return // 防止重复发送

        // 连接了三个事件才回调发送下一个指令 -- 命令确认完成--写成功 -- 数据匹配完成
        // 数据匹配完成是直接 finish 喽
        sendCmd(cmd)
    }

    /**
     * 发送单条 cmd
     */
    @Synchronized
    private fun sendCmd(cmd: RingKeyCmdModel) {
        // A fresh send clears both confirmation flags and the retry budget; resendCmd keeps
        // retryCount, which its callers have already incremented.
        cmd.cmdSendStatus = SendStatus.SENDING
        cmd.writeConfirmed = false
        cmd.responseConfirmed = false
        cmd.retryCount = 0
        RingConnectBleService.write(cmd.toBleFrame())
        startCmdTimeout(cmd)
    }

    /**
     * 重发当前 cmd
     */
    private fun resendCmd(cmd: RingKeyCmdModel) {
        cmd.cmdSendStatus = SendStatus.SENDING
        cmd.writeConfirmed = false
        cmd.responseConfirmed = false
        XLogUtils.saveDeviceLog(TAG, "resendCmd 重发 ${cmd.retryCount}")
        // Unlike sendCmd, this writes the stored cmd.sendingData instead of building a frame with
        // toBleFrame.
        RingConnectBleService.write(cmd.sendingData)
        startCmdTimeout(cmd)
    }

    // ─────────────────────────────────────────
    //  流程控制
    // ─────────────────────────────────────────

    /**
     * 当前 cmd 彻底完成，推进下一个
     */
    private fun finishCurrentCmd() {
        // The timeout is cancelled first, so a pending timeout cannot fire against the next
        // command. A transfer cut short (timeout, failed write) leaves no data for the next one.
        cancelCmdTimeout()
        healthDataBuffer.reset()
        sleepLastDelete = false
        // The timer cancel and buffer resets above run even when no command is selected.
        val cmd = currentBatch?.sendingCmdModel ?: return
        XLogUtils.saveDeviceLog(TAG, "finishCurrentCmd cmdKey ${cmd.cmdKey}")
        cmd.cmdSendStatus = SendStatus.FINISH
        // This clears sendingCmdModel and advances groupIndex, so the dispatch below picks the
        // batch's next command or, past the end, finishes the batch.
        currentBatch?.markCurrentCmdFinished()
        dispatch()
    }

    /**
     * 当前 batch 全部完成，移除队头，发下一个 batch
     */
    private fun finishCurrentBatch() {
        // currentBatch is cleared first so the following dispatch adopts the new queue head.
        currentBatch = null
        taskQueue.removeFirstOrNull()
        XLogUtils.saveDeviceLog(TAG, "finishCurrentBatch ${taskQueue.size}")
        dispatch()
    }

    // ─────────────────────────────────────────
    //  RingBleRawCallback 实现
    // ─────────────────────────────────────────

    override fun onConnected() {
        // 连接成功后初始化指令队列
        val cmds = mutableListOf<RingKeyCmdModel>()
        // All four init commands form one batch, so batches queued later wait until session, time
        // zone, time and function list are all done.
        cmds.add(RingKeyCmdModel(SendDataType.SET_ACK, BleKey.BLE_KEY_SESSION, BleKeyFlag.CREATE, ByteArray(0)))
        // The time zone value is scaled by 4 and truncated to Int then Byte; for example 5.5 gives
        // 22.
        cmds.add(RingKeyCmdModel(SendDataType.SET_ACK,BleKey.BLE_KEY_TIME_ZONE, BleKeyFlag.UPDATE, CmdHelper.getZoneCmd((BlueToothUtils.getTimeZone()*4).toInt().toByte())))
        cmds.add(RingKeyCmdModel(SendDataType.SET_ACK,BleKey.BLE_KEY_TIME, BleKeyFlag.UPDATE, ByteArray(0)))
        cmds.add(RingKeyCmdModel(SendDataType.GET_ACK,BleKey.BLE_KEY_FUNCTION_LIST_V2, BleKeyFlag.READ, ByteArray(0)))
        enqueueBatch(RingCommandBatch(cmds,0,"SDK init set"))
    }

    /**
     * The buffers and timer are cleared outside the lock; the queue is cleared under it.
     */
    override fun onDisconnected(reason: String?) {
        // 清空状态，通知上层
        notifyBuffer.reset()
        healthDataBuffer.reset()
        sleepLastDelete = false
        cancelCmdTimeout()
        synchronized(this) {
            // Every command of every queued batch, including the in-flight head and its commands
            // already done, is reported as not connected.
            taskQueue.forEach { batch ->
                batch.groups.forEach { cmd ->
                    BleResultHelper.getHelper().ringConnectNone(cmd.cmdKey.code)
                }
            }
            taskQueue.clear()
            currentBatch = null
        }
        supportMenuBean = null
    }

    override fun onWriteFail() {
        // 写入失败，重试或结束当前指令
        synchronized(this) {
            val batch = currentBatch ?: return
            val cmd = batch.sendingCmdModel ?: return
            // Write failures and timeouts increment the same counter, so a mix of the two shares
            // one budget of MAX_RETRY resends; here the identity key is retried too.
            cmd.retryCount++
            if (cmd.retryCount <= MAX_RETRY) {
                resendCmd(cmd)
            } else {
                // Reported as the timeout path does when its retries run out.
                BleResultHelper.getHelper().cmdTimeout(cmd.cmdKey.code)
                finishCurrentCmd()
            }
        }
    }

    override fun onWriteSuccess() {
        synchronized(this) {
            val batch = currentBatch ?: return
            val cmd = batch.sendingCmdModel ?: return
            // When the response arrives before this callback, handleProtocol sets
            // responseConfirmed and returns at its writeConfirmed check; isReallyFinished decides
            // here whether such a command can now finish.
            cmd.writeConfirmed = true
            if (cmd.isReallyFinished()) {
                finishCurrentCmd()
            }
        }
    }

    override fun onNotify(data: ByteArray) {
        // Chunks accumulate; if unpack fails or the frame is incomplete, the bytes stay buffered
        // for the next notify.
        notifyBuffer.write(data)
        val joined = notifyBuffer.toByteArray()
        val frame = BleProtocolFrame.unpack(joined) ?: return
        if (!frame.isReceiveComplete()) return

        // 自动回复 ACK
        if (!frame.isAckCmd()) {
            val ackModel = RingKeyCmdModel(SendDataType.SET_ACK,frame.bleKey,frame.keyFlag,ByteArray(0), true)
            // The ACK is queued only when no command is SENDING; otherwise the frame is just
            // logged and gets no ACK.
            if (currentBatch?.sendingCmdModel?.cmdSendStatus != SendStatus.SENDING) {
                // Going through enqueueBatch applies the connection checks and places the ACK
                // behind batches already queued.
                enqueueBatch(RingCommandBatch(groups = listOf(ackModel),batchTag = "ret_ack"))
            }else{
                XLogUtils.saveDeviceLog(TAG, "onNotify 接到非ACK指令, 但队列正在发送中")
            }
        }
        handleProtocol(frame)
        // The buffer is reset only after a complete frame is handled, so the next notify starts a
        // new frame.
        notifyBuffer.reset()
    }

    // ─────────────────────────────────────────
    //  协议处理
    // ─────────────────────────────────────────

    private fun handleProtocol(frame: BleProtocolFrame) {
        XLogUtils.saveDeviceLog(TAG, "handleProtocol payload ${ByteConvertUtil.bytesToHexString(frame.payload)}")
        if (!frame.bleKey.isHealthDataKey()) { // 非健康数据（及时数据）直接返回 以bleKey为区分,与cmdKey 没有关系
            BleResultHelper.getHelper().ringAnalysisData(frame)
        }
        // Frames that match nothing in flight, such as unsolicited pushes, end here after any
        // instant-data report.
        val batch = currentBatch ?: return
        val cmd = batch.sendingCmdModel ?: return
        // Matching is by key alone; the flag and payload are not compared.
        if (cmd.cmdKey == frame.bleKey) { // 非实时数据，正在匹配中
            cmd.responseConfirmed = true
            if(!cmd.writeConfirmed) return
            // The first frame is stored whole, and later frames drop their first 3 bytes. For
            // example, payloads of 10 and 8 bytes buffer 10 + 5 = 15 bytes, while frames of 3
            // bytes or fewer add nothing.
            if (frame.bleKey.isHealthDataKey() && frame.payloadLen > 3) {
                if (healthDataBuffer.size()==0) {
                    healthDataBuffer.write(frame.payload)
                }else{
                    healthDataBuffer.write(frame.payload,3,frame.payload.size - 3)
                }
            }
            // OTHER, SET_ACK, GET_ACK and ADD_NOTIFY finish on their first matching response after
            // the write is confirmed.
            when (cmd.cmdSendType) {
                SendDataType.OTHER -> {
                    finishCurrentCmd() // 完成回调 请求结果
                }
                SendDataType.SET_ACK -> finishCurrentCmd() // 回来Set 确认 直接完成
                SendDataType.GET_ACK -> finishCurrentCmd() // 回来Get 确认 直接完成
                SendDataType.ADD_NOTIFY -> finishCurrentCmd() // 接到指令后便完成
                // Consider a GET_GET transfer whose responses are 20, 20, then 3 bytes. Each long
                // response sends another get with the flags cleared and the timer restarted. The
                // short one reports the buffered 20 + 17 = 37 bytes as a frame whose length field
                // is the buffer size.
                SendDataType.GET_GET -> {
                    if (frame.payloadLen > 3) { //还需要继续get(删除不了)
                        cmd.responseConfirmed = false
                        cmd.writeConfirmed = false
                        RingConnectBleService.write(cmd.toBleFrameWithGet())
                        startCmdTimeout(cmd)
                    } else {//已经返回最后一条指令(可删)，不需要继续get
                        BleResultHelper.getHelper().ringAnalysisData(
                            BleProtocolFrame(frame.magic,frame.protocolFlag,healthDataBuffer.size(),frame.crc,
                                frame.bleKey,frame.keyFlag,healthDataBuffer.toByteArray()))
                        healthDataBuffer.reset()
                        finishCurrentCmd() // 完成回调 请求结果
                    }
                }
                // The device is polled with gets until a short response comes, which is answered
                // with a delete. The device's DELETE-flagged reply then reports the buffer and
                // finishes the command.
                SendDataType.GET_GET_DEL -> {
                    if (frame.keyFlag == BleKeyFlag.DELETE) {//最后一包指令，不需要在回复设备删除
                        BleResultHelper.getHelper().ringAnalysisData(
                            BleProtocolFrame(frame.magic,frame.protocolFlag,healthDataBuffer.size(),frame.crc,
                                frame.bleKey,frame.keyFlag,healthDataBuffer.toByteArray()))
                        healthDataBuffer.reset()
                        finishCurrentCmd() // 完成回调 请求结果
                    } else {
                        if (frame.payloadLen > 3) { //还需要继续get(删除不了)
                            cmd.responseConfirmed = false
                            cmd.writeConfirmed = false
                            RingConnectBleService.write(cmd.toBleFrameWithGet())
                            startCmdTimeout(cmd)
                        } else {//已经返回最后一条指令(可删)，需要继续回复设备删除
                            cmd.responseConfirmed = false
                            cmd.writeConfirmed = false
                            RingConnectBleService.write(cmd.toBleFrameWithDelete())
                            startCmdTimeout(cmd)
                        }
                    }
                }
                // Each data packet is answered with a delete, and each delete confirmation with
                // another get. sleepLastDelete marks that the pending delete was for the short
                // last packet, so its confirmation reports and finishes instead of getting again.
                SendDataType.GET_DEL_GET_DEL -> {
                    if (frame.keyFlag == BleKeyFlag.DELETE) {//删除确认
                        if(sleepLastDelete){ // 最后一包已删除，上报缓存数据
                            sleepLastDelete = false
                            BleResultHelper.getHelper().ringAnalysisData(
                                BleProtocolFrame(frame.magic,frame.protocolFlag,healthDataBuffer.size(),frame.crc,
                                    frame.bleKey,frame.keyFlag,healthDataBuffer.toByteArray()))
                            healthDataBuffer.reset()
                            finishCurrentCmd()
                        }else{
                            //删除确认后继续获取下一包
                            cmd.responseConfirmed = false
                            cmd.writeConfirmed = false
                            RingConnectBleService.write(cmd.toBleFrameWithGet())
                            startCmdTimeout(cmd)
                        }
                    } else {
                        if (frame.payloadLen > 3) { //还有数据，回复设备删除后继续get
                            cmd.responseConfirmed = false
                            cmd.writeConfirmed = false
                            RingConnectBleService.write(cmd.toBleFrameWithDelete())
                            startCmdTimeout(cmd)
                        } else {//已经返回最后一条指令(可删)，需要继续回复设备删除
                            // For example, a 20-byte packet leads to delete, confirm and get; then
                            // a 3-byte packet sets this flag, and its delete confirmation reports
                            // the 20 buffered bytes.
                            sleepLastDelete = true
                            cmd.responseConfirmed = false
                            cmd.writeConfirmed = false
                            RingConnectBleService.write(cmd.toBleFrameWithDelete())
                            startCmdTimeout(cmd)
                        }
                    }
                }
                else -> {}
            }

        }
    }

    // ─────────────────────────────────────────
    //  超时管理
    // ─────────────────────────────────────────

    private fun startCmdTimeout(cmd: RingKeyCmdModel) {
        // Removing before posting keeps at most one pending timeout, and each write restarts the
        // full 5 s window.
        handler.removeCallbacks(cmdTimeoutRunnable)
        handler.postDelayed(cmdTimeoutRunnable, CMD_TIMEOUT_MS)
    }

    private fun cancelCmdTimeout() {
        handler.removeCallbacks(cmdTimeoutRunnable)
    }

    // ─────────────────────────────────────────
    //  外部 API
    // ─────────────────────────────────────────

    /**
     * 快捷发送（单组指令）
     */
    fun sendData(bleKey: BleKey,bleKeyFlag: BleKeyFlag,payload: ByteArray,sendDataType: SendDataType) {
        // The single command becomes a priority-0 batch tagged with key and flag, subject to
        // enqueueBatch's connection checks.
        val cmdModel = RingKeyCmdModel(sendDataType, bleKey, bleKeyFlag, payload)
        enqueueBatch(RingCommandBatch(groups = listOf(cmdModel), batchTag = "$bleKey $bleKeyFlag"))
    }

}
