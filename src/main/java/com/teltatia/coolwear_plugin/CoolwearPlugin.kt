package com.teltatia.coolwear_plugin

/**
 * File-private; PendingSleepStore declares its own matching tag, so both log under one name.
 */
private const val TAG = "CoolwearPlugin"
