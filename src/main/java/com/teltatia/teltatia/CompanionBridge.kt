/*
 * Dispatches Flutter method-channel calls for companion device status, association, presence
 * observing and disassociation, upper-casing each MAC argument so it compares equal to the
 * upper-cased addresses read from the system. Association is asynchronous: associate stores the
 * channel result in pending, and the system callback either launches the consent dialog on the
 * registered activity or reports creation or failure. onActivityResult, finish or fail then answer
 * pending on the main thread and clear it. The observing flag in shared preferences is written by
 * observe and disassociate and read back by status.
 */
package com.teltatia.teltatia

import android.app.Activity
import android.bluetooth.le.ScanFilter
import android.companion.AssociationInfo
import android.companion.AssociationRequest
import android.companion.BluetoothLeDeviceFilter
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import io.flutter.plugin.common.MethodCall
import io.flutter.plugin.common.MethodChannel

/**
 * Companion Device Manager ile ilişkilendirme, varlık izleme ve ilişki kaldırma
 * işlemlerini Flutter kanalına açar.
 */
object CompanionBridge {

    private const val PREFS = "teltatia_companion"
    private const val KEY_OBSERVING = "observing"

    const val TAG = "UrsCompanion"

    /**
     * Request code that tags the consent dialog, so onActivityResult can pick out its answer.
     */
    private const val REQUEST_ASSOCIATE = 7101

    /** Onay penceresi yalnızca bir etkinlik üzerinde açılabilir. */
    @Volatile
    var activity: Activity? = null

    /**
     * The single in-flight association result. While it is non-null, associate answers BUSY. It is
     * read and cleared only inside posts to the main handler.
     */
    private var pending: MethodChannel.Result? = null
    private val main = Handler(Looper.getMainLooper())

    private fun manager(ctx: Context) =
        ctx.getSystemService(Context.COMPANION_DEVICE_SERVICE) as? CompanionDeviceManager

    private fun supported(ctx: Context) =
        ctx.packageManager.hasSystemFeature(PackageManager.FEATURE_COMPANION_DEVICE_SETUP)

