package com.teltatia.qring_plugin

/** 一条健康缓冲项：类型、数值与时间戳（毫秒）。 */
internal data class HealthBufferEntry(
    val type: String,
    val values: Map<String, Any?>,
    val timestampMs: Long,
)
