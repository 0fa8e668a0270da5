/*
 * Turns a 16-bit counter that wraps at 65536 into a running Long total. The first positive raw
 * value is taken as is, and so is any value after more than LAST_VALUE_INVALID ms without a call.
 * Later calls add the masked difference from the previous value.
 */
package com.lanriren.ble.base.util

class CounterUnwrapper {

    private var unwrapped: Long = 0L
    private var prev: Int = 0
    private var firstValid = true
    private var lastUpdateMills: Long = 0

    fun unwrap(raw: Int): Long {
        val currentWriteMills = System.currentTimeMillis()
        //超过1秒没有更新时，要认为计数器已经停止了，重新取第一个有效值
        val lastUpdateTimeSpace = currentWriteMills - lastUpdateMills
        if (lastUpdateTimeSpace > LAST_VALUE_INVALID) {
            firstValid = true
        }
        lastUpdateMills = currentWriteMills
        if (firstValid) {
            // 第一次有效值：raw > 0 时才认为计数器已开始
            if (raw > 0) {
                firstValid = false
            }
            unwrapped = raw.toLong()
            lastUpdateMills = System.currentTimeMillis()
            prev = raw
            return unwrapped
        }

        val cur = raw and 0xFFFF
        var delta = cur - prev

        // Example: prev 65530 and cur 5 give delta -65525. Since 65530 - 32768 > 5, this counts as
        // a forward wrap and adds 11. The else branch mirrors it: prev 5 and cur 65530 subtract
        // 11.
        if (delta < 0) {
            // 差值为负：跨过半个量程视为 16 位回绕，否则当成反向漂移
            if (prev - 32768 > cur) {
                unwrapped += (delta + 65536).toLong()
            } else {
                unwrapped += delta.toLong()
            }

        }else{
            if (cur - 32768 > prev) {
                unwrapped -= (65536 - delta).toLong()

            }else{
                unwrapped += delta.toLong()
            }
        }

        prev = cur
        return unwrapped
    }

    companion object{
        private const val LAST_VALUE_INVALID = 1000
    }
}
