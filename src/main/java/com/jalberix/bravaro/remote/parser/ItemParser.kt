/*
 * Turns the server's item JSON into an Item and its nested models. parseItem reads each short key
 * through mapIfPresent, so an absent or JSON-null key leaves its field null. It hands nested
 * objects to the helper parsers here, most of which are thin Gson calls with a TypeToken for the
 * target collection type. The hand-written helpers, parseNamedValues and parseParameters, walk
 * each entry and drop malformed ones instead of failing the whole item, while parsePosition
 * chooses between two position sources.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.remote.commands.Command
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.MessageModel
import com.jalberix.bravaro.remote.model.MobileAppModel
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.ProfileField
import com.jalberix.bravaro.remote.model.Property
import com.jalberix.bravaro.remote.model.Sensor
import com.jalberix.bravaro.remote.model.VideoParams

fun parseCommands(gson: Gson, json: JsonElement?) : List<Command>? {
    return gson.fromJson(json, object : TypeToken<List<Command>>(){}.type)
}

fun parseNamedValues(gson: Gson, jo: JsonObject): Map<Long, Pair<String, String>>? {
    val propertiesType = object: TypeToken<Map<String, JsonObject>>() {}.type
    val jsonMap = gson.fromJson<Map<String, JsonObject>>(jo, propertiesType)

    // The result is keyed by each entry's inner "id", not by the outer key; the LinkedHashMap
    // keeps the source order, and a repeated id overwrites the earlier pair.
    return LinkedHashMap<Long, Pair<String, String>>().also {
        jsonMap.forEach { (key, value) ->
            try {
                if (value.isJsonObject){
                    // Entries lacking any of "n", "v" or "id" are skipped silently, while ones
                    // that fail conversion, such as a non-numeric id, are logged and skipped.
                    if (value.asJsonObject.has("n") && value.asJsonObject.has("v")
                            && value.asJsonObject.has("id")) {
                        it.put(value.asJsonObject.get("id").asLong,
                                Pair(value.asJsonObject.get("n").asString,
                                        value.asJsonObject.get("v").asString))
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }
}


private fun parseUnitIdList(gson: Gson, json: JsonElement) : List<Long> {
    return gson.fromJson(json, object : TypeToken<List<Long>>(){}.type)
}

/**
 * An explicit id argument takes priority over the "id" key; hostUrl defaults to empty, which
 * leaves iconUrl unset.
 */
fun parseItem(gson: Gson, jo: JsonObject, hostUrl: String = "", id:Long? = null): Item {
    return Item().apply {
        this.id = id ?: jo.mapIfPresent("id") { it.asLong }
        resourceId = jo.mapIfPresent("bact") { it.asLong }
        cls = jo.mapIfPresent("cls") { it.asInt }

        uid = jo.mapIfPresent("uid") { it.asString }

        // Only &lt; and &gt; are unescaped, so "A&lt;1&gt;" becomes "A<1>" and any other entity
        // stays as written.
        name = jo.mapIfPresent("nm"){ nm ->
            nm.asString.replace("&lt;", "<", false)
                        .replace("&gt;", ">", false)
        }

        hardware = jo.mapIfPresent("hw") {it.asLong }

        firstPhoneNumber = jo.mapIfPresent("ph") {it.asString }

        secondPhoneNumber = jo.mapIfPresent("ph2") {it.asString }

        // The "uri" value is appended to hostUrl as is, so host "H" and uri "/i.png" give
        // "H/i.png".
        if (hostUrl.isNotEmpty()) {
            iconUrl = jo.mapIfPresent("uri") { hostUrl + it.asString }
        }

        changeIconCounter = jo.mapIfPresent("ugi") {it.asInt }

        userAccessLevel = jo.mapIfPresent("uacl") {it.asLong }

        measureSystem = jo.mapIfPresent("mu") {it.asInt }

        // The position is derived from both "pos" and "prms" rather than from one key, so it is
        // not read through mapIfPresent.
        position = parsePosition(gson, jo)

        property = jo.mapIfPresent("prp") { gson.toProperty(it.asJsonObject) }

        videoParams = jo.mapIfPresent("vp") { parseVideoParams(gson, it.asJsonObject) }

        unitIds = jo.mapIfPresent("u") { parseUnitIdList(gson, it) }

        mileageCounter = jo.mapIfPresent("cnm") {it.asLong }

        engineHoursCounter = jo.mapIfPresent("cneh") {it.asLong }

        gprsCounter = jo.mapIfPresent("cnkb") {it.asLong }

        sensors = jo.mapIfPresent("sens") {  parseSensors(gson, it.asJsonObject) }

        customFields = jo.mapIfPresent("flds") { parseNamedValues(gson, it.asJsonObject) }

        adminFields = jo.mapIfPresent("aflds") { parseNamedValues(gson, it.asJsonObject) }

        parameters = jo.mapIfPresent("prms") { parseParameters(gson, it.asJsonObject) }

        commands = jo.mapIfPresent("cmds") { parseCommands(gson, it) }

        mobileAppsModels = jo.mapIfPresent("mapps") { parseMobileAppModels(gson, it.asJsonObject) }

        netConn = jo.mapIfPresent("netconn") {it.asInt }

        lastMessage = jo.mapIfPresent("lmsg") {
            gson.fromJson(it, MessageModel::class.java)
        }

        profileFields = jo.mapIfPresent("pflds") { parseProfileFields(gson, it.asJsonObject) }

        fl = jo.mapIfPresent("fl") {it.asInt }
    }
}

