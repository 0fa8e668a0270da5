/*
 * Keeps sleep sessions Flutter has not acknowledged as one JSON array string in the
 * coolwear_plugin SharedPreferences file. add replaces any entry with the same id, appends the new
 * one at the end, and trims from the front beyond MAX_NIGHTS. remove drops an id, and list returns
 * every entry shaped like a live sleep event. Every read-modify-write runs under one lock, and
 * exceptions are logged rather than thrown to the caller.
 */
package com.teltatia.coolwear_plugin

import android.content.Context
import android.util.Log
import org.json.JSONArray
import org.json.JSONObject

/**
 * 睡眠「补传队列」：存在 SharedPreferences 里，只管记名单。
 *
 * 记账方式是「追加 + 按 id 去重」，不是单槽位覆盖，最多保留 [MAX_NIGHTS] 夜，
 * 超出时丢最老的。
 */
internal object PendingSleepStore {
    private const val PREFS = "coolwear_plugin"
    private const val KEY = "pending_sleep"
    private const val TAG = "CoolwearPlugin"
    private const val MAX_NIGHTS = 30   // 队列上限，兜底别无限涨

    private val lock = Any()

    /** 把这一夜追加记入补传队列（同 id 覆盖）。 */
    fun add(context: Context?, values: Map<String, Any>) {
        if (context == null) { Log.w(TAG, "pending sleep: no context, night not kept"); return }
        // Values without a numeric id are ignored. The plugin passes the session's end time in ms
        // here.
        val id = (values["id"] as? Number)?.toLong() ?: return
        synchronized(lock) {
            try {
                val prev = read(context)
                val next = JSONArray()
                // 保留非本夜的旧条目，去掉可能存在的同 id
                for (i in 0 until prev.length()) {
                    val o = prev.optJSONObject(i) ?: continue
                    // The match is dropped and the new entry appended, so re-sending a night moves
                    // it to the newest end.
                    if (o.optLong("id") != id) next.put(o)
                }
                next.put(toJson(values))
                // 超过上限就丢最老的
                while (next.length() > MAX_NIGHTS) next.remove(0)
                write(context, next)
                Log.d(TAG, "pending sleep: ${next.length()} nights kept")
            } catch (e: Exception) {
                Log.w(TAG, "pending sleep: add failed: ${e.javaClass.simpleName}")
            }
        }
    }

    /** 取一份待补传副本。不移除；需要时逐条 remove。 */
    fun list(context: Context): List<Map<String, Any>> = synchronized(lock) {
        try {
            val arr = read(context)
            (0 until arr.length()).mapNotNull { i ->
                val o = arr.optJSONObject(i) ?: return@mapNotNull null
                // timestamp comes from the stored endTime, read as 0 if that key is missing.
                mapOf("type" to "sleep", "values" to fromJson(o), "timestamp" to o.optLong("endTime"))
            }
        } catch (e: Exception) {
            Log.w(TAG, "pending sleep: read failed: ${e.javaClass.simpleName}")
            emptyList()
        }
    }

    /** 从队列摘掉这一夜。 */
    fun remove(context: Context, id: Long) {
        synchronized(lock) {
            try {
                val prev = read(context)
                val next = JSONArray()
                for (i in 0 until prev.length()) {
                    val o = prev.optJSONObject(i) ?: continue
                    if (o.optLong("id") != id) next.put(o)
                }
                write(context, next)
            } catch (e: Exception) {
                Log.w(TAG, "pending sleep: remove failed: ${e.javaClass.simpleName}")
            }
        }
    }

    private fun read(ctx: Context): JSONArray {
        val raw = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString(KEY, null)
        // Malformed stored text makes JSONArray throw; every caller catches and logs it.
        return if (raw.isNullOrEmpty()) JSONArray() else JSONArray(raw)
    }

    private fun write(ctx: Context, arr: JSONArray) {
        // apply() writes to disk asynchronously but updates the in-memory preferences at once, so
        // the next read under the lock sees the new array.
        ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
            .edit().putString(KEY, arr.toString()).apply()
    }

    // ── JSON ↔ Map<String,Any>（"stages" 单独按 type/time 列表处理）──

    private fun toJson(values: Map<String, Any>): JSONObject {
        val o = JSONObject()
        for ((k, v) in values) {
            // Stage items that aren't maps are dropped, and only their type and time keys are
            // kept.
            if (k == "stages") {
                val arr = JSONArray()
                (v as? List<*>)?.forEach { item ->
                    (item as? Map<*, *>)?.let { seg ->
                        arr.put(
                            JSONObject()
                                .put("type", seg["type"])
                                .put("time", seg["time"])
                        )
                    }
                }
                o.put(k, arr)
            } else {
                o.put(k, v)
            }
        }
        return o
    }

    private fun fromJson(o: JSONObject): Map<String, Any?> {
        val m = HashMap<String, Any?>()
        val it = o.keys()
        while (it.hasNext()) {
            val k = it.next()
            if (k == "stages") {
                val arr = o.optJSONArray(k) ?: JSONArray()
                m[k] = (0 until arr.length()).mapNotNull { i ->
                    val so = arr.optJSONObject(i) ?: return@mapNotNull null
                    // Stage values are read back as Int type and Long time to match the live
                    // event; a missing key becomes 0.
                    mapOf<String, Any>("type" to so.optInt("type"), "time" to so.optLong("time"))
                }
            } else {
                m[k] = o.opt(k)
            }
        }
        return m
    }
}
