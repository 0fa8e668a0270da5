// Part of the Dart-side stand-in: JSON for the console, read into what Flutter's codec hands the
// plugins (Int when it fits, else Long; Double; String; Boolean; Map; List; null).
package com.teltatia.host

import org.json.JSONArray
import org.json.JSONObject
import org.json.JSONTokener

object Json {
    fun decode(text: String?): Any? =
        if (text.isNullOrBlank()) null else toPlain(JSONTokener(text).nextValue())

    private fun toPlain(v: Any?): Any? = when (v) {
        JSONObject.NULL, null -> null
        is JSONObject -> v.keys().asSequence().associateWith { toPlain(v.get(it)) }
        is JSONArray -> (0 until v.length()).map { toPlain(v.get(it)) }
        is Long -> if (v in Int.MIN_VALUE..Int.MAX_VALUE) v.toInt() else v
        else -> v
    }

    fun encode(v: Any?): String = when (v) {
        null -> "null"
        is String -> JSONObject.quote(v)
        is Number, is Boolean -> v.toString()
        is Map<*, *> -> v.entries.joinToString(",", "{", "}") { "${JSONObject.quote(it.key.toString())}:${encode(it.value)}" }
        is Iterable<*> -> v.joinToString(",", "[", "]") { encode(it) }
        is ByteArray -> v.joinToString(",", "[", "]")
        is IntArray -> v.joinToString(",", "[", "]")
        is LongArray -> v.joinToString(",", "[", "]")
        is DoubleArray -> v.joinToString(",", "[", "]")
        is Array<*> -> encode(v.toList())
        is Reply -> if (v.error != null) "error ${v.error}: ${v.message} ${encode(v.value)}"
            else if (v.notImplemented) "not implemented" else encode(v.value)
        else -> JSONObject.quote(v.toString())
    }
}