    /** Sistemin neyi hatırladığını — tercihlerden değil, canlı olanından. */
    private fun associatedMacs(cdm: CompanionDeviceManager): List<String> = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
        // Associations without a MAC address are dropped. Upper-casing lets "aa:bb:…" from the
        // system match the upper-cased argument.
        cdm.myAssociations.mapNotNull { it.deviceMacAddress?.toString()?.uppercase() }
    } else {
        @Suppress("DEPRECATION")
        cdm.associations.map { it.uppercase() }
    }

    fun handle(ctx: Context, call: MethodCall, result: MethodChannel.Result) {
        // Null when the call carries no "mac" argument. Each branch decides how to treat that.
        val mac = call.argument<String>("mac")?.uppercase()
        try {
            when (call.method) {
                "status" -> result.success(status(ctx, mac))
                "events" -> result.success(
                    NativeLog.read().lines()
                        .filter { " $TAG: " in it }
                        .takeLast(80),
                )
                "associate" -> associate(ctx, mac, result)
                "startObserving" -> { observe(ctx, mac, true); result.success(null) }
                "stopObserving" -> { observe(ctx, mac, false); result.success(null) }
                "disassociate" -> { disassociate(ctx, mac); result.success(null) }
                else -> result.notImplemented()
            }
        } catch (e: Exception) {
            NativeLog.w(TAG, "${call.method} failed: $e")
            // If associate threw after storing this result, pending is cleared so later requests
            // are not refused as BUSY and the result is not answered twice.
            if (pending === result) pending = null
            result.error("COMPANION_FAILED", "${e.javaClass.simpleName}: ${e.message}", null)
        }
    }

    private fun status(ctx: Context, mac: String?): Map<String, Any> {
        val cdm = manager(ctx)
        val macs = if (cdm != null && supported(ctx)) associatedMacs(cdm) else emptyList()
        return mapOf(
            "supported" to (cdm != null && supported(ctx)),
            "sdk" to Build.VERSION.SDK_INT,
            "canObserve" to (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S),
            "associations" to macs.size,
            "matchesDevice" to (mac != null && macs.contains(mac)),
            "observing" to ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
                .getBoolean(KEY_OBSERVING, false),
        )
    }

    private fun associate(ctx: Context, mac: String?, result: MethodChannel.Result) {
        val cdm = manager(ctx)
        val act = activity
        // All checks run before pending is set, so every early error answers the result directly
        // and leaves pending untouched.
        if (mac.isNullOrEmpty()) {
            result.error("INVALID_ARGS", "mac is empty", null)
            return
        }
        if (cdm == null || !supported(ctx)) {
            result.error("UNSUPPORTED", "companion device is not supported", null)
            return
        }
        if (act == null) {
            result.error("NO_ACTIVITY", "association needs the app window", null)
            return
        }
        if (pending != null) {
            result.error("BUSY", "association already in progress", null)
            return
        }

        // Matches only the exact requested address, and setSingleDevice asks for a single-device
        // flow rather than a list.
        val filter = BluetoothLeDeviceFilter.Builder()
            .setScanFilter(ScanFilter.Builder().setDeviceAddress(mac).build())
            .build()
        val request = AssociationRequest.Builder()
            .addDeviceFilter(filter)
            .setSingleDevice(true)
            .build()

        // Stored before calling cdm.associate so that callbacks fired during or after the call
        // find the result to answer.
        pending = result
        NativeLog.i(TAG, "associate: request sent, sdk=${Build.VERSION.SDK_INT}")

        val callback = object : CompanionDeviceManager.Callback() {
            @Deprecated("API 33 replaced it with onAssociationPending")
            override fun onDeviceFound(chooserLauncher: IntentSender) {
                // The older and newer callbacks both route to the same consent dialog, so either
                // SDK path ends in onActivityResult.
                launchDialog(act, chooserLauncher)
            }

            override fun onAssociationPending(intentSender: IntentSender) {
                launchDialog(act, intentSender)
            }

            override fun onAssociationCreated(associationInfo: AssociationInfo) {
                NativeLog.i(TAG, "associate: association created without a dialog")
                // The system may create the association without a dialog. In that case success is
                // reported here and no activity result follows.
                finish(mapOf("result" to "ok"))
            }

            override fun onFailure(error: CharSequence?) {
                NativeLog.w(TAG, "associate: failure: $error")
                fail("ASSOCIATE_FAILED", error?.toString() ?: "unknown")
            }
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+ takes an executor. Older levels deliver callbacks on the main handler.
            cdm.associate(request, ctx.mainExecutor, callback)
        } else {
            @Suppress("DEPRECATION")
            cdm.associate(request, callback, main)
        }
    }

    private fun launchDialog(host: Activity, sender: IntentSender) {
        NativeLog.i(TAG, "associate: system consent dialog requested")
        try {
            @Suppress("DEPRECATION")
            host.startIntentSenderForResult(sender, REQUEST_ASSOCIATE, null, 0, 0, 0)
        } catch (e: Exception) {
            NativeLog.w(TAG, "associate: dialog launch failed: $e")
            fail("DIALOG_FAILED", e.message ?: "unknown")
        }
    }

    /** Onay penceresinin sonucu. */
    fun onActivityResult(requestCode: Int, resultCode: Int) {
        // Results for other request codes are ignored and leave pending untouched.
        if (requestCode != REQUEST_ASSOCIATE) return
        // Any result code other than RESULT_OK is reported as a normal "cancelled" answer, not as
        // an error.
        if (resultCode == Activity.RESULT_OK) {
            NativeLog.i(TAG, "associate: user agreed")
            finish(mapOf("result" to "ok"))
        } else {
            NativeLog.i(TAG, "associate: dialog closed without consent")
            finish(mapOf("result" to "cancelled"))
        }
    }

    private fun finish(answer: Map<String, Any>) {
        // Posting keeps pending on the main thread. If pending was already answered and cleared,
        // the post does nothing, so a second completion is dropped.
        main.post {
            pending?.success(answer)
            pending = null
        }
    }

    private fun fail(code: String, message: String) {
        main.post {
            pending?.error(code, message, null)
            pending = null
        }
    }

    private fun observe(ctx: Context, mac: String?, start: Boolean) {
        // These exceptions propagate to handle, which turns them into a COMPANION_FAILED error.
        val cdm = manager(ctx) ?: throw IllegalStateException("no companion manager")
        if (mac.isNullOrEmpty()) throw IllegalArgumentException("mac is empty")
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            throw UnsupportedOperationException("presence observing needs Android 12+")
        }
        @Suppress("DEPRECATION")
        if (start) cdm.startObservingDevicePresence(mac) else cdm.stopObservingDevicePresence(mac)

        // A single flag for the whole app rather than per MAC, so the last start or stop call
        // wins.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_OBSERVING, start)
            .apply()
        NativeLog.i(TAG, if (start) "observing started" else "observing stopped")
    }

    private fun disassociate(ctx: Context, mac: String?) {
        val cdm = manager(ctx) ?: throw IllegalStateException("no companion manager")
        if (mac.isNullOrEmpty()) throw IllegalArgumentException("mac is empty")

        // İzleme durdurulamasa da ilişki yine kaldırılır.
        runCatching { if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) observe(ctx, mac, false) }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // API 33+ yalnızca kimlikle kaldırıyor.
            cdm.myAssociations
                .filter { it.deviceMacAddress?.toString()?.uppercase() == mac }
                .forEach { cdm.disassociate(it.id) }
        } else {
            @Suppress("DEPRECATION")
            cdm.disassociate(mac)
        }

        // Cleared even when stopping observation failed above, so status reports false after any
        // disassociate call that gets this far.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit()
            .putBoolean(KEY_OBSERVING, false)
            .apply()
        NativeLog.i(TAG, "disassociated")
    }
}
