/*
 * Holds an ordered list of commands and a cursor into it. The data manager selects the command at
 * groupIndex through nextKeyCmdModel and advances with markCurrentCmdFinished. The batch counts as
 * done once the cursor passes the last command.
 */
package com.example.blesdk.blering

class RingCommandBatch(
    val groups: List<RingKeyCmdModel>, // 一次发送多个指令 包含一个或者多个连续指令
    val priority: Int = 0,             // 队列内优先级
    val batchTag: String? = null       // 调试/日志标识
) {
    var groupIndex: Int = 0
        private set
    var sendingCmdModel: RingKeyCmdModel? = null
        private set

    /**
     * An empty groups list counts as finished at once.
     */
    fun isFinish(): Boolean = groupIndex >= groups.size

    fun nextKeyCmdModel(): RingKeyCmdModel? {
        if (isFinish()) {
            sendingCmdModel = null
            return null
        }
        sendingCmdModel = groups[groupIndex]
        return sendingCmdModel
    }

    fun markCurrentCmdFinished() {
        sendingCmdModel = null
        groupIndex++
    }

    /**
     * This rewinds the cursor and sets every command to WAIT, so dispatch would send the batch
     * again from its first command.
     */
    fun reset() {
        groupIndex = 0
        sendingCmdModel = null
        groups.forEach { model ->
            model.cmdSendStatus = SendStatus.WAIT
        }
    }
}
