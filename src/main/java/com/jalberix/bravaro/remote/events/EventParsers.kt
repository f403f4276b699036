/*
 * Reads events replies into model objects. EventsResponseParser parses a response body and returns
 * the server's error when ResponseErrors finds one; otherwise it walks the reply's "selector"
 * object. Each selector entry's groups go to EventJsonMapper. The mapper flattens {unit id:
 * intervals} into (unit id, interval object) pairs and then builds a Trip, Speeding or
 * IntervalEvent from each pair, stamped with that unit id.
 */
package com.jalberix.bravaro.remote.events

import api.ApiResponse
import api.ResponseErrors
import com.google.gson.Gson
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.remote.model.IntervalEvent
import com.jalberix.bravaro.remote.model.Speeding
import com.jalberix.bravaro.remote.model.Trip
import com.jalberix.bravaro.remote.parser.parseJson
import okhttp3.Response

/**
 * Reads the selector groups of an events reply: each group is {unit id: [interval, …]}.
 */
object EventJsonMapper {

    private val gson = Gson()

    /**
     * A value that is an array yields each of its elements, and any other value is wrapped as one.
     * Elements that are not objects are dropped. E.g. {"7": [a, b], "9": c} gives (7, a), (7, b),
     * (9, c).
     */
    private fun byUnit(groups: JsonObject): List<Pair<Long, JsonObject>> =
        groups.entrySet().flatMap { (unitId, intervals) ->
            val list = if (intervals.isJsonArray) intervals.asJsonArray.toList() else listOf(intervals)
            // Unit keys must be numeric, or toLong throws NumberFormatException.
            list.filter { it.isJsonObject }.map { unitId.toLong() to it.asJsonObject }
        }

    /**
     * Gson builds each Trip, then unitId, which has no JSON name, is set from the group key.
     */
    fun parseTrips(groups: JsonObject): List<Trip> =
        byUnit(groups).map { (unitId, json) -> gson.fromJson(json, Trip::class.java).also { it.unitId = unitId } }

    fun parseSpeedings(groups: JsonObject): List<Speeding> =
        byUnit(groups).map { (unitId, json) -> gson.fromJson(json, Speeding::class.java).also { it.unitId = unitId } }

    fun parseLls(groups: JsonObject): List<IntervalEvent> = intervals(groups)

    fun parseCharge(groups: JsonObject): List<IntervalEvent> = intervals(groups)

    /**
     * From and to are the "t" fields of the from and to objects, 0 when missing. Values keep only
     * the interval's primitive fields as strings, so the nested from and to objects are not in it.
     */
    private fun intervals(groups: JsonObject): List<IntervalEvent> =
        byUnit(groups).map { (unitId, json) ->
            IntervalEvent(
                unitId,
                json.getAsJsonObject("from")?.get("t")?.asLong ?: 0L,
                json.getAsJsonObject("to")?.get("t")?.asLong ?: 0L,
                json.entrySet().filter { it.value.isJsonPrimitive }.associate { it.key to it.value.asString }
            )
        }
}

/**
 * Replies of messages/get_packed_messages and events/load.
 */
object EventsResponseParser {

    private fun body(response: Response): JsonElement? = response.body?.let { parseJson(it) }

    /** The packed messages as the server sends them. */
    fun parsePackedMessages(response: Response): ApiResponse<String> {
        val json = body(response)
        // A non-null result from findError ends the call with that error. Otherwise the body's
        // JSON text is returned, or an empty string when there is no parsed body.
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        return ApiResponse(json?.toString().orEmpty())
    }

    /** Every event of every selector group, in group order. */
    fun parseEvents(response: Response): ApiResponse<List<Event>> {
        val json = body(response)
        ResponseErrors.findError(json)?.let { return ApiResponse(it) }
        // A reply that is not an object, or that has no selector object, gives an empty list
        // rather than an error.
        val selector = json?.takeIf { it.isJsonObject }?.asJsonObject?.getAsJsonObject("selector") ?: return ApiResponse(emptyList())
        // Each selector key becomes the Event type. Entries that are not objects are skipped, and
        // events keep selector order, then unit order.
        return ApiResponse(selector.entrySet().filter { it.value.isJsonObject }.flatMap { (type, groups) ->
            EventJsonMapper.parseLls(groups.asJsonObject).map { Event(type, it.unitId, it.from, it.to, it.values) }
        })
    }
}
