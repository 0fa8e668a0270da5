package com.teltatia.qring_plugin

import android.app.Application
import android.content.Context
import org.json.JSONArray
import org.json.JSONObject

/** The history summaries that seed the main heart log, kept as JSON in the app's preferences ("main_heart_log"). */
object MainHeartLogSeed {
    const val PREFS = "main_heart_log"
    const val KEY = "seed"

    fun save(app: Application?, summaries: MutableList<MutableMap<String, Any>>) {
        app ?: return
        val json = JSONArray(summaries.map { JSONObject(it as Map<*, *>) }).toString()
        app.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString(KEY, json).apply()
    }
}
