/*
 * Builds a Property from an item's raw property object. Each value is read as a string and then
 * either kept as text, parsed as a number or flag, or, when it holds a JSON list or map of ids,
 * decoded again with the same Gson.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import com.jalberix.bravaro.remote.model.Property

/**
 * Reads the custom properties ("prp") of an item. Their values are strings; the id lists and the
 * group maps are JSON text inside them.
 */
fun Gson.toProperty(jo: JsonObject): Property {
    val gson = this
    // An absent key and a JSON null both give null, so a Property field stays null when its key is
    // missing.
    fun text(key: String): String? = jo.get(key)?.takeIf { !it.isJsonNull }?.asString
    // An empty string counts as absent; otherwise the text is parsed as a JSON array of ids, e.g.
    // "[12,34]" gives [12, 34].
    fun ids(key: String): List<Long>? = text(key)?.takeIf { it.isNotEmpty() }?.let {
        gson.fromJson<List<Long>>(it, object : TypeToken<List<Long>>() {}.type)
    }
    // Like ids, but for a JSON object whose string keys Gson turns into Long ids, e.g. {"5":[1,2]}
    // gives 5 → [1, 2].
    fun groups(key: String): Map<Long, List<Long>>? = text(key)?.takeIf { it.isNotEmpty() }?.let {
        gson.fromJson<Map<Long, List<Long>>>(it, object : TypeToken<Map<Long, List<Long>>>() {}.type)
    }
    return Property().apply {
        mobileMonitoringUnitIds = ids("m_monu")
        hostingMonitoringUnitIds = ids("monu")
        mobileMonitoringGroupIds = groups("m_mongr")
        hostingMonitoringGroupIds = groups("mongr")
        mobileMonitoringUnitsCreatedIds = ids("m_monu_c")
        hostingMonitoringUnitsCreatedIds = ids("monu_c")
        monitoringMode = text("m_mm2")
        mapProperties = text("m_mp")
        unitIcons = text("m_ui")
        unitNames = text("m_un")
        driverNames = text("m_dn")
        geofences = text("m_ge")
        trafficLayer = text("m_mt")
        groupUnits = text("m_gu")
        mapSettings = text("mapps")
        // A value that is not a whole number gives null rather than failing.
        geofenceInsteadAddress = text("geofence_as_address")?.toIntOrNull()
        // Only the text "1" counts as true; any other present value gives false rather than null.
        showDirection = text("show_direction")?.let { it == "1" }
        moveDuration = text("move_duration")?.toIntOrNull()
        geoDataSource = text("geodata_source")?.toIntOrNull()
        zlg = text("zlg")
        znsn = text("znsn")
        mapZones = text("znsvlist")
        mapZonesOld = text("znsvlist_old")
        gprsDuration = text("gprs_duration")?.toIntOrNull()
        mapLayer = text("map_layer")?.toIntOrNull()
        // The value is parsed as a Long and then narrowed, so text above Int.MAX_VALUE keeps its
        // low 32 bits. For example, "4294967295" becomes -1, and bit 31 ends up as the sign bit
        // that Property.timeZone describes.
        timeZone = text("tz")?.toLongOrNull()?.toInt()
        imageRotation = text("img_rot")?.let { it == "1" }
    }
}
