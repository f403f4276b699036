/*
 * Turns the map-provider response, an object keyed by provider id, into a list of MapProviderData.
 * A server error found by ResponseErrors ends parsing and is returned instead. Each entry's tile
 * support comes from a bit of its "type", its mobile flag and app ids from the optional "mobile"
 * object, and its tile group, provider name and key from optional string fields that default to
 * empty. Only entries with tiles or an active mobile flag are kept, in the response's order.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.Gson
import com.google.gson.JsonElement
import com.jalberix.bravaro.data.repository.map.MapProviderData
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser

class MapProviderParser(gson: Gson) : ResponseParser<List<MapProviderData>>(gson) {

    private fun Int.isFlagSet(position: Int): Boolean {
        // Kotlin's infix "and" binds tighter than "!=", so this tests a single bit: type 5 (binary
        // 101) has bit 2 set, type 3 (binary 011) does not.
        return this and (1 shl position) != 0
    }

    override fun parse(json: JsonElement?): ApiResponse<List<MapProviderData>> {
        val responseError = ResponseErrors.findError(json)
        if (responseError != null) return ApiResponse(responseError)

        val providers: MutableList<MapProviderData> = mutableListOf()

        json?.asJsonObject?.entrySet()?.forEach {
            val id = it.key
            val providerData = it.value.asJsonObject
            val type = providerData.optInteger("type")
            var isMobileActive: Boolean
            var appIds: List<String> = listOf()
            // Without "mobile", or with "mobile" but no "active", the provider counts as inactive
            // on mobile; app ids stay empty unless "apps" is present.
            if (providerData.has("mobile")) {
                val mobile = providerData["mobile"].asJsonObject
                isMobileActive = if (mobile.has("active")) {
                    mobile["active"].asBoolean
                } else {
                    false
                }
                if (mobile.has("apps")) {
                    appIds = mobile["apps"]
                        .asJsonArray.map { it.asString }
                }
            } else {
                isMobileActive = false
            }

            val tilesGroup: String = if (providerData.has("params") &&
                providerData["params"].asJsonObject.has("mapname")) {
                    providerData["params"].asJsonObject["mapname"].asString
            } else ""

            val tilesProvider = if (it.value.asJsonObject.has("provider"))
                it.value.asJsonObject["provider"].asString else ""
            val tilesKey = if (it.value.asJsonObject.has("key"))
                it.value.asJsonObject["key"].asString else ""

            // bit 2 of the provider type marks tile support
            val isTilesAvailable =
                type != null && it.value.asJsonObject["type"].asInt
                    .isFlagSet(2)

            // Entries with neither capability are dropped, so a provider of type 3 with no active
            // mobile flag is never returned.
            if (isTilesAvailable || isMobileActive) {
                val provider = MapProviderData(
                    id, tilesProvider, tilesKey, isTilesAvailable,
                    isMobileActive, appIds, tilesGroup
                )
                providers.add(provider)
            }
        }
        return ApiResponse(providers)
    }
}
