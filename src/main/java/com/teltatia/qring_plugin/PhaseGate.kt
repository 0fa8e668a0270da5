/*
 * Gives a sync phase exactly one way forward. Whichever comes first, finish() with its callback or
 * the posted timeout, runs next, and the shared PhaseDecisionLatch drops the other. The timeout is
 * armed at construction, and ping() re-arms it with the same effective length.
 */
package com.teltatia.qring_plugin

import android.os.Handler
import android.util.Log

/**
 * 单相闸门：callback 与 timeout 二选一触发 next（首拍胜出，第二拍丢弃）。
 * 用户回调与编排共享 [decision]，杜绝 callback 与 timeout 双推进。
 */
internal class PhaseGate(
    private val phase: String,
    private val handler: Handler,
    timeoutMs: Long,
    deadlineMs: Long,
    private val onTimeoutNext: () -> Unit,
) {
    // 实际等待时长由 effectivePhaseTimeoutMs 结合截止时间算出
    private val effectiveTimeoutMs: Long =
        effectivePhaseTimeoutMs(timeoutMs, deadlineMs, System.currentTimeMillis())
    private val decision = PhaseDecisionLatch()
    private val timeout = Runnable {
        // 日志里记的是实际等待时长
        fire(null, "no_response_in_${effectiveTimeoutMs}ms")
    }

    init {
        handler.postDelayed(timeout, effectiveTimeoutMs)
    }

    fun finish(next: () -> Unit) {
        handler.removeCallbacks(timeout)
        fire(next, "callback")
    }

    /** Activity on the phase: its timeout starts over. */
    fun ping() {
        handler.removeCallbacks(timeout)
        handler.postDelayed(timeout, effectiveTimeoutMs)
    }

    /**
     * The winner's step is posted to handler rather than run inline. A timeout that still fires
     * after the decision only reaches tryFire and returns.
     */
    private fun fire(next: (() -> Unit)?, reason: String) {
        if (!decision.tryFire()) return
        if (next == null) {
            Log.w("QRingPlugin", "[QR-sync] error=timeout phase=$phase reason=$reason -> continue")
            handler.post { onTimeoutNext() }
        } else {
            Log.d("QRingPlugin", "[QR-sync] phase=$phase finish (callback)")
            handler.post { next() }
        }
    }
}
