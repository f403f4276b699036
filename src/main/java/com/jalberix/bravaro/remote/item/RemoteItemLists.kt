/*
 * Parses OkHttp responses of the item services into ApiResponse values. It also has helpers that
 * pull report templates, geofences, geofence groups and drivers out of a resource object. Every
 * response parser goes through read, which parses the body and returns the server's error when
 * ResponseErrors reports one; only then does it pass the JSON to a reader lambda. The resource
 * helpers take an already parsed resource and return null when the resource or its section is
 * absent. Entries are stamped with a resource id.
 */
package com.jalberix.bravaro.remote.item

import api.ApiResponse
import api.ResponseErrors
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.remote.model.DriverModel
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFenceRect
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import com.jalberix.bravaro.remote.model.Item
import com.jalberix.bravaro.remote.model.Position
import com.jalberix.bravaro.remote.model.ReportTemplate
import com.jalberix.bravaro.remote.parser.optJsonArray
import com.jalberix.bravaro.remote.parser.optJsonObject
import com.jalberix.bravaro.remote.parser.parseItem
import com.jalberix.bravaro.remote.parser.parseJson
import okhttp3.Response

/**
 * Readers of the item services' replies. Each reply is checked for the server's error first.
 */
object RemoteItemLists {

    /**
     * Used by the response readers. reportTemplates and drivers take a Gson instance from their
     * caller instead.
     */
    private val gson = Gson()

    /**
     * The reader runs only when no error is found. Its exceptions, such as asJsonObject on a reply
     * of another shape, reach the caller.
     */
    private fun <T> read(response: Response, reader: (JsonElement) -> T): ApiResponse<T> {
        val json = response.body?.let { parseJson(it) }
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        return ApiResponse(reader(json!!))
    }

    /** core/search_items: the number of matching items ("totalItemsCount"). */
    fun parseItemCount(response: Response, hostUrl: String): ApiResponse<Int> =
        read(response) { it.asJsonObject.get("totalItemsCount")?.asInt ?: 0 }

    /** core/search_items: the items; icon urls are prefixed with hostUrl. */
    fun parseItems(response: Response, hostUrl: String): ApiResponse<List<Item>> =
        read(response) { json ->
            json.asJsonObject.optJsonArray("items")?.filter { it.isJsonObject }?.map { parseItem(gson, it.asJsonObject, hostUrl) }.orEmpty()
        }

    /** /avl_evts: {"tm": server time, "events": [...], "states": {unit id: detectors}}. */
    fun parseAvlEvents(response: Response): ApiResponse<ItemEventsResponse> =
        read(response) { json ->
            val root = json.asJsonObject
            // A missing tm gives server time 0. Events that are not objects are skipped, and a
            // missing states object gives null unit states.
            ItemEventsResponse(
                root.get("tm")?.asLong ?: 0L,
                root.optJsonArray("events")?.filter { it.isJsonObject }?.map { it.asJsonObject }.orEmpty(),
                root.optJsonObject("states")?.let { states(it) }
            )
        }

    /** events/check_updates: {unit id: detectors}. */
    fun parseCheckUpdates(response: Response): ApiResponse<CheckUpdatesResponse> =
        read(response) { states(it.asJsonObject) }

    /**
     * Only array values are kept, and every key must be a numeric unit id or toLong throws. E.g.
     * {"12": [...], "13": 5} gives {12: [...]}.
     */
    private fun states(json: JsonObject): ItemStatesResponse =
        ItemStatesResponse(json.entrySet().filter { it.value.isJsonArray }.associate { it.key.toLong() to it.value.asJsonArray })

    /** core/get_hw_types: the name of the first hardware type, "" when none. */
    fun parseHwTypes(response: Response): ApiResponse<String> =
        read(response) { json ->
            json.asJsonArray.firstOrNull()?.asJsonObject?.get("name")?.asString.orEmpty()
        }

