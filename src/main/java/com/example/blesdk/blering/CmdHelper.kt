/*
 * Builds the raw byte payloads for device settings, reminders, notifications and control commands,
 * and logs each request through XLogUtils. Every method takes a bean or plain values and returns a
 * new ByteArray. No method sends anything, and none reads or keeps state apart from the TAG
 * constant, so calls can come in any order. Fixed frames are filled slot by slot. Variable frames
 * are sized first from UTF-8 byte counts, then filled with System.arraycopy at computed offsets.
 * List payloads are built as separate records, then joined behind an optional count byte.
 */
package com.example.blesdk.blering

import com.example.blesdk.bean.function.AddressBookBean
import com.example.blesdk.bean.function.AlarmRemainderBean
import com.example.blesdk.bean.function.BindInfoBean
import com.example.blesdk.bean.function.BlueToothBean
import com.example.blesdk.bean.function.BrightScreenBean
import com.example.blesdk.bean.function.BrightScreenLedBean
import com.example.blesdk.bean.function.BrightScreenTimeBean
import com.example.blesdk.bean.function.CallRemindBean
import com.example.blesdk.bean.function.DNDModelBean
import com.example.blesdk.bean.function.DateBean
import com.example.blesdk.bean.function.DialBean
import com.example.blesdk.bean.function.DrinkReminderBean
import com.example.blesdk.bean.function.ExchangeSportDataBean
import com.example.blesdk.bean.function.HrMonitorBean
import com.example.blesdk.bean.function.MsgPushBean
import com.example.blesdk.bean.function.MusicPushBean
import com.example.blesdk.bean.function.PersonBean
import com.example.blesdk.bean.function.QrCodeBean
import com.example.blesdk.bean.function.ReminderModeBean
import com.example.blesdk.bean.function.SportTargetBean
import com.example.blesdk.bean.function.SwitchStatusBean
import com.example.blesdk.bean.function.UnitBean
import com.example.blesdk.bean.function.VideoHidBean
import com.example.blesdk.rwbaselibrary.XLogUtils
import com.example.blesdk.utils.ByteConvertUtil

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Locale

/**
 * Singleton holding only the log tag. The encoders below are pure apart from logging, and several
 * pairs, such as getBrightCmd and getBrightWCmdJL, produce identical bytes.
 */
