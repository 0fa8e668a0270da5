/*
 * Receives system callbacks when an associated companion device appears or disappears and only
 * logs each event under the bridge's tag, along with service and engine state. It calls
 * NativeLog.init first and ignores the address.
 */
package com.teltatia.teltatia

import android.companion.CompanionDeviceService

/**
 * Sistem, ilişkilendirilmiş cihazın görünüp kaybolduğunu buraya bildirir;
 * olaylar yalnızca günlüğe yazılır.
 */
class CompanionPresenceService : CompanionDeviceService() {

	override fun onDeviceAppeared(address: String) {
		NativeLog.init(applicationContext)
		NativeLog.i(
			CompanionBridge.TAG,
			"presence: appeared, service=${BackgroundSyncService.running} " +
				"engine=${AppEngine.peek() != null}",
		)
	}

	override fun onDeviceDisappeared(address: String) {
		NativeLog.init(applicationContext)
		NativeLog.i(
			CompanionBridge.TAG,
			"presence: disappeared, service=${BackgroundSyncService.running} " +
				"engine=${AppEngine.peek() != null}",
		)
	}
}
