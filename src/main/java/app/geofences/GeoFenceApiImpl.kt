/*
 * Sends geofence requests to the server and turns the answers into ApiResponse values. Each public
 * call method wraps work in safeApiCall: a companion helper, or an inline block for
 * fetchZonesByPoint. Each helper builds the form, posts it and checks the HTTP status. Then it
 * either parses the body or, for the two update calls, returns Unit without reading the body.
 * createZonesLayer and removeLayer send nothing themselves: they add render requests for the
 * single layer name "geo_fences_layer" to a BatchBuilder the caller supplies, and return that same
 * builder.
 */
package app.geofences

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import com.jalberix.bravaro.remote.parser.ResourceDataParser
import com.jalberix.bravaro.remote.parser.ZoneDataParser
import com.jalberix.bravaro.remote.parser.parseJson
import api.ApiBase
import api.ApiResponse
import api.GsonResponseHandler
import api.HttpClient
import api.ResponseErrors
import remote.batch.BatchBuilder

/**
 * Every call posts a form with svc, params and sid to endpoint + "/bravaro/ajax.html". A
 * non-successful HTTP status goes to throwApiError before any parsing.
 */
class GeoFenceApiImpl(private val client: HttpClient) : ApiBase(), GeoFenceApi {

    /**
     * The helpers take the instance as a parameter because companion functions have no this.
     * Through it they reach the private client and throwApiError.
     */
    companion object {
        /**
         * Posts the resource/update_zone service and reads the answer as a [geoId, data] array. id
         * is the resource id the caller passed; it goes into the GeoFence and is not taken from
         * the body.
         */
        private fun callGetZone(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, id: Long, paramsJson: String, sessionId: String): ApiResponse<GeoFence> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "resource/update_zone")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            // A missing body gives null, which parseGeoFence turns into an error response.
            return GeoFenceParser.parseGeoFence(response.body?.let { parseJson(it) }, id)
        }

        /**
         * Same flow as callGetZone, but with resource/update_zones_group and parseGeoFencesGroup.
         */
        private fun callGetZonesGroup(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, id: Long, paramsJson: String, sessionId: String): ApiResponse<GeoFencesGroup> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "resource/update_zones_group")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            return GeoFenceParser.parseGeoFencesGroup(response.body?.let { parseJson(it) }, id)
        }

        private fun callUpdateDataFlags(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, id: Long, paramsJson: String, sessionId: String): ApiResponse<List<ResourceData>> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "core/update_data_flags")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            // Unlike the geofence helpers, this parser receives the whole response rather than the
            // parsed body, together with the resource id.
            return ResourceDataParser(Gson(), id).parse(response)
        }

        private fun callGetZoneData(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, paramsJson: String, sessionId: String): ApiResponse<List<GeoFenceDetailsData>> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "resource/get_zone_data")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            return ZoneDataParser(Gson()).parse(response)
        }

        private fun callUpdateZone(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, paramsJson: String, sessionId: String): ApiResponse<Unit> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "resource/update_zone")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            // The body is not read: any content it holds is ignored, and only the HTTP status
            // check comes before returning Unit.
            return ApiResponse(Unit)
        }

        private fun callUpdateZonesGroup(endpointUrl: String, geoFenceApi: GeoFenceApiImpl, paramsJson: String, sessionId: String): ApiResponse<Unit> {
            val url = endpointUrl + "/bravaro/ajax.html"
            val form = HttpClient.FormBuilder()
            form.add("svc", "resource/update_zones_group")
            form.add("params", paramsJson)
            form.add("sid", sessionId)

            val response = geoFenceApi.client.post(url, form)

            if (!response.isSuccessful) {
                geoFenceApi.throwApiError(response)
            }

            return ApiResponse(Unit)
        }
    }

    /**
     * Builds one entry per map entry. Example: {5: [10, 11]} becomes zones
     * [{"resourceId":5,"zoneId":[10,11]}], sent with flags under layerName geo_fences_layer.
     */
    override fun createZonesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, flags: Int, gson: Gson) : BatchBuilder {
        // An empty map adds no request and returns the builder unchanged.
        if (!mapZones.isEmpty()) {
            val zonesArray = JsonArray()
            mapZones.toList().forEach {
                with(JsonObject()) {
                    addProperty("resourceId", it.first)
                    // Inside this nested with, the one-argument add goes to the JsonArray.
                    // add("zoneId", this) resolves to the outer JsonObject, since JsonArray has no
                    // two-argument add, so the array is attached to the entry object.
                    with(JsonArray()) {
                        it.second.forEach { zoneId ->
                            add(zoneId)
                        }
                        add("zoneId", this)
                    }
                    zonesArray.add(this)
                }
            }
            with(JsonObject()) {
                addProperty("layerName", "geo_fences_layer")
                add("zones", zonesArray)
                addProperty("flags", flags)
                builder.addRequest("render/create_zones_layer", this, GsonResponseHandler(gson))
            }
        }
        return builder
    }

    /**
     * Adds the request whatever the layer state, under the same layer name that createZonesLayer
     * uses.
     */
    override fun removeLayer(builder: BatchBuilder, gson: Gson): BatchBuilder {
        with(JsonObject()) {
            addProperty("layerName", "geo_fences_layer")
            builder.addRequest("render/remove_layer", this, GsonResponseHandler(gson))
        }
        return builder
    }

    /**
     * resourceId is handed to the parser so that the built group carries it.
     */
    override fun fetchZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<GeoFencesGroup> =
            safeApiCall { callGetZonesGroup(endpoint, this, resourceId, paramsJson, sid) }

    override fun updateZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<Unit> =
            safeApiCall { callUpdateZonesGroup(endpoint, this, paramsJson, sid) }

    override fun fetchZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<GeoFence> =
            safeApiCall { callGetZone(endpoint, this, resourceId, paramsJson, sid) }

    /**
     * The parameter order differs from the other fetches: resourceId comes first and apiUrl
     * second.
     */
    override fun fetchDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<ResourceData>> =
            safeApiCall { callUpdateDataFlags(apiUrl, this, resourceId, paramsJson, sid) }

    override fun fetchZoneData(apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<GeoFenceDetailsData>> =
            safeApiCall { callGetZoneData(apiUrl, this, paramsJson, sid) }

    override fun updateZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<Unit> =
            safeApiCall { callUpdateZone(endpoint, this, paramsJson, sid) }

    /** resource/get_zones_by_point answers {resourceId: [zoneId, ...]}. */
    override fun fetchZonesByPoint(apiUrl: String, paramsJson: String, sid: String): ApiResponse<Map<Long, List<Long>>> =
            safeApiCall {
                // FormBuilder.add is chained here, so it returns the builder.
                val form = HttpClient.FormBuilder().add("svc", "resource/get_zones_by_point").add("params", paramsJson).add("sid", sid)
                val response = client.post("$apiUrl/bravaro/ajax.html", form)
                if (!response.isSuccessful) {
                    throwApiError(response)
                }
                val json = response.body?.let { parseJson(it) }
                // An error object found in the body wins. Otherwise each key is parsed to Long and
                // each value array to a list of longs. Example: {"7":[3,4]} gives {7:[3,4]}. A
                // missing body or non-object JSON gives an empty map.
                ResponseErrors.findError(json)?.let { ApiResponse(it) } ?: ApiResponse(json?.takeIf { it.isJsonObject }?.asJsonObject
                        ?.entrySet()?.associate { (resourceId, ids) -> resourceId.toLong() to ids.asJsonArray.map { it.asLong } }.orEmpty())
            }
}