fun parseMobileAppModel(ja: JsonArray): MobileAppModel? {
    try {
        val array = ja.asJsonArray
        return if (!array.get(1).isJsonNull) {
                MobileAppModel(null)
            } else {
                MobileAppModel(array.get(0).asLong)
            }
    } catch (e: Exception) {

    }
    return null
}

fun parseMobileAppModels(gson: Gson, jo: JsonObject): Map<Long, MobileAppModel> {
     return gson.fromJson(jo, object : TypeToken<Map<Long, MobileAppModel>>() {}.type)
}

fun parseParameters(gson: Gson, jo: JsonObject): List<ParameterData> {
    val propertiesType = object: TypeToken<Map<String, JsonElement>>() {}.type
    val jsonMap = gson.fromJson<Map<String, JsonElement>>(jo, propertiesType)
    val result = ArrayList<ParameterData>()
    jsonMap.forEach { (key, value) ->
        try {
            if (value.isJsonObject) {
                if (value.asJsonObject.has("v") && value.asJsonObject.has("at")) {
                    // "v" is stored as its JSON text via toString, so a string value keeps its
                    // quotes ("\"on\"") while the number 5 becomes "5"; a non-numeric "at" makes
                    // the entry be logged and skipped.
                    result.add(ParameterData(key, value.asJsonObject.get("v").toString(), value.asJsonObject.get("at").asLong))
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
    return result
}

/**
 * Prefers "pos" when either of its coordinates is non-zero; otherwise uses prms.posinfo.v when
 * both of its coordinates are non-zero, moving those coordinates into the "pos" object if there is
 * one so its other fields remain. For example, pos at (0, 0) and posinfo at (10.5, 20.1) give the
 * pos object with latitude 10.5 and longitude 20.1. If neither source qualifies, the raw "pos"
 * result is returned, which may be null or at (0, 0).
 */
private fun parsePosition(gson: Gson, jo: JsonObject): Position? {
    val gpsPosition: Position? = (jo.optJsonObject("pos"))?.let { gson.fromJson(it, Position::class.java) }

    // prms.posinfo.v
    val prmsPosinfoVPosition 
            = jo.optJsonObject("prms")?.optJsonObject("posinfo")?.optJsonObject("v")?.let {
                        gson.fromJson(it, Position::class.java)
             }

    val posinfo = jo.optJsonObject("prms")?.optJsonObject("posinfo")
    // The posinfo time comes from the sibling "at" field of posinfo, not from inside "v", and is 0
    // when absent.
    prmsPosinfoVPosition?.time = posinfo?.optLong("at") ?: 0

    return when {
            (gpsPosition!=null && ((gpsPosition.latitude != 0.0) || (gpsPosition.longitude != 0.0))) -> gpsPosition
            (prmsPosinfoVPosition!=null && (prmsPosinfoVPosition.latitude != 0.0)
                    && (prmsPosinfoVPosition.longitude != 0.0)) -> {
                gpsPosition?.copy(latitude = prmsPosinfoVPosition.latitude,
                        longitude = prmsPosinfoVPosition.longitude)
                            ?: prmsPosinfoVPosition
            }
            else -> gpsPosition
    }
}

fun parseProfileFields(gson: Gson, jo: JsonObject): Map<Int, ProfileField> {
    return gson.fromJson(jo, object : TypeToken<Map<Int, ProfileField>>() {}.type)
}

fun parseSensors(gson: Gson, jo: JsonObject) : Map<Long, Sensor> {
    return gson.fromJson(jo, object : TypeToken<Map<Long, Sensor>>() {}.type)
}

fun parseVideoParams(gson: Gson, jo: JsonObject?): VideoParams? {
    return gson.fromJson(jo, object : TypeToken<VideoParams>() {}.type)
}
