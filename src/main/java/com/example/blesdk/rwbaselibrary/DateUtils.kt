/*
 * Converts between epoch times, zone offsets and date strings in the default time zone. The offset
 * getters read TimeZone.getDefault() at the current instant, so daylight time counts.
 * currentTimeZone instead uses the raw offset and formats it through createGmtOffsetString and
 * appendNumber. Each format or parse helper builds a fresh SimpleDateFormat with an English
 * locale. On an exception it logs through XLogUtils.saveAPPLog and returns null or 0.
 */
package com.example.blesdk.rwbaselibrary

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TimeZone

object DateUtils {

    /**
     * @return 獲取當前時區的時間偏移
     */
    val jLUTCTimeOffset: Long
        get() = TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()

    /**
     * get current timezone offset
     * UTCTime = localTime - utcOffset
     * @return UTC为0时区时间（时间戳），返回当前时区0时区时间戳，单位：毫秒
     */
    val uTCTimeOffset: Long
        get() {
            /** 这里需判断 冬令时 和 夏令时 */
            return TimeZone.getDefault().getOffset(System.currentTimeMillis()).toLong()
        }

    /**
     * get current timezone UTC time
     * @return UTC为0时区时间（时间戳），返回当前时区0时区时间戳，单位：毫秒
     */
    val uTCTime: Long
        get() {
            val currentTime = Calendar.getInstance()
            // Logs whether the zone has daylight rules at all, not whether they are in effect now.
            XLogUtils.log(
                "DateUtils",
                "是否夏令时间：${TimeZone.getDefault().useDaylightTime()}"
            )
            // Adds the zone's offset in effect now, with the daylight hour only while daylight
            // time is in effect. At UTC+8 without daylight time this is now + 28,800,000 ms.
            val utcTime = currentTime.timeInMillis +
                    TimeZone.getDefault().getOffset(currentTime.timeInMillis)
            return utcTime
        }

    /**
     * The raw offset leaves daylight time out, so a UTC-5 zone reads GMT-05:00 even in summer.
     */
    val currentTimeZone: String
        get() = createGmtOffsetString(
            true,
            true, TimeZone.getDefault().rawOffset
        )

    private fun createGmtOffsetString(
        includeGmt: Boolean,
        includeMinuteSeparator: Boolean,
        offsetMillis: Int
    ): String {
        // Integer division drops leftover seconds: 19,800,000 ms gives 330 minutes, which is split
        // below into hours 05 and minutes 30 for GMT+05:30.
        val offsetMinutes = offsetMillis / 60000
        val absMinutes: Int
        val sign: Char
        if (offsetMinutes < 0) {
            sign = '-'
            absMinutes = -offsetMinutes
        } else {
            sign = '+'
            absMinutes = offsetMinutes
        }
        // Nine chars fit the longest result, such as GMT-12:00.
        val builder = StringBuilder(9)
        if (includeGmt) {
            builder.append("GMT")
        }
        builder.append(sign)
        appendNumber(builder, 2, absMinutes / 60)
        if (includeMinuteSeparator) {
            builder.append(':')
        }
        appendNumber(builder, 2, absMinutes % 60)
        return builder.toString()
    }

    private fun appendNumber(builder: StringBuilder, count: Int, value: Int) {
        val string = value.toString()
        // Pads with zeros up to count digits, so 5 becomes 05; a value that already has that many
        // digits gets no padding.
        for (i in 0 until count - string.length) {
            builder.append('0')
        }
        builder.append(string)
    }

    /**
     * 时间戳转换成字符窜
     */
    fun long2YMDHM(date: Long): String? {
        val sdf = SimpleDateFormat(
            "yyyy/MM/dd HH:mm:ss",
            Locale.ENGLISH
        )
        return try {
            // The Long is taken as epoch milliseconds and shown in the default zone.
            sdf.format(date)
        } catch (e: Exception) {
            XLogUtils.saveAPPLog(
                date.toString() + " date translate error " + e.message
            )
            // Null, not an empty string, marks a failure here.
            null
        }
    }

    /**
     * 时间戳转换成字符窜
     */
    fun long2YMD(date: Long): String? {
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.ENGLISH
        )
        return try {
            sdf.format(date)
        } catch (e: Exception) {
            XLogUtils.saveAPPLog(
                date.toString() + " date translate error " + e.message
            )
            null
        }
    }

    /**
     * 时间戳转换成字符窜
     */
    fun long2HH(date: Long): String? {
        val sdf = SimpleDateFormat(
            "HH",
            Locale.ENGLISH
        )
        return try {
            sdf.format(date)
        } catch (e: Exception) {
            XLogUtils.saveAPPLog(
                date.toString() + " date translate error " + e.message
            )
            null
        }
    }

    /**
     * 字符串转换成时间戳
     */
    fun YMD2Long(strTime: String): Long {
        var date: Date?
        var date2: Long = 0
        val sdf = SimpleDateFormat(
            "yyyy-MM-dd",
            Locale.ENGLISH
        )
        try {
            date = sdf.parse(strTime)
            if (date != null) {
                // Gives seconds for local midnight of that date; parse ignores any text after the
                // date, and a failed parse leaves 0.
                date2 = date.time / 1000
            }
        } catch (e: Exception) {
            XLogUtils.saveAPPLog(
                strTime + " date translate error " + e.message
            )
        }
        return date2
    }


    /**
     * Seconds to local midnight of 2000-01-01; at UTC+8 this is 946,684,800 − 28,800 =
     * 946,656,000, and 0 if parsing fails.
     */
    val timestamp: Long
        get() {
            var date: Date?
            var date2: Long = 0
            val sdf = SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.ENGLISH
            )
            try {
                date = sdf.parse("2000-01-01 00:00:00")
                if (date != null) {
                    date2 = date.time / 1000
                }
            } catch (e: Exception) {
                XLogUtils.saveAPPLog(
                    "2000-01-01 00:00:00 date translate error " + e.message
                )
            }
            return date2
        }

    /**
     * Seconds from the epoch to 2000-01-01 00:00 UTC; this equals timestamp only when the default
     * zone is at UTC.
     */
    fun UTC_TO_YEAR2000_S(): Long = 946684800

}
