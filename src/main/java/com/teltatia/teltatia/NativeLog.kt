/*
 * Sends every message to logcat and, once init has set the directory, appends it to a file under
 * filesDir/logs that rotates into a single .1 backup. read returns both files, the older first.
 */
package com.teltatia.teltatia

import android.content.Context
import android.util.Log
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Лог параллельно в logcat и в файл (filesDir/logs/native.log с ротацией
 * в .1 после 256 КБ).
 */
object NativeLog {
    private const val FILE = "native.log"
    private const val MAX_BYTES = 256L * 1024
    private var dir: File? = null
    /**
     * SimpleDateFormat is not thread-safe, so it is used only inside the synchronized add.
     */
    private val stamp = SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US)

    @Synchronized
    fun init(context: Context) {
        // Only the first call sets the directory; messages logged before any call reach logcat but
        // not the file.
        if (dir != null) return
        dir = File(context.applicationContext.filesDir, "logs").apply { mkdirs() }
    }

    fun i(tag: String, msg: String) { Log.i(tag, msg); add('I', tag, msg) }
    fun w(tag: String, msg: String) { Log.w(tag, msg); add('W', tag, msg) }
    fun e(tag: String, msg: String) { Log.e(tag, msg); add('E', tag, msg) }
    fun d(tag: String, msg: String) { Log.d(tag, msg); add('D', tag, msg) }

    @Synchronized
    private fun add(level: Char, tag: String, msg: String) {
        val d = dir ?: return
        try {
            val f = File(d, FILE)
            // Rotation is checked before writing, so the file can exceed 256 KiB by the line that
            // crossed the limit; the old backup is deleted, so at most two files exist.
            if (f.length() > MAX_BYTES) {
                val old = File(d, "$FILE.1")
                old.delete()
                f.renameTo(old)
            }
            f.appendText("${stamp.format(Date())} $level $tag: $msg\n")
        } catch (_: Exception) {}  // логгер не должен ронять процесс
    }

    /** Весь лог (старый файл + текущий). */
    @Synchronized
    fun read(): String {
        val d = dir ?: return ""
        return try {
            val old = File(d, "$FILE.1")
            val cur = File(d, FILE)
            (if (old.exists()) old.readText() else "") +
                (if (cur.exists()) cur.readText() else "")
        } catch (e: Exception) { "" }
    }
}
