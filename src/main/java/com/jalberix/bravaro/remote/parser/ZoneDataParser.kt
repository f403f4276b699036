/*
 * Turns the zone-data reply into geofence details. A server error becomes an error response, a
 * reply that is not an array becomes an empty list, and each zone object becomes one
 * GeoFenceDetailsData with its points.
 */
package com.jalberix.bravaro.remote.parser

import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData

/**
 * resource/get_zone_data: an array of zones {id, rid, n, t, c, w (radius), p: [{x, y}]}.
 */
class ZoneDataParser(gson: Gson) : ResponseParser<List<GeoFenceDetailsData>>(gson) {

    override fun parse(json: JsonElement?): ApiResponse<List<GeoFenceDetailsData>> {
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        // A null or non-array reply is treated as having no zones, not as an error.
        val zones = json?.takeIf { it.isJsonArray }?.asJsonArray ?: return ApiResponse(emptyList())
        return ApiResponse(zones.map { element ->
            val zone = element.asJsonObject
            GeoFenceDetailsData(
                zone.get("id").asLong,
                zone.get("rid")?.asLong ?: 0L,
                zone.get("n")?.asString.orEmpty(),
                zone.get("t")?.asInt ?: 0,
                zone.get("c")?.asInt,
                zone.get("w")?.asDouble ?: 0.0,
                zone.optJsonArray("p")?.map { it.asJsonObject.get("y").asDouble to it.asJsonObject.get("x").asDouble }.orEmpty()
            )
        })
    }
}
