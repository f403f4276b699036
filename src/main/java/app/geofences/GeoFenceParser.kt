/*
 * Turns a parsed server answer into a GeoFence or a GeoFencesGroup, or into an ApiResponse
 * carrying Error. Both functions follow the same path. Null or a JSON object is rejected at once.
 * An array is then read as [item id, data object], and the data object must contain "id" before
 * its fields are read. Any shape that fails these checks falls through to the Error at the end.
 */
package app.geofences

import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.jalberix.bravaro.remote.model.Error
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFenceRect
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import api.ApiResponse

// The responses are expected as an array of [itemId, itemData]
object GeoFenceParser {

    /**
     * id is the resource id from the caller; the geofence id comes from element 0.
     */
    fun parseGeoFence(jsonObj: JsonElement?, id: Long): ApiResponse<GeoFence> {
        if (jsonObj == null || jsonObj.isJsonObject) {
            return ApiResponse(Error())
        }
        if (jsonObj is JsonArray) {
            val geoId = jsonObj.get(0)?.asLong
            if (geoId != null) {
                val dataObject = jsonObj.get(1)
                if (dataObject != null && dataObject.isJsonObject) {
                    val obj = dataObject.asJsonObject
                    if (obj.has("id")) {
                        // Once "id" is present, b and its six bound fields, n, d and t are read
                        // without checks. Only icon is optional, and it defaults to an empty
                        // string.
                        val bounds = obj.get("b").asJsonObject
                        val rect = GeoFenceRect(bounds.get("min_x").asDouble,
                                bounds.get("min_y").asDouble,
                                bounds.get("max_x").asDouble,
                                bounds.get("max_y").asDouble,
                                bounds.get("cen_x").asDouble,
                                bounds.get("cen_y").asDouble)
                        return ApiResponse(GeoFence(
                                geoId,
                                id,
                                obj.get("n").asString,
                                if (obj.has("icon")) obj.get("icon").asString else "",
                                obj.get("d").asString,
                                obj.get("t").asInt,
                                rect))
                    }
                }
            }
        }
        return ApiResponse(Error())
    }

    /**
     * Mirrors parseGeoFence: the group id comes from element 0, and id comes from the caller.
     */
    fun parseGeoFencesGroup(jsonObj: JsonElement?, id: Long): ApiResponse<GeoFencesGroup> {
        if (jsonObj == null || jsonObj.isJsonObject) {
            return ApiResponse(Error())
        }
        if (jsonObj is JsonArray) {
            val groupId = jsonObj.get(0)?.asLong
            if (groupId != null) {
                val dataObject = jsonObj.get(1)
                if (dataObject != null && dataObject.isJsonObject) {
                    val obj = dataObject.asJsonObject
                    if (obj.has("id")) {
                        // zns is read without a check. Each element is converted with asLong, and
                        // an empty array gives an empty list.
                        val zones = obj.get("zns").asJsonArray
                        val list = ArrayList<Long>()
                        if (zones.size() > 0) {
                            zones.forEach { element ->
                                list.add(element.asLong)
                            }
                        }
                        return ApiResponse(GeoFencesGroup(
                                groupId,
                                id,
                                obj.get("n").asString,
                                obj.get("d").asString,
                                list))
                    }
                }
            }
        }
        return ApiResponse(Error())
    }
}
