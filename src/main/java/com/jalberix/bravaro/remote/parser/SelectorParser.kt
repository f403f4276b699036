/*
 * Collects the event groups of a "selector" response into a map keyed by group name. A server
 * error found by ResponseErrors is returned as is. Otherwise each of the trips, lls, charge and
 * speedings groups is parsed by EventJsonMapper and turned into events by ModelConverter. A group
 * is added only when its key holds a JSON object, and the LinkedHashMap keeps the groups in that
 * fixed order. A body that isn't an object, or whose selector isn't one, yields an empty map
 * rather than an error.
 */
package com.jalberix.bravaro.remote.parser

import com.google.gson.JsonElement
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.remote.events.EventJsonMapper
import com.jalberix.bravaro.remote.model.Error
import com.jalberix.bravaro.remote.model.Speeding
import com.jalberix.bravaro.remote.model.Trip
import api.ApiResponse
import api.ResponseErrors
import api.ResponseParser
import converter.ModelConverter

class SelectorParser : ResponseParser<Map<String,List<Event>>>() {

    override fun parse(json: JsonElement?): ApiResponse<Map<String, List<Event>>> {
        val responseError: Error? = ResponseErrors.findError(json)

        if (responseError != null) return ApiResponse(responseError)

        val parced: MutableMap<String, List<Event>> =LinkedHashMap()
        json!!.let { buff ->
            if (!buff.isJsonObject)
                return ApiResponse(parced)

            // With no "selector" key the map stays empty and is returned as a successful response
            // below.
            if (buff.asJsonObject.has("selector")) {
                val selector = buff.asJsonObject.get("selector")
                if (!selector.isJsonObject)
                    return ApiResponse(parced)
                val jsoSel = selector.asJsonObject

                if (jsoSel.has("trips") && jsoSel.get("trips").isJsonObject){
                    val tripGroups = jsoSel.get("trips").asJsonObject

                    // Trips and speedings are converted item by item, while lls and charge are
                    // converted as a whole group.
                    val tripsJsonList: List<Trip> = EventJsonMapper.parseTrips(tripGroups)
                    parced.put("trips",
                            tripsJsonList.map { ModelConverter.toTrip(it) })
                }

                if (jsoSel.has("lls") && jsoSel.get("lls").isJsonObject) {
                    val llsJson = jsoSel.get("lls").asJsonObject
                    parced.put("lls",
                            ModelConverter.toLls(EventJsonMapper.parseLls(llsJson)))
                }

                if (jsoSel.has("charge") && jsoSel.get("charge").isJsonObject) {
                    val chargeJson = jsoSel.get("charge").asJsonObject

                    parced.put("charge", ModelConverter.toCharge(EventJsonMapper.parseCharge(chargeJson)))
                }
                if (jsoSel.has("speedings") && jsoSel.get("speedings").isJsonObject) {
                    val speedingsGroups = jsoSel.get("speedings").asJsonObject

                    val  speedingList: List<Speeding> = EventJsonMapper.parseSpeedings(speedingsGroups)
                    parced.put("speedings",
                        speedingList.map { ModelConverter.toSpeeding(it)  })
                }
            }
        }
        return  ApiResponse<Map<String, List<Event>>>(parced)
    }
}
