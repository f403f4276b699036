/*
 * Declares the geofence operations. Two methods add render requests to a BatchBuilder and hand it
 * back. Seven methods each perform one server call with a session id and return an ApiResponse
 * that holds either the parsed result or an error.
 */
package app.geofences

import com.google.gson.Gson
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.repository.gis.GeoFenceDetailsData
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup
import api.ApiResponse
import remote.batch.BatchBuilder

interface GeoFenceApi {
    /**
     * mapZones maps a resource id to the ids of its geofences. An empty map adds nothing.
     */
    fun createZonesLayer(builder: BatchBuilder, mapZones: HashMap<Long, List<Long>>, flags: Int, gson: Gson): BatchBuilder
    fun removeLayer(builder: BatchBuilder, gson: Gson): BatchBuilder
    fun fetchZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<GeoFencesGroup>
    fun updateZonesGroup(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<Unit>
    fun fetchZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<GeoFence>
    fun fetchDataFlags(resourceId: Long, apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<ResourceData>>
    fun fetchZoneData(apiUrl: String, paramsJson: String, sid: String): ApiResponse<List<GeoFenceDetailsData>>
    fun updateZone(endpoint: String, paramsJson: String, resourceId: Long, sid: String): ApiResponse<Unit>
    /** The geofences that hold a point, as ids by resource id. */
    fun fetchZonesByPoint(apiUrl: String, paramsJson: String, sid: String): ApiResponse<Map<Long, List<Long>>>
}
