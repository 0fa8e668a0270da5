package com.teltatia.qring_plugin

import java.util.concurrent.atomic.AtomicBoolean

/**
 * 单相仲裁：callback 与 timeout 二选一，首拍胜出。
 */
internal class PhaseDecisionLatch {
    /**
     * Never reset: once fired, every later tryFire on this instance returns false.
     */
    private val fired = AtomicBoolean(false)

    /** @return true 表示本次调用拿到了决策权，应执行 next；否则丢弃。 */
    fun tryFire(): Boolean = fired.compareAndSet(false, true)
}
