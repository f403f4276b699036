/*
 * Builds one ResourceData for each element of a JSON array response, reading the resource fields
 * from the element's "d" object. The id, mu and uacl values go into single-entry maps keyed by
 * that id. Notification templates, report templates, geofences, geofence groups and drivers are
 * pulled out by helper functions and passed through their mappers before construction. When the
 * lookups yield null, the numbers default to 0 and the lists default to empty, so an element
 * without usable fields still produces a record with id 0.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.remote.api.notifications.parseTemplates
import com.jalberix.bravaro.remote.item.ItemMapper
import com.jalberix.bravaro.remote.item.RemoteItemLists
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import driver.DriverDataMapper
import geofence.GeoFenceMapper

class ResourceDataParser(
    gson: Gson,
    private val resourceId: Long
) : ResponseParser<List<ResourceData>>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<List<ResourceData>> {
        val gson = gson()
        ResponseErrors.findError(json)?.let {
            return ApiResponse(it)
        }

        val dataList = arrayListOf<ResourceData>()
        json!!.asJsonArray.forEach {
            // Both maps are created fresh for each element, so every ResourceData carries exactly
            // one mu entry and one uacl entry, both keyed by its own id.
            val muMap = mutableMapOf<Long, Int>()
            val uaclMap = mutableMapOf<Long, Long>()

            val jsonObject = it.asJsonObject
            val jsonResourceObject = jsonObject.mapIfPresent("d") { toObject(it) }
            val id = jsonResourceObject?.mapIfPresent("id") { toIdLong(it) } ?: 0
            val mu = jsonResourceObject?.mapIfPresent("mu") { toMuInt(it) } ?: 0
            muMap[id] = mu

            val uacl = jsonResourceObject?.mapIfPresent("uacl") { toUaclLong(it) } ?: 0
            uaclMap[id] = uacl

            // The constructor's resourceId is used only here, for notification templates; the
            // other lists are built only from the element's own data.
            val notificationTemplates = parseTemplates(gson, jsonResourceObject, resourceId).orEmpty()

            val reportTemplates = RemoteItemLists.reportTemplates(gson, jsonResourceObject).orEmpty()

            // The element-level "i" is read twice with the same conversion: once as the group id
            // for geofences, and again at the next read for geofence groups.
            val geoFenceGroupId: Long? = jsonObject.mapIfPresent("i") { toGeoFenceId(it) }
            val geoFences = RemoteItemLists.geoFences(jsonResourceObject, geoFenceGroupId).orEmpty()

            val geoFenceGroupIdValue: Long? = jsonObject.mapIfPresent("i") { toGroupId(it) }
            val geoFenceGroups = RemoteItemLists.geoFenceGroups(jsonResourceObject, geoFenceGroupIdValue).orEmpty()

            val drivers = RemoteItemLists.drivers(gson, jsonResourceObject).orEmpty()

            val data = ResourceData(id,
                muMap,
                uaclMap,
                ItemMapper.toNotifications(notificationTemplates).toList(),
                ItemMapper.mapReportTemplates(reportTemplates).toList(),
                GeoFenceMapper.mapGeoFences(geoFences).toList(),
                GeoFenceMapper.mapGeoFenceGroups(geoFenceGroups).toList(),
                DriverDataMapper.mapDrivers(drivers).toList())
            dataList.add(data)
        }

        return ApiResponse(dataList)
    }

    /**
     * These converters are passed to mapIfPresent. Each throws if the element is not the expected
     * JSON kind, for example asLong on the string "abc".
     */
    private fun toObject(it: JsonElement): JsonObject = it.asJsonObject
    private fun toIdLong(it: JsonElement): Long = it.asLong
    private fun toMuInt(it: JsonElement): Int = it.asInt
    private fun toUaclLong(it: JsonElement): Long = it.asLong
    private fun toGeoFenceId(it: JsonElement): Long = it.asLong
    private fun toGroupId(it: JsonElement): Long = it.asLong
}
