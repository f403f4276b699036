/*
 * Implements the events contract over an HttpClient. Subscribe and unsubscribe build a JSON params
 * object for the /events/update_units service, queue it on the given BatchBuilder with a new
 * Gson-backed handler and return that same builder. The fetch methods post a form of svc, params
 * and sid to endpoint plus /bravaro/ajax.html, call throwError on a non-success status and pass
 * the response to EventsResponseParser, all inside safeApiCall, which yields the ApiResponse.
 */
package events

import api.ApiBase
import api.ApiResponse
import api.GsonResponseHandler
import api.HttpClient
import remote.batch.BatchBuilder
import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.remote.events.EventsResponseParser
import okhttp3.Response

internal class EventsApiImpl(private val client: HttpClient) : ApiBase(), EventsApi {
    override fun subscribeUnits(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>,
        withEventFlags: Boolean
    ): BatchBuilder {
        val params = JsonObject()
        params.addProperty("mode", "add")

        if (withEventFlags) {
            // evt_flags is added only when withEventFlags is true; otherwise the key is absent
            // from params.
            params.addProperty("evt_flags", 547)
        }

        val units = JsonArray()
        // Each unit id becomes an object with id and a detect object naming trips, ignition and
        // sensors, each set to 0; for units {5, 9} the array holds two such objects, and an empty
        // set still queues a request with an empty units array.
        for (unit in unitsToSubscribe) {
            val json = JsonObject()
            val detect = JsonObject()
            detect.addProperty("trips", 0)
            detect.addProperty("ignition", 0)
            detect.addProperty("sensors", 0)
            json.addProperty("id", unit)
            json.add("detect", detect)
            units.add(json)
        }
        params.add("units", units)

        builder.addRequest(
            svc = "/events/update_units",
            params = params,
            handler = GsonResponseHandler(Gson())
        )
        return builder
    }

    override fun subscribeUnitsExtended(
        builder: BatchBuilder,
        unitsToSubscribe: Set<Long>,
        withEventFlags: Boolean
    ): BatchBuilder {
        val params = JsonObject()
        params.addProperty("mode", "add")

        if (withEventFlags) {
            params.addProperty("evt_flags", 547)
        }

        val units = JsonArray()
        for (unit in unitsToSubscribe) {
            val json = JsonObject()
            val detect = JsonObject()
            detect.addProperty("trips", 0)
            detect.addProperty("ignition", 0)
            // Same request as subscribeUnits except that detect also carries lls and
            // battery_level.
            detect.addProperty("lls", 0)
            detect.addProperty("battery_level", 0)
            detect.addProperty("sensors", 0)
            json.addProperty("id", unit)
            json.add("detect", detect)
            units.add(json)
        }
        params.add("units", units)

        builder.addRequest(
            svc = "/events/update_units",
            params = params,
            handler = GsonResponseHandler(Gson())
        )

        return builder
    }

    override fun unsubscribeUnits(builder: BatchBuilder, unitsToUnsubscribe: Set<Long>): BatchBuilder {
        val params = JsonObject()
        params.addProperty("mode", "remove")

        val units = JsonArray()
        for (unit in unitsToUnsubscribe) {
            // Removal sends bare ids, for example units [5, 9], not the id and detect objects the
            // add mode uses.
            units.add(unit)
        }
        params.add("units", units)

        builder.addRequest(
            svc = "/events/update_units",
            params = params,
            handler = GsonResponseHandler(Gson())
        )
        return builder
    }

    override fun getPackedMessages(endpoint: String, paramsJson: String, sid: String): ApiResponse<String> {
        return safeApiCall {
            // svc here has no leading slash, unlike /events/load in requestEvents.
            val url = endpoint + "/bravaro/ajax.html"
            with(HttpClient.FormBuilder()) {
                add("svc", "messages/get_packed_messages")
                add("params", paramsJson)
                add("sid", sid)

                val response = client.request(url, this)
                // On a non-success status throwError is called before any parsing, still inside
                // the safeApiCall block.
                if (!response.isSuccessful) {
                    throwError(response)
                }
                EventsResponseParser.parsePackedMessages(response)
            }
        }
    }

    override fun loadEvents(endpoint: String, paramsJson: String, sid: String): ApiResponse<List<Event>> {
        return safeApiCall {
            // requestEvents runs inside the safeApiCall block, so whatever it or the parser throws
            // is raised within it.
            EventsResponseParser.parseEvents(requestEvents(endpoint, paramsJson, sid))
        }
    }

    /**
     * Sends the /events/load form and returns the raw Response for the caller to parse; it handles
     * no exceptions itself and is only called from within loadEvents' safeApiCall.
     */
    private fun requestEvents(endpoint: String, paramsJson: String, sid: String): Response {
        val url = endpoint + "/bravaro/ajax.html"
        with(HttpClient.FormBuilder()) {
            add("svc", "/events/load")
            add("params", paramsJson)
            add("sid", sid)

            val response = client.request(url, this)
            if (!response.isSuccessful) {
                throwError(response)
            }
            // This return leaves requestEvents itself, because with takes an inline lambda.
            return response
        }
    }
}
