/*
 * Assembles a UnitState from a JSON array of sensor blocks. For each object element,
 * parseUnitState picks the first present key among trips, ignition, lls, battery_level and
 * sensors, in that order, and passes the nested object to a helper. Gson maps trips to a Trip,
 * ignition yields a Boolean, and lls and battery_level yield maps from id to number. Every block
 * except trips also appends readable UnitEvent entries to one shared sensors list. A later block
 * of the same kind replaces the earlier trip, ignition, lls or ev value, while sensor events
 * accumulate.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.model.Trip
import com.jalberix.bravaro.remote.model.UnitEvent
import com.jalberix.bravaro.remote.model.UnitState

/**
 * The anonymous TypeToken hands the Trip type to Gson for reflective mapping.
 */
private fun parseTrip(gson: Gson, jo: JsonObject): Trip = gson.fromJson(jo, (object : TypeToken<Trip>() {}).type)

private fun parseIgnition(jo: JsonObject): Boolean? {
    // Keys must be numeric strings, and a non-numeric key throws NumberFormatException. Sorting
    // them numerically lets the lowest key with a "value" decide the result: -348201.3876 gives
    // null, zero gives false, and anything else gives true. Example:
    // {"7":{"value":1},"3":{"value":0}} returns false because "3" sorts first.
    jo.entrySet().sortedBy { it.key.toLong() }.forEach {
        if (it.value.isJsonObject) {
            val jov = it.value.asJsonObject
            if (jov.has("value")) {
                if (jov.get("value").asDouble == -348201.3876) {
                    return null
                } else {
                    return jov.get("value").asDouble != 0.0
                }
            }
        }
    }
    // An object with no entry holding "value", including an empty object, gives null.
    return null
}

private fun parseValueMap(jo: JsonObject): Map<Long, Double> {
    val map = mutableMapOf<Long, Double>()
    jo.entrySet().sortedBy { it.key.toLong() }.forEach {
        // Entries that are not objects with "value", or whose value equals -348201.3876, are left
        // out; otherwise raw_value is preferred over value. Because mutableMapOf keeps insertion
        // order, the sorting makes the map iterate in ascending key order. Example:
        // {"2":{"value":40,"raw_value":39.5}} maps 2 to 39.5.
        if (it.value.isJsonObject && it.value.asJsonObject.has("value") && it.value.asJsonObject.get("value").asDouble != -348201.3876)
            if (it.value.isJsonObject && it.value.asJsonObject.has("raw_value"))
                map[it.key.toLong()] = it.value.asJsonObject.get("raw_value").asDouble
            else
                map[it.key.toLong()] = it.value.asJsonObject.get("value").asDouble
    }
    return map
}

private fun parseEvents(jo: JsonObject): List<UnitEvent> {
    val events = mutableListOf<UnitEvent>()
    // Entries are visited in object order. Any entry that throws is logged and dropped, so one
    // malformed entry does not lose the rest.
    for ((k, v) in jo.entrySet()) {
        try {
            val key = k
            var value: String? = null
            val jsonValue = if (v.isJsonObject && v.asJsonObject.has("value") && v.asJsonObject.get("value").isJsonPrimitive) v.asJsonObject.get("value")
                .asString else null
            val jsonTextValue = if (v.isJsonObject && v.asJsonObject.has("text_value") && v.asJsonObject.get("text_value").isJsonPrimitive) v.asJsonObject.get("text_value")
                .asString else null
            val format = (if (v.isJsonObject) v.asJsonObject else null)?.optJsonObject("format")
            if (format != null) {
                if (format.has("value") && format.get("value").isJsonPrimitive) {
                    // The formatted text uses raw_value when present, else value, and a non-empty
                    // custom_value is put in front. For example, custom "Open" and value "1" give
                    // "Open (1)".
                    value = if (format.has("raw_value")) format.get("raw_value").asString else format.get("value").asString
                    if (format.has("custom_value") && format.get("custom_value").isJsonPrimitive) {
                        if (format.get("custom_value").asString.isNotEmpty()) {
                            value = format.get("custom_value").asString + " (" + value + ")"
                        }
                    }
                }
            }

            // A top-level text_value wins. Otherwise the formatted text is used, unless the
            // top-level value parses to -348201.3876; a missing top-level value does not block it.
            // Everything else becomes "Unknown", and a non-numeric top-level value throws and
            // lands in the catch.
            if (jsonTextValue != null)
                events.add(UnitEvent(key = key, value = jsonTextValue))
            else if (value != null && jsonValue?.toDouble() != -348201.3876)
                events.add(UnitEvent(key = key, value = value))
            else
                events.add(UnitEvent(key = key, value = "Unknown"))
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }
    return events
}

fun parseUnitState(gson: Gson, ja: JsonArray): UnitState {
    var trip: Trip? = null
    var ignition: Boolean? = null
    var lls: Map<Long, Double> = mapOf()
    var ev: Map<Long, Double> = mapOf()
    val sensors: MutableList<UnitEvent> = mutableListOf()

    ja.forEach { element ->
        if (element.isJsonObject) element.asJsonObject.let {

            // Only the first matching key of each element is used, so an element holding both
            // trips and lls contributes just the trip.
            if (it.has("trips") && it.get("trips").isJsonObject) {
                trip = parseTrip(gson, it.get("trips").asJsonObject)
            } else if (it.has("ignition") && it.get("ignition").isJsonObject) {
                ignition = parseIgnition(it.get("ignition").asJsonObject)
                sensors.addAll(parseEvents(it.get("ignition").asJsonObject))
            } else if (it.has("lls") && it.get("lls").isJsonObject) {
                lls = parseValueMap(it.get("lls").asJsonObject)
                sensors.addAll(parseEvents(it.get("lls").asJsonObject))
            } else if (it.has("battery_level") && it.get("battery_level").isJsonObject) {
                ev = parseValueMap(it.get("battery_level").asJsonObject)
                sensors.addAll(parseEvents(it.get("battery_level").asJsonObject))
            } else if (it.has("sensors") && it.get("sensors").isJsonObject) {
                sensors.addAll(parseEvents(it.get("sensors").asJsonObject))
            }
        }
    }

    // Blocks that never appeared leave trip and ignition null and lls and ev empty.
    return UnitState().also {
        it.trip = trip
        it.ignition = ignition
        it.lls = lls
        it.ev = ev
        it.sensors = sensors
    }
}