object CmdHelper {
    /**
     * Log tag used by most methods. The power-off, find-device, multi-sport and alert builders
     * pass the literal "CmdHelper" instead.
     */
    private const val TAG = "CmdHelper"
    /**
     * Packs 25 notification flags into four bytes. Each group of eight booleans becomes an
     * IntArray of 0/1 that intArray2Byte folds into one byte, so the bit position of each app
     * inside a byte follows intArray2Byte's ordering. Moving an entry within a group changes which
     * bit the device reads.
     */
    fun getDeviceSwitchCmd(switchStatusBean: SwitchStatusBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDeviceSwitchCmd $switchStatusBean")
        val message = ByteArray(4)
        // Byte 0 covers phone call through LinkedIn, in the order listed.
        message[0] = ByteConvertUtil.intArray2Byte(
            intArrayOf(
                if (switchStatusBean.isPhoneCall) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isSms) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isQQ) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isWeChat) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isWhatsApp) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isMessenger) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isTwitter) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isLinkedin) {
                    1
                } else {
                    0
                }
            )
        )
        // Byte 1 covers Instagram through Viber.
        message[1] = ByteConvertUtil.intArray2Byte(
            intArrayOf(
                if (switchStatusBean.isInstagram) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isFacebook) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isLine) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isWeWork) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isDingDing) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isEmail) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isCalendar) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isViber) {
                    1
                } else {
                    0
                }
            )
        )

        // Byte 2 covers Skype through Gmail.
        message[2] = ByteConvertUtil.intArray2Byte(
            intArrayOf(
                if (switchStatusBean.isSkype) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isKakaoTalk) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isTumblr) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isSnapchat) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isYoutube) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isPinterset) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isTiktok) {
                    1
                } else {
                    0
                },
                if (switchStatusBean.isGmail) {
                    1
                } else {
                    0
                }
            )
        )

        // Byte 3 carries only isOther in the last of its eight slots. The first seven slots are
        // always 0.
        message[3] = ByteConvertUtil.intArray2Byte(
            intArrayOf(0, 0, 0, 0, 0, 0, 0, if (switchStatusBean.isOther) 1 else 0)
        )
        return message
    }

    /**
     * Encodes a different flag set in a different order from getDeviceSwitchCmd. Byte 0 starts
     * with isOther, and byte 2 includes apps that getDeviceSwitchCmd does not encode. The result
     * is still exactly four bytes of eight flags each.
     */
    fun getDeviceSwitchCmdJL(switchStatusBean: SwitchStatusBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDeviceSwitchCmdJL $switchStatusBean")
        val message = ByteArray(4)
        // One list is reused for all four bytes. It must hold exactly eight entries each time it
        // is converted.
        val list = arrayListOf<Int>()
        list.add(if (switchStatusBean.isOther) 1 else 0)
        list.add(if (switchStatusBean.isPhoneCall) 1 else 0)
        list.add(if (switchStatusBean.isSms) 1 else 0)
        list.add(if (switchStatusBean.isEmail) 1 else 0)
        list.add(if (switchStatusBean.isSkype) 1 else 0)
        list.add(if (switchStatusBean.isFacebook) 1 else 0)
        list.add(if (switchStatusBean.isWhatsApp) 1 else 0)
        list.add(if (switchStatusBean.isLine) 1 else 0)
        message[0] = ByteConvertUtil.intArray2Byte(list.toIntArray())
        // Clearing here keeps the next group at eight entries. Without it, the second toIntArray
        // would see sixteen values.
        list.clear()

        list.add(if (switchStatusBean.isInstagram) 1 else 0)
        list.add(if (switchStatusBean.isKakaoTalk) 1 else 0)
        list.add(if (switchStatusBean.isGmail) 1 else 0)
        list.add(if (switchStatusBean.isTwitter) 1 else 0)
        list.add(if (switchStatusBean.isLinkedin) 1 else 0)
        list.add(if (switchStatusBean.isWeibo) 1 else 0)
        list.add(if (switchStatusBean.isQQ) 1 else 0)
        list.add(if (switchStatusBean.isWeChat) 1 else 0)
        message[1] = ByteConvertUtil.intArray2Byte(list.toIntArray())
        list.clear()

        list.add(if (switchStatusBean.isBand) 1 else 0)
        list.add(if (switchStatusBean.isTelegram) 1 else 0)
        list.add(if (switchStatusBean.isBetween) 1 else 0)
        list.add(if (switchStatusBean.isNaverCafe) 1 else 0)
        list.add(if (switchStatusBean.isYoutube) 1 else 0)
        list.add(if (switchStatusBean.isNetFlix) 1 else 0)
        list.add(if (switchStatusBean.isMax) 1 else 0)
        list.add(if (switchStatusBean.isVk) 1 else 0)
        message[2] = ByteConvertUtil.intArray2Byte(list.toIntArray())
        list.clear()

        // In byte 3, the first seven slots are hard-wired to 1, and only the last slot follows
        // isAll. This is the reverse of the zeros used in getDeviceSwitchCmd.
        list.add(1)
        list.add(1)
        list.add(1)
        list.add(1)
        list.add(1)
        list.add(1)
        list.add(1)
        list.add(if (switchStatusBean.isAll) 1 else 0)
        message[3] = ByteConvertUtil.intArray2Byte(list.toIntArray())
        return message
    }

    /**
     * 定时心率
     */
    fun getTimedHeartRateWCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Six-byte frame: open flag, start hour, start minute, end hour, end minute, then
        // remindDuration as a single byte. The blood oxygen, HRV, stress, blood sugar and blood
        // pressure builders produce the same layout from the same bean fields. Byte 0 here goes
        // through Int2Byte rather than a direct literal.
        XLogUtils.saveDeviceLog(TAG, "getTimedHeartRateWCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        message[0] = ByteConvertUtil.Int2Byte(if (drinkReminderBean.isOpen) 1 else 0)
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    fun getTimedBodyTemperatureWCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Same six-byte frame as the other timed builders, except that byte 0 also carries the
        // weekly repeat pattern.
        XLogUtils.saveDeviceLog(TAG, "getTimedBodyTemperatureWCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        // Builds an eight-character string: the open flag, then repeatModel[0], then
        // repeatModel[6] down to repeatModel[1]. bitToByte turns it into one byte. Example: open
        // with only repeatModel[1] set gives "1" + "0" + "00000" + "1" = "10000001". Each entry
        // must print as one character (0 or 1) so the string stays eight long, and repeatModel
        // needs at least seven entries or indexing throws.
        message[0] = (ByteConvertUtil.bitToByte(
            (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte()).toString() +
                    drinkReminderBean.repeatModel[0].toByte() +
                    drinkReminderBean.repeatModel[6].toByte() +
                    drinkReminderBean.repeatModel[5].toByte() +
                    drinkReminderBean.repeatModel[4].toByte() +
                    drinkReminderBean.repeatModel[3].toByte() +
                    drinkReminderBean.repeatModel[2].toByte() +
                    drinkReminderBean.repeatModel[1].toByte()
        ))
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    /**
     * 定时血氧
     */
    fun getTimedBloodOxygenWCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Same six-byte timed frame as getTimedHeartRateWCmdJL, with the open flag written as a
        // literal 0 or 1.
        XLogUtils.saveDeviceLog(TAG, "getTimedBloodOxygenWCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        message[0] = (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    /**
     * 定时hrv
     */
    fun getTimedHRVCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Identical bytes to getTimedBloodOxygenWCmdJL. Only the log text differs.
        XLogUtils.saveDeviceLog(TAG, "getTimedHRVCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        message[0] = (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    /**
     * 定时压力值
     */
    fun getTimedStressCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Identical layout to the other timed builders. Values above a byte are narrowed by
        // Int2Byte.
        XLogUtils.saveDeviceLog(TAG, "getTimedStressCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        message[0] = (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    /**
     * 定时测量血糖
     */
    fun getTimedBloodSugarCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        // Same six-byte timed frame again.
        XLogUtils.saveDeviceLog(TAG, "getTimedBloodSugarCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        message[0] = (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    /**
     * 开始计数
     */
    fun getMuslimCountCmdJL(muslimGoal: Int): ByteArray {
        // The goal travels as the four bytes IntToBin returns for a width of 4, copied in the
        // order returned. The frame has no header or flag byte.
        XLogUtils.saveDeviceLog(TAG, "getMuslimCountCmdJL $muslimGoal")
        val message = ByteArray(4)
        val msgTmp = ByteConvertUtil.IntToBin(muslimGoal, 4)
        message[0] = msgTmp[0]
        message[1] = msgTmp[1]
        message[2] = msgTmp[2]
        message[3] = msgTmp[3]
        return message
    }

    /**
     * 开始计数（带计数模式）
     */
    fun getMuslimCountCmdJLWithMode(muslimGoal: Int, mode: Int): ByteArray {
        // Same four goal bytes as getMuslimCountCmdJL, followed by one mode byte. The log line
        // records the goal but not the mode.
        XLogUtils.saveDeviceLog(TAG, "getMuslimCountCmdJLWithMode $muslimGoal")
        val message = ByteArray(5)
        val msgTmp = ByteConvertUtil.IntToBin(muslimGoal, 4)
        message[0] = msgTmp[0]
        message[1] = msgTmp[1]
        message[2] = msgTmp[2]
        message[3] = msgTmp[3]
        // toByte keeps only the low eight bits, so a mode of 256 would arrive as 0.
        message[4] = mode.toByte()
        return message
    }

    /**
     * Same four-byte layout as getMuslimCountCmdJL, filled from a count instead of a goal.
     */
    fun getMuslimCountDebugCmd(muslimCount: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMuslimCountDebugCmd $muslimCount")
        val message = ByteArray(4)
        val msgTmp = ByteConvertUtil.IntToBin(muslimCount, 4)
        message[0] = msgTmp[0]
        message[1] = msgTmp[1]
        message[2] = msgTmp[2]
        message[3] = msgTmp[3]
        return message
    }

    fun getMuslimCleanCmdJL(): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMuslimCleanCmdJL")
        // Payload is one zero byte. Any command selection happens outside this builder.
        val message = ByteArray(1)
        message[0] = 0
        return message
    }

    fun getMuslimBackLightCmdJL(backLightLen: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMuslimBackLightCmdJL $backLightLen")
        val message = ByteArray(1)
        // toByte keeps the low eight bits. For example, 300 (0x12C) is sent as 44 (0x2C).
        message[0] = backLightLen.toByte()
        return message
    }

    /**
     * 设置目标计数闪烁次数和报警计数闪烁次数
     */
    fun getMuslimGoalFlashCountCmdJL(goalFlashCount: Int, alarmFlashCount: Int): ByteArray {
        // Two raw bytes: goal flash count first, alarm flash count second. Each is narrowed to its
        // low eight bits.
        XLogUtils.saveDeviceLog(TAG, "getMuslimGoalFlashCountCmdJL $goalFlashCount alarmFlashCount $alarmFlashCount")
        val message = ByteArray(2)
        message[0] = goalFlashCount.toByte()
        message[1] = alarmFlashCount.toByte()
        return message
    }

    fun getDateFormatWCmdJL(type: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDateFormatWCmdJL $type")
        val message = ByteArray(1)
        // One byte holding the format type as Int2Byte produces it.
        message[0] = ByteConvertUtil.Int2Byte(type)
        return message
    }

    fun getRemindModelCmd(reminderModeBean: ReminderModeBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getRemindModelCmd $reminderModeBean")
        val message = ByteArray(1)
        // One byte holding reminderMode.
        message[0] = ByteConvertUtil.Int2Byte(reminderModeBean.reminderMode)
        return message
    }

    /**
     * Builds a count byte followed by one variable-length record per alarm. Each record is: open
     * flag, hour, minute, packed repeat byte, delay flag, tag length, UTF-8 tag. Records are built
     * first so the total size is known before the final array is allocated. An empty list yields
     * the single byte 0.
     */
    fun getAlarmCmd(alarms: List<AlarmRemainderBean>): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAlarmCmd ")
        val arrayLists: MutableList<ByteArray> = ArrayList()

        // first byte holds the alarm count
        var totalSize = 1

        for (i in alarms.indices) {
            val bean = alarms[i]
            // The tag is measured in UTF-8 bytes, not characters, because the length byte and the
            // copy size must match what is actually written.
            val tmp = ByteConvertUtil.getBytesUtf8(bean.alarmTag)
            val message = ByteArray(6 + tmp.size)
            message[0] = ByteConvertUtil.Int2Byte(if (bean.isOpen) 1 else 0)
            message[1] = ByteConvertUtil.Int2Byte(bean.startHour)
            message[2] = ByteConvertUtil.Int2Byte(bean.startMin)
            // Here the whole repeatModel array is packed by intArray2Byte. The JL alarm builders
            // build a bit string in a custom order instead.
            message[3] = ByteConvertUtil.intArray2Byte(bean.repeatModel)

            /**
             * 提前提醒内容
             */
            message[4] = ByteConvertUtil.Int2Byte(if (bean.isDelayRemain) 1 else 0)
            // Length byte for the tag that follows. With the fixed six bytes, a record is 6 plus
            // the tag byte count.
            message[5] = ByteConvertUtil.Int2Byte(tmp.size)
            System.arraycopy(tmp, 0, message, 6, tmp.size)
            arrayLists.add(message)
            // Running size. Example: two alarms with tags of 3 and 0 UTF-8 bytes give records of 9
            // and 6 bytes, for a total of 1 + 9 + 6 = 16.
            totalSize += message.size
        }
        val alarmReminderMsg = ByteArray(totalSize)
        // The count byte comes first, so the copy offset below starts at 1.
        alarmReminderMsg[0] = ByteConvertUtil.Int2Byte(alarms.size) //提醒数量
        var i = 1
        // Records are appended in list order, each starting where the previous one ended.
        for (bytes in arrayLists) {
            System.arraycopy(bytes, 0, alarmReminderMsg, i, bytes.size)
            i += bytes.size
        }
        return alarmReminderMsg
    }

    /**
     * Builds one fixed 28-byte record per alarm and joins them with no count byte, so the device
     * can only infer the count from the length: three alarms give 84 bytes. Every record is
     * stamped with today's date from the phone clock, not a date taken from the bean.
     */
    fun getAlarmWCmdJL(alarms: List<AlarmRemainderBean>): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAlarmWCmdJL ")
        val arrayLists: MutableList<ByteArray> = ArrayList()
        val calendar = Calendar.getInstance()
        // "yy" yields a two-digit year string, which is parsed back to an Int so it fits one byte.
        var s = SimpleDateFormat("yy", Locale.getDefault()).format(calendar.timeInMillis)
        var year = s.toInt()
        // Calendar.MONTH is zero-based, so one is added to send January as 1.
        var month = calendar[Calendar.MONTH] + 1
        var day = calendar[Calendar.DAY_OF_MONTH]
        var totalSize = 0
        for (i in alarms.indices) {
            val bean = alarms[i]
            // Fixed size. Tag bytes that are not written stay zero, because a new ByteArray is
            // zero-filled.
            val message = ByteArray(28)
            val isOpen = if (bean.isOpen) 1 else 0
            // Each repeat entry becomes its decimal string, so entries are expected to be 0 or 1
            // to form a valid eight-character bit string.
            val repeat0 = bean.repeatModel[0].toByte().toString()
            val repeat6 = bean.repeatModel[6].toByte().toString()
            val repeat5 = bean.repeatModel[5].toByte().toString()
            val repeat4 = bean.repeatModel[4].toByte().toString()
            val repeat3 = bean.repeatModel[3].toByte().toString()
            val repeat2 = bean.repeatModel[2].toByte().toString()
            val repeat1 = bean.repeatModel[1].toByte().toString()
            val tmp = ByteConvertUtil.getBytesUtf8(bean.alarmTag)
            message[0] = ByteConvertUtil.Int2Byte(bean.alarmId)
            // Open flag first, then repeatModel[0], then indices 6 down to 1. This is the same bit
            // order as getTimedBodyTemperatureWCmdJL.
            message[1] =
                ByteConvertUtil.bitToByte(isOpen.toString() + repeat0 + repeat6 + repeat5 + repeat4 + repeat3 + repeat2 + repeat1)
            message[2] = year.toByte()
            message[3] = month.toByte()
            message[4] = day.toByte()
            message[5] = ByteConvertUtil.Int2Byte(bean.startHour)
            message[6] = ByteConvertUtil.Int2Byte(bean.startMin)
            // The tag is cut to 21 bytes, because 7 header bytes plus 21 fill the 28-byte record.
            // Shorter tags leave zero padding.
            System.arraycopy(tmp, 0, message, 7, if (tmp.size > 21) 21 else tmp.size)
            arrayLists.add(message)
            totalSize += message.size
        }
        // Unlike getAlarmCmd, the total starts at 0 because no count prefix is written.
        val alarmReminderMsg = ByteArray(totalSize)
        var i = 0
        for (bytes in arrayLists) {
            System.arraycopy(bytes, 0, alarmReminderMsg, i, bytes.size)
            i += bytes.size
        }
        return alarmReminderMsg
    }

    /**
     * Builds a single 28-byte alarm record, identical in layout and date stamping to one entry of
     * getAlarmWCmdJL.
     */
    fun getAlarmACmdJL(alarms: AlarmRemainderBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAlarmACmdJL ")
        val calendar = Calendar.getInstance()
        var s = SimpleDateFormat("yy", Locale.getDefault()).format(calendar.timeInMillis)
        var year = s.toInt()
        var month = calendar[Calendar.MONTH] + 1
        var day = calendar[Calendar.DAY_OF_MONTH]
        val message = ByteArray(28)
        val isOpen = if (alarms.isOpen) 1 else 0
        val repeat0 = alarms.repeatModel[0].toByte().toString()
        val repeat6 = alarms.repeatModel[6].toByte().toString()
        val repeat5 = alarms.repeatModel[5].toByte().toString()
        val repeat4 = alarms.repeatModel[4].toByte().toString()
        val repeat3 = alarms.repeatModel[3].toByte().toString()
        val repeat2 = alarms.repeatModel[2].toByte().toString()
        val repeat1 = alarms.repeatModel[1].toByte().toString()
        val tmp = ByteConvertUtil.getBytesUtf8(alarms.alarmTag)
        message[0] = ByteConvertUtil.Int2Byte(alarms.alarmId)
        message[1] =
            ByteConvertUtil.bitToByte(isOpen.toString() + repeat0 + repeat6 + repeat5 + repeat4 + repeat3 + repeat2 + repeat1)
        message[2] = year.toByte()
        message[3] = month.toByte()
        message[4] = day.toByte()
        message[5] = ByteConvertUtil.Int2Byte(alarms.startHour)
        message[6] = ByteConvertUtil.Int2Byte(alarms.startMin)
        // The tag is cut to the 21 bytes left after the 7-byte header.
        System.arraycopy(tmp, 0, message, 7, if (tmp.size > 21) 21 else tmp.size)
        return message
    }

    fun getAlarmRCmdJL(): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAlarmRCmdJL")
        // Single 0xFF byte. getAlarmDelAllCmdJL returns the same byte, so the two differ only in
        // log text.
        return byteArrayOf(0xFF.toByte())
    }

    fun getAlarmDelAllCmdJL(): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAlarmDelAllCmdJL")
        // Same one-byte payload as getAlarmRCmdJL.
        return byteArrayOf(0xFF.toByte())
    }

    fun getBrightCmd(brightScreenBean: BrightScreenBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBrightCmd $brightScreenBean")
        // Five bytes: open flag, then the start and end time of the bright-screen window.
        val message = ByteArray(5)
        message[0] = (if (brightScreenBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = (ByteConvertUtil.Int2Byte(brightScreenBean.startHour))
        message[2] = (ByteConvertUtil.Int2Byte(brightScreenBean.startMin))
        message[3] = (ByteConvertUtil.Int2Byte(brightScreenBean.endHour))
        message[4] = (ByteConvertUtil.Int2Byte(brightScreenBean.endMin))
        return message
    }

    fun getBrightWCmdJL(brightScreenBean: BrightScreenBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBrightWCmdJL $brightScreenBean")
        // Byte-for-byte identical to getBrightCmd.
        val message = ByteArray(5)
        message[0] = (if (brightScreenBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = (ByteConvertUtil.Int2Byte(brightScreenBean.startHour))
        message[2] = (ByteConvertUtil.Int2Byte(brightScreenBean.startMin))
        message[3] = (ByteConvertUtil.Int2Byte(brightScreenBean.endHour))
        message[4] = (ByteConvertUtil.Int2Byte(brightScreenBean.endMin))
        return message
    }

    fun getBrightTimeCmd(time: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBrightTimeCmd $time")
        val message = ByteArray(1)
        // One byte, so times above 255 are narrowed by Int2Byte.
        message[0] = ByteConvertUtil.Int2Byte(time)
        return message
    }

    fun getBrightTimeWCmdJL(time: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBrightTimeWCmdJL $time")
        // Eight-byte frame: the time, two 0xFF bytes, then five zero bytes. The zero writes repeat
        // the array's initial state.
        val message = ByteArray(8)
        message[0] = (ByteConvertUtil.Int2Byte(time))
        message[1] = (0xff.toByte())
        message[2] = (0xff.toByte())
        message[3] = (0.toByte())
        message[4] = (0.toByte())
        message[5] = (0.toByte())
        message[6] = (0.toByte())
        message[7] = (0.toByte())
        return message
    }

    fun getRingSleepModeWCmd(briScreenTime: BrightScreenTimeBean): ByteArray {
        // Only timeSecond is logged. The frame itself carries the flag and time window.
        XLogUtils.saveDeviceLog(TAG, "getRingSleepModeWCmd ${briScreenTime.timeSecond}")
        val message = ByteArray(8)
        // A fixed leading 0x0A and two 0xFF bytes take the place that getBrightTimeWCmdJL uses for
        // the time value, followed by the open flag and the window.
        message[0] = (0xa.toByte())
        message[1] = (0xff.toByte())
        message[2] = (0xff.toByte())
        message[3] = (if (briScreenTime.isOpen) 1.toByte() else 0.toByte())
        message[4] = (ByteConvertUtil.Int2Byte(briScreenTime.startHour))
        message[5] = (ByteConvertUtil.Int2Byte(briScreenTime.startMin))
        message[6] = (ByteConvertUtil.Int2Byte(briScreenTime.endHour))
        message[7] = (ByteConvertUtil.Int2Byte(briScreenTime.endMin))
        return message
    }

    /**
     * 电子烟模式开关
     */
    fun getVaperPowerWCmdJL(level: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getVaperPowerWCmdJL $level")
        val message = ByteArray(1)
        // One byte holding the level.
        message[0] = ByteConvertUtil.Int2Byte(level)
        return message
    }

    /**
     * 电子烟选择壁纸
     */
    fun getVaperWallpaperWCmdJL(level: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getVaperWallpaperWCmdJL $level")
        val message = ByteArray(1)
        // One byte holding the wallpaper index passed as level.
        message[0] = ByteConvertUtil.Int2Byte(level)
        return message
    }

    /**
     * 录像拍照事件
     */
    fun getVideoHidWCmdJL(videoHidBean: VideoHidBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getVideoHidWCmdJL ${videoHidBean.hidOpen}")
        val message = ByteArray(2)
        // hidOpen is narrowed with toByte. The second byte is 1 when isDefaultOpen is set.
        message[0] = videoHidBean.hidOpen.toByte()
        message[1] = if (videoHidBean.isDefaultOpen) 1.toByte() else 0.toByte()
        return message
    }

    fun getBtNameWCmdJL(btName: String): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getSetNameWCmdJL $btName")
        // The log text says getSetNameWCmdJL, which matters when searching logs.
        val tmp = ByteConvertUtil.getBytesUtf8(btName)
        // The name is capped at 24 UTF-8 bytes. A 30-byte name yields a 25-byte message whose
        // first byte is 24. Short names are sent at their own length with no padding.
        val len: Int = if (tmp.size > 24) 24 else tmp.size
        val bleMessage = ByteArray(len + 1)
        bleMessage[0] = len.toByte()
        System.arraycopy(tmp, 0, bleMessage, 1, len)
        return bleMessage
    }

    fun getLedLevelWCmdJL(brightScreenLedBean: BrightScreenLedBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getLedLevelWCmdJL ${brightScreenLedBean.isOpen}")
        val message = ByteArray(2)
        message[0] = (if (brightScreenLedBean.isOpen) 1.toByte() else 0.toByte())
        // lcdLevel keeps only its low eight bits.
        message[1] = brightScreenLedBean.lcdLevel.toByte()
        return message
    }

    fun getRingFactoryWCmdJL(isOpen: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getRingFactoryWCmdJL $isOpen")
        val message = ByteArray(1)
        // Despite its name, isOpen is an Int and is sent as its low byte.
        message[0] = isOpen.toByte()
        return message
    }

    fun getRingFactoryStateRCmdJL(i: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getRingFactoryStateRCmdJL ")
        val message = ByteArray(1)
        // The argument is sent as-is in one byte. It is not included in the log line.
        message[0] = i.toByte()
        return message
    }

    /**
     * 戴手设置
     */
    fun getRingWearHandWCmdJL(isOpen: Boolean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getRingWearHandWCmdJL $isOpen")
        // One byte: 1 when isOpen is true, otherwise 0.
        return byteArrayOf(if (isOpen) 1.toByte() else 0.toByte())
    }

    fun getHrMonitorCmd(hrMonitorBean: HrMonitorBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getHrMonitorCmd $hrMonitorBean")
        // Seven bytes: open flag, two bytes of testDuration, then the start and end of the
        // monitoring window.
        val messages = ByteArray(7)
        val isOpen = if (hrMonitorBean.isOpen) 1 else 0
        messages[0] = isOpen.toByte()
        // IntToBin's result is asserted non-null with !!, so a null return would throw
        // NullPointerException here rather than produce a shorter frame.
        val time = ByteConvertUtil.IntToBin(hrMonitorBean.testDuration, 2)
        messages[1] = time!![0]
        messages[2] = time[1]
        messages[3] = ByteConvertUtil.Int2Byte(hrMonitorBean.startHour)
        messages[4] = ByteConvertUtil.Int2Byte(hrMonitorBean.startMin)
        messages[5] = ByteConvertUtil.Int2Byte(hrMonitorBean.endHour)
        messages[6] = ByteConvertUtil.Int2Byte(hrMonitorBean.endMin)
        return messages
    }

    fun getDndCmd(dndModelBean: DNDModelBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDndCmd $dndModelBean")
        val messages = ByteArray(6)
        // Six bytes: open flag, all-day flag, start hour and minute, end hour and minute.
        messages[0] = (if (dndModelBean.isOpen) 1.toByte() else 0.toByte())
        messages[1] = (if (dndModelBean.isAllDay) 1.toByte() else 0.toByte())
        messages[2] = (ByteConvertUtil.Int2Byte(dndModelBean.startHour))
        messages[3] = (ByteConvertUtil.Int2Byte(dndModelBean.startMin))
        messages[4] = (ByteConvertUtil.Int2Byte(dndModelBean.endHour))
        messages[5] = (ByteConvertUtil.Int2Byte(dndModelBean.endMin))
        return messages
    }

    fun getDndWCmdJL(dndModelBean: DNDModelBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDndWCmdJL $dndModelBean")
        // The same first six bytes as getDndCmd, extended to 16. Bytes 6 to 15 are explicitly
        // zero.
        val messages = ByteArray(16)
        messages[0] = if (dndModelBean.isOpen) 1.toByte() else 0.toByte()
        messages[1] = if (dndModelBean.isAllDay) 1.toByte() else 0.toByte()
        messages[2] = ByteConvertUtil.Int2Byte(dndModelBean.startHour)
        messages[3] = ByteConvertUtil.Int2Byte(dndModelBean.startMin)
        messages[4] = ByteConvertUtil.Int2Byte(dndModelBean.endHour)
        messages[5] = ByteConvertUtil.Int2Byte(dndModelBean.endMin)
        // The array is already zero-filled, so this loop only makes the zero tail explicit.
        for (index in 6..15) {
            messages[index] = 0
        }
        return messages
    }

    fun getVibrationCountWCmdJL(level: Int, count: Int): ByteArray {
        // Level goes first, then count. Only the count appears in the log.
        XLogUtils.saveDeviceLog(TAG, "getVibrationCountCmdJL $count")
        val messages = ByteArray(2)
        messages[0] = (ByteConvertUtil.Int2Byte(level))
        messages[1] = (ByteConvertUtil.Int2Byte(count))
        return messages
    }

    fun getBlueToothCmd(blueToothBean: BlueToothBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBlueToothCmd $blueToothBean")
        // The name uses getBytes and the MAC uses toBytes, unlike the UTF-8 helpers used
        // elsewhere. Their output lengths decide the frame size.
        val name = ByteConvertUtil.getBytes(blueToothBean.name)
        val mac = ByteConvertUtil.toBytes(blueToothBean.mac)
        // Layout is the bind flag, the MAC bytes, then the name. There is no length byte for
        // either field, so the name runs to the end of the frame.
        val messages = ByteArray(1 + mac.size + name.size)
        messages[0] = (if (blueToothBean.isNeedBound) 1.toByte() else 0.toByte())
        System.arraycopy(mac, 0, messages, 1, mac.size)
        System.arraycopy(name, 0, messages, 1 + mac.size, name.size)
        return messages
    }

    fun getDialLocalCmd(dialArray: List<DialBean>): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDialLocalCmd $dialArray")
        // Three bytes per dial: type, then two bytes of dialId. Two dials give 6 bytes, and an
        // empty list gives an empty array.
        val byteDial = ByteArray(dialArray.size * 3)
        var index = 0
        for (dial in dialArray) {
            byteDial[index] = ByteConvertUtil.Int2Byte(dial.type)
            val dialId = dial.dialId
            // dialId is converted with toInt before encoding. Only two bytes are kept, in the
            // order IntToBin returns them.
            val tmp = ByteConvertUtil.IntToBin(dialId.toInt(), 2)
            byteDial[index + 1] = tmp[0]
            byteDial[index + 2] = tmp[1]
            index += 3
        }
        return byteDial
    }

    fun getAddressCmd(address: List<AddressBookBean>): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getAddressCmd ")
        val addressMsgList: MutableList<ByteArray> = ArrayList()
        // Starts at 1 to reserve the contact count byte.
        var totalSize = 1
        for (addressBean in address) {
            val name = ByteConvertUtil.getBytesUtf8(addressBean.contactName)
            val num = ByteConvertUtil.getBytesUtf8(addressBean.contactNum)
            // Each contact record is: name length, name bytes, number length, number bytes. For a
            // 2-byte name and a 3-byte number, that is 2 + 2 + 3 = 7 bytes.
            val addressMsg = ByteArray(2 + (name.size + num.size))
            addressMsg[0] = ByteConvertUtil.Int2Byte(name.size)
            System.arraycopy(name, 0, addressMsg, 1, name.size)
            // The number's length byte sits right after the name, at index name.size + 1.
            addressMsg[name.size + 1] = ByteConvertUtil.Int2Byte(num.size)
            System.arraycopy(num, 0, addressMsg, name.size + 2, num.size)
            addressMsgList.add(addressMsg)
            totalSize += addressMsg.size
        }
        val addressMsg = ByteArray(totalSize)
        // Count byte, then all records back to back. With that single 7-byte contact, the frame is
        // 8 bytes.
        addressMsg[0] = ByteConvertUtil.Int2Byte(address.size)
        var i = 1
        for (bytes in addressMsgList) {
            System.arraycopy(bytes, 0, addressMsg, i, bytes.size)
            i += bytes.size
        }
        return addressMsg
    }

    fun getUserInfoCmd(personBean: PersonBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getUserInfoCmd $personBean")
        // Eleven bytes: unit, gender, age, then two four-byte floats for height and weight.
        val messages = ByteArray(11)
        messages[0] = ByteConvertUtil.Int2Byte(personBean.measureUnit)
        // Only a gender value of 1 is sent as 1. Any other value, including unexpected ones,
        // becomes 0.
        messages[1] = ByteConvertUtil.Int2Byte(if (personBean.gender == 1) 1 else 0)
        messages[2] = ByteConvertUtil.Int2Byte(personBean.age)
        var height = ByteConvertUtil.floatToBytes(personBean.height)
        // The float bytes are written in reverse of floatToBytes' order, index 3 first. Weight
        // below follows the same reversal.
        messages[3] = height[3]
        messages[4] = height[2]
        messages[5] = height[1]
        messages[6] = height[0]
        val weight = ByteConvertUtil.floatToBytes(personBean.weight)
        messages[7] = weight[3]
        messages[8] = weight[2]
        messages[9] = weight[1]
        messages[10] = weight[0]
        return messages
    }

    fun getQrCodeCmd(qrCodeBean: QrCodeBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getQrCodeCmd $qrCodeBean")
        val name = ByteConvertUtil.getBytesUtf8(qrCodeBean.name)
        val content = ByteConvertUtil.getBytesUtf8(qrCodeBean.content)
        // Layout: app type, name length, name, two-byte content length, content. The fixed
        // overhead is four bytes.
        val messages = ByteArray(4 + name.size + content.size)
        messages[0] = ByteConvertUtil.Int2Byte(qrCodeBean.appType)
        messages[1] = ByteConvertUtil.Int2Byte(name.size)
        System.arraycopy(name, 0, messages, 2, name.size)
        // Content gets a two-byte length field, while the name gets only one byte.
        val contentLen = ByteConvertUtil.IntToBin(content.size, 2)
        messages[2 + name.size] = contentLen[0]
        messages[2 + name.size + 1] = contentLen[1]
        System.arraycopy(content, 0, messages, 2 + name.size + 2, content.size)
        return messages
    }

    fun getSportTargetCmd(sportTargetBean: SportTargetBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getSportTargetCmd $sportTargetBean")
        val messages = ByteArray(6)
        // Three two-byte fields in a row: time, calories, distance.
        val time = ByteConvertUtil.IntToBin(sportTargetBean.time, 2)
        messages[0] = time!![0]
        messages[1] = time[1]
        val calories = ByteConvertUtil.IntToBin(sportTargetBean.calorie, 2)
        messages[2] = calories!![0]
        messages[3] = calories[1]

        val distances = ByteConvertUtil.IntToBin(sportTargetBean.distance, 2)
        messages[4] = distances!![0]
        messages[5] = distances[1]
        return messages
    }

    fun getBindInfoCmdJL(bindInfoBean: BindInfoBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBindInfoCmdJL $bindInfoBean")
        // Always four bytes, whatever the userId length.
        val bindBuffer = ByteArray(4)
        val userIdBytes = ByteConvertUtil.getBytes(bindInfoBean.userId)
        // Longer ids keep only their first four bytes.
        if (userIdBytes.size >= 4) {
            System.arraycopy(userIdBytes, 0, bindBuffer, 0, 4)
        } else {
            // Shorter ids are right-aligned with leading zeros. Two bytes [a, b] become [0, 0, a,
            // b], and an empty id gives four zeros.
            val tempBindBuffer = ByteArray(4)
            val diffCount = 4 - userIdBytes.size
            for (i in userIdBytes.indices) {
                tempBindBuffer[diffCount + i] = userIdBytes[i]
            }
            System.arraycopy(tempBindBuffer, 0, bindBuffer, 0, 4)
        }
        return bindBuffer
    }

    fun getBindInfoCmd(bindInfoBean: BindInfoBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getBindInfoCmd $bindInfoBean")
        // Unlike getBindInfoCmdJL, every byte of userId is kept, after a one-byte bindType. There
        // is no length field or cap.
        val bindInfo = ByteConvertUtil.getBytes(bindInfoBean.userId)
        val bindMessage = ByteArray(1 + bindInfo.size)
        bindMessage[0] = ByteConvertUtil.Int2Byte(bindInfoBean.bindType)
        System.arraycopy(bindInfo, 0, bindMessage, 1, bindInfo.size)
        return bindMessage
    }

    fun getUnBindCmd(): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getUnBindCmd")
        // One zero byte.
        return byteArrayOf(0.toByte())
    }

    fun getDateCmdJL(dateBean: DateBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDateCmdJL $dateBean")
        // Six single bytes. The year is narrowed to one byte, so the caller's year value must fit
        // after Int2Byte.
        val messages = ByteArray(6)
        val year = (dateBean.year)
        messages[0] = ByteConvertUtil.Int2Byte(year)
        messages[1] = (ByteConvertUtil.Int2Byte(dateBean.month))
        messages[2] = (ByteConvertUtil.Int2Byte(dateBean.day))
        messages[3] = (ByteConvertUtil.Int2Byte(dateBean.hour))
        messages[4] = (ByteConvertUtil.Int2Byte(dateBean.min))
        messages[5] = (ByteConvertUtil.Int2Byte(dateBean.second))
        return messages
    }

    fun getDateCmd(dateBean: DateBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getDateCmd $dateBean")
        // Seven bytes: the year takes two bytes here, then month, day, hour, minute and second one
        // byte each.
        val messages = ByteArray(2 + 5)
        val year = ByteConvertUtil.IntToBin(dateBean.year, 2)
        messages[0] = year!![0]
        messages[1] = year[1]
        messages[2] = (ByteConvertUtil.Int2Byte(dateBean.month))
        messages[3] = (ByteConvertUtil.Int2Byte(dateBean.day))
        messages[4] = (ByteConvertUtil.Int2Byte(dateBean.hour))
        messages[5] = (ByteConvertUtil.Int2Byte(dateBean.min))
        messages[6] = (ByteConvertUtil.Int2Byte(dateBean.second))
        return messages
    }

    fun getZoneCmd(zone: Byte): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getZoneCmd $zone")
        val messages = ByteArray(2)
        // The zone byte is passed through unchanged.
        messages[0] = (zone)
        val deviceBrand = ByteConvertUtil.getDeviceBrand()
        // The second byte depends on the phone's brand string. A case-sensitive match on "samsung"
        // gives 3, and any other brand gives 2.
        if (deviceBrand.contains("samsung")) {
            messages[1] = (3)
        } else {
            messages[1] = 2
        }
        return messages
    }

    fun getSingleSwitchCmd(switchType: Int, isOpen: Boolean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getSingleSwitchCmd switchType $switchType isOpen $isOpen")
        val messages = ByteArray(2)
        // Switch type, then 1 or 0 for the state.
        messages[0] = (ByteConvertUtil.Int2Byte(switchType))
        messages[1] = (if (isOpen) 1.toByte() else 0.toByte())
        return messages
    }

    fun getTakePhotoCmd(funcType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getTakePhotoCmd switchType $funcType")
        val dataBuffer = ByteArray(1)
        // One byte holding funcType.
        dataBuffer[0] = ByteConvertUtil.Int2Byte(funcType)
        return dataBuffer
    }

    /**
     * 拍照
     */
    fun getTakePhotoCmdJL(funcType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getTakePhotoCmdJL $funcType")
        val dataBuffer = ByteArray(1)
        // Same single byte as getTakePhotoCmd.
        dataBuffer[0] = ByteConvertUtil.Int2Byte(funcType)
        return dataBuffer
    }

    fun getPhoneStateCmdJL(funcType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getPhoneStateCmdJL $funcType")

        val dataBuffer = ByteArray(1)
        // One byte holding the phone state passed as funcType.
        dataBuffer[0] = ByteConvertUtil.Int2Byte(funcType)
        return dataBuffer
    }

    fun getControlSportCmdJL(sportType: Byte, sportStatus: Byte): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlSportCmdJL $sportType $sportStatus")
        val message = ByteArray(2)
        // Both bytes are passed through unchanged.
        message[0] = sportType
        message[1] = sportStatus
        return message
    }

    fun getControlHealthDataCmdJL(healthType: Byte, testStatus: Byte): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlHealthDataCmdJL $healthType $testStatus")
        // The middle byte is always 5, whatever the arguments.
        val testState = 5
        val message = ByteArray(3)
        message[0] = healthType
        message[1] = testState.toByte()
        message[2] = testStatus
        return message
    }

    fun getControlMuslimCountStartWithInitValueCmd(number: Int, initValue: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlMuslimCountStartWithInitValueCmd $number")
        val message = ByteArray(4)
        // Both values are written low byte first and cut to 16 bits. 300 becomes 0x2C, 0x01, and
        // anything above 65535 loses its upper bits. Only number is logged.
        message[0] = (number and 0xFF).toByte()
        message[1] = ((number shr 8) and 0xFF).toByte()
        message[2] = (initValue and 0xFF).toByte()
        message[3] = ((initValue shr 8) and 0xFF).toByte()
        return message
    }

    fun getControlMuslimCountStartCmdJL(number: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlMuslimCountStartCmdJL $number")
        val message = ByteArray(2)
        // Same low-byte-first two-byte encoding as the init-value variant, without the second
        // value.
        message[0] = (number and 0xFF).toByte()
        message[1] = ((number shr 8) and 0xFF).toByte()
        return message
    }

    fun getControlCoupleInteractionStartCmdJL(number: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlCoupleInteractionStartCmdJL $number")
        val message = ByteArray(1)
        // Only the low eight bits are kept, so 256 is sent as 0.
        message[0] = (number and 0xFF).toByte()
        return message
    }
    fun getControlDeviceCmd(controlType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlDeviceCmd controlType $controlType")
        val dataBuffer = ByteArray(1)
        // One byte holding controlType.
        dataBuffer[0] = ByteConvertUtil.Int2Byte(controlType)
        return dataBuffer
    }

    fun getControlSportCmd(controlType: Int, sportType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlSportCmd controlType $controlType sportType $sportType")
        val dataBuffer = ByteArray(2)
        // Control type first, sport type second.
        dataBuffer[0] = ByteConvertUtil.Int2Byte(controlType)
        dataBuffer[1] = ByteConvertUtil.Int2Byte(sportType)
        return dataBuffer
    }

    /**
     * This builder writes no log line. The frame is 14 bytes for a running session and 21 once
     * isFinish is set, and the extra 7 bytes carry the step index, the start time and the map
     * flag.
     */
    fun getSportDataCmd(sportData: ExchangeSportDataBean): ByteArray {
        var mData: ByteArray = ByteArray(if (sportData.isFinish) {
            7 + 7 + 7
        } else {
            7 + 7
        })
        // Byte 0 is the finish flag, followed by two bytes each for time, steps and distance.
        mData[0] = (if (sportData.isFinish) 1.toByte() else 0.toByte())
        val time = ByteConvertUtil.IntToBin(sportData.timeLen, 2)
        mData[1] = time!![0]
        mData[2] = time[1]
        val step = ByteConvertUtil.IntToBin(sportData.step, 2)
        mData[3] = step!![0]
        mData[4] = step[1]
        val distance = ByteConvertUtil.IntToBin(sportData.distance, 2)
        mData[5] = distance!![0]
        mData[6] = distance[1]

        // Calories take three bytes. cal is truncated toward zero by toInt before encoding.
        val calorie = ByteConvertUtil.IntToBin(sportData.cal.toInt(), 3)
        mData[7] = calorie!![0]
        mData[8] = calorie[1]
        mData[9] = calorie[2]
        // Both pace values are truncated by toInt and sent as two bytes each.
        val paceKm = ByteConvertUtil.IntToBin(sportData.paceKm.toInt(), 2)
        mData[10] = paceKm!![0]
        mData[11] = paceKm[1]
        val paceImp = ByteConvertUtil.IntToBin(sportData.paceImp.toInt(), 2)
        mData[12] = paceImp!![0]
        mData[13] = paceImp[1]
        // The final seven bytes are written only when the frame was allocated at 21 bytes. Writing
        // them into the 14-byte frame would throw.
        if (sportData.isFinish) {
            val index = ByteConvertUtil.IntToBin(sportData.stepSeq, 2)
            mData[14] = index!![0]
            mData[15] = index[1]

            // Four bytes from longToBytes are written in reverse, index 3 first. getMsgPushCmd
            // copies indices 0 to 3 in forward order.
            val byIndex = ByteConvertUtil.longToBytes(sportData.startTime)
            mData[16] = byIndex[3]
            mData[17] = byIndex[2]
            mData[18] = byIndex[1]
            mData[19] = byIndex[0]
            mData[20] = (if (sportData.isHasMap) 1.toByte() else 0.toByte())
        }
        return mData
    }

    /**
     * 设置单位
     */
    fun getUnitCmd(unitBean: UnitBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getUnitCmd $unitBean")
        // Four one-byte settings: language, measure unit, temperature unit, time format.
        val messages = ByteArray(4)
        messages[0] = ByteConvertUtil.Int2Byte(unitBean.lang)
        messages[1] = ByteConvertUtil.Int2Byte(unitBean.measureUnit)
        messages[2] = ByteConvertUtil.Int2Byte(unitBean.tempUnit)
        messages[3] = ByteConvertUtil.Int2Byte(unitBean.timeFont)
        return messages
    }

    fun getLanguageCmd(language: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getLanguageCmd $language")
        // Three bytes, but only the first is set. The remaining two stay zero.
        val messages = ByteArray(3)
        messages[0] = ByteConvertUtil.Int2Byte(language)
        return messages
    }

    fun getTimeFontCmd(type: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getTimeFontCmd $type")
        // One byte holding the time format type.
        val messages = ByteArray(1)
        messages[0] = ByteConvertUtil.Int2Byte(type)
        return messages
    }

    fun getTempUnitCmd(type: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getTempUnitCmd $type")
        // A fixed prefix of 2, 0x1D and 0, followed by the unit type. getMeasureUnitCmd and
        // getStepTargetCmd use the same prefix shape with a different middle byte.
        val messages = ByteArray(4)
        messages[0] = (2.toByte())
        messages[1] = (0x1d.toByte())
        messages[2] = (0)
        messages[3] = ByteConvertUtil.Int2Byte(type)
        return messages
    }

    fun getMeasureUnitCmd(type: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMeasureUnitCmd $type")
        // Same three-byte prefix shape as getTempUnitCmd, with 0x11 in the middle.
        val messages = ByteArray(4)
        messages[0] = (2.toByte())
        messages[1] = (0x11.toByte())
        messages[2] = (0)
        messages[3] = ByteConvertUtil.Int2Byte(type)
        return messages
    }

    fun getStepTargetCmd(step: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getStepTargetCmd $step")
        // Prefix 2, 0x07, 0, then four bytes of the step target in the order IntToBin returns
        // them.
        val messages = ByteArray(7)
        messages[0] = (2.toByte())
        messages[1] = (0x07.toByte())
        messages[2] = (0)
        val T = ByteConvertUtil.IntToBin(step, 4)
        messages[3] = T!![0]
        messages[4] = T[1]
        messages[5] = T[2]
        messages[6] = T[3]
        return messages
    }

    fun getMsgPushCmd(msgPushBean: MsgPushBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMsgPushCmd $msgPushBean")
        // Both strings are measured in UTF-8 bytes before the frame is sized.
        val content = ByteConvertUtil.getBytesUtf8(msgPushBean.content)
        val title = ByteConvertUtil.getBytesUtf8(msgPushBean.title)
        XLogUtils.saveDeviceLog(TAG, "getMsgPushCmd title len ${title.size} content len ${content.size}")
        // Fixed overhead is 10 bytes: 4 time, 1 type, 2 fixed, 1 title length, 1 fixed, 1 content
        // length.
        val message = ByteArray(10 + content.size + title.size)
        // Milliseconds are divided by 1000, so the timestamp is in whole seconds. The first four
        // returned bytes are copied in forward order.
        val byTimes = ByteConvertUtil.longToBytes(msgPushBean.timeMill / 1000)
        message[0] = byTimes[0]
        message[1] = byTimes[1]
        message[2] = byTimes[2]
        message[3] = byTimes[3]
        message[4] = ByteConvertUtil.Int2Byte(msgPushBean.msgType)
        // Bytes 5 and 6 are fixed at 2 and 0, and the byte after the title is fixed at 2 again.
        message[5] = ByteConvertUtil.Int2Byte(2)
        message[6] = (0)
        message[7] = (ByteConvertUtil.Int2Byte(title.size))
        System.arraycopy(title, 0, message, 8, title.size)
        message[8 + title.size] = (2.toByte())
        // The content length sits right after that fixed byte, so the content starts at 8 +
        // title.size + 2.
        message[8 + title.size + 1] = (ByteConvertUtil.Int2Byte(content.size))
        System.arraycopy(content, 0, message, 8 + title.size + 2, content.size)
        return message
    }

    fun getMusicPushCmdJL(musicPushBean: MusicPushBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMusicPushCmdJL $musicPushBean")
        val content = ByteConvertUtil.getBytesUtf8(musicPushBean.content)
        // Entity and attr bytes, then the raw UTF-8 content with no length field.
        val message = ByteArray(2 + content.size)
        message[0] = (musicPushBean.entity.toByte())
        message[1] = (musicPushBean.attr.toByte())
        System.arraycopy(content, 0, message, 2, content.size)
        return message
    }

    fun getMsgPushCmdJL(msgPushBean: MsgPushBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMsgPushCmdJL $msgPushBean")
        val appId = ByteConvertUtil.getBytesUtf8(msgPushBean.appId)
        val content = ByteConvertUtil.getBytesUtf8(msgPushBean.content)
        val title = ByteConvertUtil.getBytesUtf8(msgPushBean.title)
        XLogUtils.saveDeviceLog(TAG, "getMsgPushCmd title len ${title.size} content len ${content.size}")
        // Fixed slots: 7 header bytes, then app id and title in 32-byte slots at 7 and 39. Content
        // starts at 71 and is copied uncapped. Since 40 + 16 + 16 = 72, the frame holds
        // content.size + 72 bytes.
        val message = ByteArray(40 + 16 + 16 + content.size)
        message[0] = (127.toByte())
        message[1] = (2026.toByte())
        message[2] = (1.toByte())
        message[3] = (1.toByte())
        message[4] = (1.toByte())
        message[5] = (1.toByte())
        message[6] = (1.toByte())
        // The app id is cut to 32 bytes. Shorter ids leave zero padding before the title slot.
        System.arraycopy(appId, 0, message, 7, if (appId.size > 32) 32 else appId.size)
        // title field spans 32 bytes before the content at offset 71
        System.arraycopy(title, 0, message, 39, if (title.size > 32) 32 else title.size)
        System.arraycopy(content, 0, message, 71, content.size)
        return message
    }

    fun getControlRemindCallCmdJL(callRemindBean: CallRemindBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlRemindCallCmdJL $callRemindBean")
        // The package string is fixed and placed in the first 32-byte slot after the seven header
        // bytes.
        val phonePkg = ByteConvertUtil.getBytesUtf8("com.android.mobilephone")
        // When the caller's name is null or empty, the number is used as the name, so the name
        // slot and the trailing name field are never blank when a number exists.
        val phoneNameMessage = if (!callRemindBean.phoneName.isNullOrEmpty()) {
            ByteConvertUtil.getBytesUtf8(callRemindBean.phoneName)
        } else {
            ByteConvertUtil.getBytesUtf8(callRemindBean.phoneNum)
        }
        val phoneNumMessage = ByteConvertUtil.getBytesUtf8(callRemindBean.phoneNum)
        // Three 32-byte slots follow the 7-byte header, for 103 bytes in total, and the full
        // uncapped name is appended after them.
        val message = ByteArray(96 + 7 + phoneNameMessage.size)
        message[0] = (1.toByte())
        message[1] = (2026.toByte())
        message[2] = (1.toByte())
        message[3] = (1.toByte())
        message[4] = (1.toByte())
        message[5] = (1.toByte())
        message[6] = (1.toByte())
        System.arraycopy(phonePkg, 0, message, 7, if (phonePkg.size > 32) 32 else phonePkg.size)
        System.arraycopy(phoneNameMessage, 0, message, 39, if (phoneNameMessage.size > 32) 32 else phoneNameMessage.size) //7+32 包名
        System.arraycopy(phoneNumMessage, 0, message, 71, if (phoneNumMessage.size > 32) 32 else phoneNumMessage.size) //7+32+32 来电号码
        System.arraycopy(phoneNameMessage, 0, message, 103, phoneNameMessage.size) //来电名称
        return message
    }

    fun getControlRemindCallCmd(callRemindBean: CallRemindBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getControlRemindCallCmd $callRemindBean")
        val phoneNum = ByteConvertUtil.getBytesUtf8(callRemindBean.phoneNum)
        val phoneName = ByteConvertUtil.getBytesUtf8(callRemindBean.phoneName)
        // Layout: remind type, four seconds-based time bytes, number length, number, then the name
        // with no length field, so the name runs to the end.
        val message = ByteArray(6 + phoneNum.size + phoneName.size)
        message[0] = (ByteConvertUtil.Int2Byte(callRemindBean.remindType))
        // Milliseconds are divided by 1000, then the first four returned bytes are copied in
        // order, as in getMsgPushCmd.
        val byTimes = ByteConvertUtil.longToBytes(callRemindBean.timeMill / 1000)
        message[1] = byTimes[0]
        message[2] = byTimes[1]
        message[3] = byTimes[2]
        message[4] = byTimes[3]
        message[5] = (ByteConvertUtil.Int2Byte(phoneNum.size))
        System.arraycopy(phoneNum, 0, message, 6, phoneNum.size)
        System.arraycopy(phoneName, 0, message, 6 + phoneNum.size, phoneName.size)
        return message
    }


    fun getPowerOffCmdJL(type: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "获取关机")

        // One byte holding the power-off type.
        return byteArrayOf(ByteConvertUtil.Int2Byte(type))
    }

    fun getFindDevCmdJL(): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "获取查找设备")
        // Single byte 0x01, with no parameters.
        return byteArrayOf(0x01.toByte())
    }

    fun getExerciseMoreCmd(type: Int): ByteArray {
        XLogUtils.saveDeviceLog("CmdHelper", "进入多运动 $type")
        val message = ByteArray(1)
        // One byte holding the sport type.
        message[0] = (ByteConvertUtil.Int2Byte(type))
        return message
    }


    /**
     * app前后台切换命令
     */
    fun appFrontAndBackSwitchCmd(status: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "app前后台切换命令")
        // One status byte. The extra toByte leaves the Int2Byte result unchanged.
        return byteArrayOf(ByteConvertUtil.Int2Byte(status).toByte())
    }

    /**
     * 设备赞念开关切换命令
     */
    fun deviceRememberSwitchCmd(status: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "设备赞念开关切换命令")
        // One status byte.
        return byteArrayOf(ByteConvertUtil.Int2Byte(status).toByte())
    }

    /**
     * 设备赞念清零方式设置
     */
    fun deviceMuslimCountResetModeCmd(mode: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "设备赞念清零方式设置")
        // One byte holding the reset mode.
        return byteArrayOf(ByteConvertUtil.Int2Byte(mode).toByte())
    }

    /**
     * 心率提醒设置命令
     * status:是否开启
     * value:上限值
     * underValue:下限值
     */
    fun deviceSetHrAlertCmd(status: Int, value: Int, underValue: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "心率提醒设置命令")
        // Three bytes in order: status, upper limit, lower limit. Each is narrowed by Int2Byte.
        return byteArrayOf(
            ByteConvertUtil.Int2Byte(status).toByte(),
            ByteConvertUtil.Int2Byte(value).toByte(),
            ByteConvertUtil.Int2Byte(underValue).toByte()
        )
    }

    /**
     * 血氧提醒设置命令
     * status:是否开启
     */
    fun deviceSetBoAlertCmd(status: Int, value: Int): ByteArray {
        XLogUtils.saveAPPLog("CmdHelper", "心率提醒设置命令")
        // Two bytes: status, then the threshold value.
        return byteArrayOf(
            ByteConvertUtil.Int2Byte(status).toByte(),
            ByteConvertUtil.Int2Byte(value).toByte()
        )
    }


    /**
     * 定时血压
     */
    fun getTimedBloodPressureCmdJL(drinkReminderBean: DrinkReminderBean): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getTimedBloodPressureCmdJL $drinkReminderBean")
        val message = ByteArray(6)
        // Same six-byte timed frame as getTimedBloodOxygenWCmdJL.
        message[0] = (if (drinkReminderBean.isOpen) 1.toByte() else 0.toByte())
        message[1] = ByteConvertUtil.Int2Byte(drinkReminderBean.startHour)
        message[2] = ByteConvertUtil.Int2Byte(drinkReminderBean.startMin)
        message[3] = ByteConvertUtil.Int2Byte(drinkReminderBean.endHour)
        message[4] = ByteConvertUtil.Int2Byte(drinkReminderBean.endMin)
        message[5] = ByteConvertUtil.Int2Byte(drinkReminderBean.remindDuration)
        return message
    }

    fun getMuslimTimeDisplayModeCmdJL(mode: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getMuslimTimeDisplayModeCmdJL $mode")
        val message = ByteArray(1)
        // One byte, keeping only the low eight bits of mode.
        message[0] = mode.toByte()
        return message
    }

    /**
     * 传感器数据输出控制命令
     * @param outputType 输出类型
     * @param sensorType 传感器类型
     */
    fun getSensorRawControlCmdJL(outputType: Int, sensorType: Int): ByteArray {
        XLogUtils.saveDeviceLog(TAG, "getSensorRawControlCmdJL outputType=$outputType sensorType=$sensorType")
        // Output type first, sensor type second. Each keeps only its low eight bits.
        val message = ByteArray(2)
        message[0] = outputType.toByte()
        message[1] = sensorType.toByte()
        return message
    }
}
