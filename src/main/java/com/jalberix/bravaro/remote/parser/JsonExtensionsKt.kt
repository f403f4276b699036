/*
 * Null-tolerant accessors on a Gson JsonObject, plus helpers that parse an OkHttp response body
 * into a JsonElement. Each accessor returns null when the key is missing or JSON null, and they
 * differ in how they treat a value of the wrong form: optInt and optLong fall back to 0 on a
 * number format error, optString and optInteger return null on any failure, and optJsonObject and
 * optJsonArray return null on a type mismatch.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.ResponseBody

/**
 * Only NumberFormatException maps to 0; other failures, such as an object value, propagate to the
 * caller.
 */
fun JsonObject.optInt(key: String): Int? {
    if(has(key) && !get(key).isJsonNull) try { return get(key).asInt }catch (e: NumberFormatException){
        return 0
    }
    return null
}

fun JsonObject.optLong(key: String): Long? {
    if(has(key) && !get(key).isJsonNull) {
        try {
            return get(key).asLong
        } catch (e: NumberFormatException) {
            return 0
        }
    }
    return null
}

fun JsonObject.optString(key: String): String? {
    if (has(key) && !get(key).isJsonNull) {
        try {
            return get(key).asString
        } catch (e: Exception) {
        }
    }
    return null
}

fun JsonObject.optFlag(key: String): Int? {
    if (has(key) && !get(key).isJsonNull) {
        try {
            val flag = get(key).asInt

            if (flag == 0 || flag == 1) {
                return flag
            }
        } catch (e: NumberFormatException) {
        }
        // values other than 0 or 1 and unparsable values count as 0
        return 0
    }

    return null
}

fun JsonObject.optInteger(key: String): Int? {
    if (has(key) && !get(key).isJsonNull)
        try {
        return get(key).asInt
    } catch (e: Exception) {
    }
    return null
}

fun JsonObject.optJsonObject(key: String): JsonObject? {
    if (has(key) && !get(key).isJsonNull && get(key).isJsonObject) {
        return get(key).asJsonObject
    }
    return null
}

fun JsonObject.optJsonArray(key: String): JsonArray? {
    if (has(key) && !get(key).isJsonNull && get(key).isJsonArray) {
        return get(key).asJsonArray
    }
    return null
}

/**
 * Runs the mapper only for a present, non-null value, so mappers never receive JsonNull; the
 * mapper may itself return null.
 */
fun <T> JsonObject.mapIfPresent(key: String, to: (JsonElement) -> T?): T? {
    return if (has(key) && !get(key).isJsonNull){
                    to(get(key))
    } else null
}

/**
 * OkHttp's string() reads the whole body and closes it, so a body can be parsed only once.
 */
fun parseJson(body: ResponseBody): JsonElement = JsonParser().parse(body.string())
@JvmName("parseBodyJson")
fun ResponseBody.parseJson(): JsonElement = parseJson(this)