    /** messages/load_interval: each message's position, with the message time. */
    fun parseMessagesInterval(response: Response): ApiResponse<List<Position>> =
        read(response) { json ->
            json.asJsonObject.optJsonArray("messages")?.mapNotNull { element ->
                val message = element.asJsonObject
                // mapNotNull drops messages without a pos object. The position is copied with the
                // message's t as its time, 0 when t is missing.
                message.optJsonObject("pos")?.let { gson.fromJson(it, Position::class.java) }
                    ?.copy(time = message.get("t")?.asLong ?: 0L)
            }.orEmpty()
        }

    /** file/type_library: the library's lists of entries. */
    fun parseTypeLibrary(response: Response): ApiResponse<List<List<ProfileType>>> =
        read(response) { json ->
            json.asJsonArray.map { list -> list.asJsonArray.map { gson.fromJson(it, ProfileType::class.java) } }
        }

    /** The report templates of a resource ("rep"), null when it has none. */
    fun reportTemplates(gson: Gson, resource: JsonObject?): List<ReportTemplate>? {
        // Null when the resource is null or has no id, and also when it has no rep object. Each
        // template is stamped with the resource's own id.
        val resourceId = resource?.get("id")?.asLong ?: return null
        return resource.optJsonObject("rep")?.entrySet()?.map { entry ->
            gson.fromJson(entry.value, ReportTemplate::class.java).also { it.resourceId = resourceId }
        }
    }

    /** The geofences of a resource ("zl"): {id, n, d, t, icon?, b{min_x…cen_y}}. */
    fun geoFences(resource: JsonObject?, resourceId: Long?): List<GeoFence>? =
        resource?.optJsonObject("zl")?.entrySet()?.map { entry ->
            val zone = entry.value.asJsonObject
            // A missing b leaves the rect null. Within b, all six bounds must be present, since
            // get(...).asDouble has no fallback. Every zone likewise needs an id.
            val bounds = zone.optJsonObject("b")
            // resourceId comes from the caller, not from the resource object, and defaults to 0. A
            // missing name, icon or description becomes empty, and a missing type becomes 0.
            GeoFence(
                zone.get("id").asLong,
                resourceId ?: 0L,
                zone.get("n")?.asString.orEmpty(),
                zone.get("icon")?.asString.orEmpty(),
                zone.get("d")?.asString.orEmpty(),
                zone.get("t")?.asInt ?: 0,
                bounds?.let {
                    GeoFenceRect(
                        it.get("min_x").asDouble, it.get("min_y").asDouble, it.get("max_x").asDouble,
                        it.get("max_y").asDouble, it.get("cen_x").asDouble, it.get("cen_y").asDouble
                    )
                }
            )
        }

    /** The geofence groups of a resource ("zg"): {id, n, d, zns[]}. */
    fun geoFenceGroups(resource: JsonObject?, resourceId: Long?): List<GeoFencesGroup>? =
        resource?.optJsonObject("zg")?.entrySet()?.map { entry ->
            val group = entry.value.asJsonObject
            // zns holds the ids of the member geofences, an empty list when absent. The group id
            // must be present.
            GeoFencesGroup(
                group.get("id").asLong,
                resourceId ?: 0L,
                group.get("n")?.asString.orEmpty(),
                group.get("d")?.asString.orEmpty(),
                group.optJsonArray("zns")?.map { it.asLong }.orEmpty()
            )
        }

    /** The drivers of a resource ("drvrs"). */
    fun drivers(gson: Gson, resource: JsonObject?): List<DriverModel>? {
        // Same rules as reportTemplates: null without a resource id or a drvrs object, and each
        // driver is stamped with the resource id.
        val resourceId = resource?.get("id")?.asLong ?: return null
        return resource.optJsonObject("drvrs")?.entrySet()?.map { entry ->
            gson.fromJson(entry.value, DriverModel::class.java).also { it.resourceId = resourceId }
        }
    }
}
