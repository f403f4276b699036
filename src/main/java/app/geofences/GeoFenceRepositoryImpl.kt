/*
 * Keeps the geofences and groups of the session's resources, loaded from the server on the first
 * read and held until cleared. Every read goes through resources(), which loads the list once
 * under the instance lock; resourcesOf narrows it by resource id, and the getters flatten each
 * resource's lists. Point lookups send a zone query built by zonesAt, then fetch the names and
 * colors of the matched zones and keep them under the exact coordinate pair. Each group or zone
 * edit makes its server call first and then clears both caches, so the next read loads again.
 */
package app.geofences

import app.repository.GeoFenceRepository
import app.settings.SessionSettings
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import geofence.GeoFenceMapper
import ui.UrlHelper

/**
 * The geofences and geofence groups of the session's resources, loaded once with their data
 * flags and kept until cleared or refreshed; a resource id (groupId) narrows them to one
 * resource. The geofences that hold a position are asked of the server
 * (resource/get_zones_by_point) and kept by position as its nearby addresses. Edits go through
 * resource/update_zone and resource/update_zones_group and drop the kept lists.
 */
class GeoFenceRepositoryImpl(
    private val geoFenceApi: GeoFenceApi,
    private val sessionLocal: SessionSettings,
    private val urlHelper: UrlHelper
) : GeoFenceRepository {

    /**
     * Null until the first read and again after clearGeoFences; it is read and written only under
     * the instance lock taken by resources() and clearGeoFences.
     */
    private var resources: List<ResourceData>? = null
    /**
     * Keyed by the exact latitude and longitude pair, so only a position with equal coordinates
     * finds a stored list; guarded by locking the map itself, apart from the instance lock.
     */
    private val nearbyAddresses = mutableMapOf<Pair<Double, Double>, List<Address>>()

    /**
     * Asked of urlHelper on every use rather than held.
     */
    private val apiUrl: String
        get() = urlHelper.getApiUrl()

    /**
     * While one caller loads, any other caller of this or of clearGeoFences waits on the same
     * lock, so a clear cannot interleave with a load; a fetch that throws leaves the field null,
     * and the next call tries again.
     */
    @Synchronized
    private fun resources(): List<ResourceData> = resources ?: geoFenceApi.fetchResourceZones(sessionLocal, apiUrl).also { resources = it }

    /**
     * A null groupId keeps every resource; otherwise only the resource with that id is kept, so an
     * unknown id gives empty results.
     */
    private fun resourcesOf(groupId: Long?) = resources().filter { groupId == null || it.id == groupId }

    /**
     * Resources without geofences add nothing.
     */
    override fun getGeoFences(groupId: Long?): List<GeoFenceDomainEntity> = resourcesOf(groupId).flatMap { it.geoFences.orEmpty() }

    override fun getGeoFencesGroups(groupId: Long?): List<GeoFencesGroup> = resourcesOf(groupId).flatMap { it.geoFenceGroups.orEmpty() }

    /**
     * Searches only within the given resource, so a group id that belongs to another resource is
     * not found.
     */
    override fun getGeoFencesGroup(groupId: Long, geoFenceGroupId: Long): GeoFencesGroup? =
        getGeoFencesGroups(groupId).find { it.id == geoFenceGroupId }

    /** The ids of the given resources' geofences (all of a resource for an empty list) that hold the point. */
    private fun zonesAt(point: Position, zoneIds: Map<Long, List<Long>>): Map<Long, List<Long>> {
        // For zoneIds {12: [3, 5]} and a point at 50.1, 8.6 this builds
        // {"spec":{"lat":50.1,"lon":8.6,"zoneId":{"12":[3,5]}}}; the answer maps resource ids to
        // the matching zone ids.
        val params = JsonObject().apply {
            add("spec", JsonObject().apply {
                addProperty("lat", point.latitude)
                addProperty("lon", point.longitude)
                add("zoneId", JsonObject().apply {
                    zoneIds.forEach { (resourceId, ids) -> add(resourceId.toString(), JsonArray().apply { ids.forEach { add(it) } }) }
                })
            })
        }
        return geoFenceApi.fetchZonesByPoint(apiUrl, params.toString(), sessionLocal.sessionId).unwrap()
    }

    override fun getGeoFencesByPoint(point: Position, geoFenceIds: List<String>, geoFenceType: (() -> Unit)?) {
        // Each entry of geoFenceIds is taken as a resource id with an empty zone list, so all of
        // that resource's zones are tested; an entry that is not a number throws
        // NumberFormatException.
        val found = zonesAt(point, geoFenceIds.associate { it.toLong() to emptyList() })
        // Resources with no hit are skipped, so no zone data call is made for them; each remaining
        // resource gets one call that asks for its hit ids only.
        val addresses = found.filterValues { it.isNotEmpty() }.flatMap { (resourceId, ids) ->
            val params = JsonObject().apply {
                addProperty("itemId", resourceId)
                add("col", JsonArray().apply { ids.forEach { add(it) } })
            }
            geoFenceApi.fetchZoneData(apiUrl, params.toString(), sessionLocal.sessionId).unwrap().map { Address(it.name, it.color) }
        }
        // Replaces any list kept for these coordinates, including with an empty list when no zone
        // holds the point.
        synchronized(nearbyAddresses) { nearbyAddresses[point.latitude to point.longitude] = addresses }
        // Runs on the caller's thread after the addresses are stored, so the callback can already
        // read them through getNearbyAddresses.
        geoFenceType?.invoke()
    }

    override fun saveNearbyAddresses(position: Position, resourceIds: List<String>) = getGeoFencesByPoint(position, resourceIds)

    /**
     * Null when no lookup for these exact coordinates has run since the last clear; an empty list
     * means a lookup ran and found nothing.
     */
    override fun getNearbyAddresses(position: Position): List<Address>? =
        synchronized(nearbyAddresses) { nearbyAddresses[position.latitude to position.longitude] }

    /**
     * Each unit with a position goes to the geofences (of those given) that hold it; geofences
     * that hold no unit are left out.
     */
    override fun matchUnitsToGeoFences(
        units: List<Pair<AppUnit, UnitState?>>,
        geoFences: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>> {
        // Geofence ids arrive as strings and are compared with each geofence id's toString.
        val wanted = getGeoFences().filter { it.id.toString() in geoFences }
        val byResource = wanted.groupBy({ it.resourceId }, { it.id })
        // With no wanted geofence, no server call is made.
        if (byResource.isEmpty()) return emptyMap()
        // A linked map keeps the geofences in the order in which units first matched them.
        val matched = linkedMapOf<GeoFenceDomainEntity, MutableList<Pair<AppUnit, UnitState?>>>()
        // One server call per unit with a position; units without a position are skipped. A unit
        // inside two wanted geofences is added to both lists: for example, zones 3 and 5 of
        // resource 12 both holding unit A give {3: [A], 5: [A]}.
        units.forEach { unit ->
            val position = unit.first.position ?: return@forEach
            zonesAt(position, byResource).forEach { (resourceId, ids) ->
                wanted.filter { it.resourceId == resourceId && it.id in ids }.forEach { matched.getOrPut(it) { mutableListOf() }.add(unit) }
            }
        }
        return matched
    }

    /**
     * unitType is sent as the resource id (itemId) and the request asks only for the column id;
     * null comes back when no returned zone has that id.
     */
    override fun getGeoFenceDetails(unitType: Long, id: Long, assignedOnly: Boolean): GeoFenceDetails? {
        val params = JsonObject().apply {
            addProperty("itemId", unitType)
            add("col", JsonArray().apply { add(id) })
        }
        return geoFenceApi.fetchZoneData(apiUrl, params.toString(), sessionLocal.sessionId).unwrap()
            .find { it.id == id }?.let { GeoFenceDetails(it.id, unitType, it.points, it.radius) }
    }

    /**
     * Serves both create and update: callMode picks the action, and the rest of the group,
     * including its full zone id list, is sent each time.
     */
    private fun editGroup(callMode: String, group: GeoFencesGroup): GeoFencesGroup {
        val params = JsonObject().apply {
            addProperty("itemId", group.resourceId)
            addProperty("id", group.id)
            addProperty("callMode", callMode)
            addProperty("n", group.name)
            addProperty("d", group.description)
            add("zns", JsonArray().apply { group.zoneIds.forEach { add(it) } })
        }
        val saved = geoFenceApi.fetchZonesGroup(apiUrl, params.toString(), group.resourceId, sessionLocal.sessionId).unwrap()
        // Drops both caches only after the server call returned, so the next read loads the edited
        // data; a call that throws leaves the caches as they were.
        clearGeoFences()
        return GeoFenceMapper.mapGeoFenceGroups(listOf(saved)).first()
    }

    override fun createGeoFencesGroup(geoFenceGroupEntity: GeoFencesGroup) = editGroup("create", geoFenceGroupEntity)

    override fun updateGeoFencesGroup(geoFenceGroupEntity: GeoFencesGroup) = editGroup("update", geoFenceGroupEntity)

    /**
     * Points go as objects with y as latitude and x as longitude, and w carries the radius.
     */
    private fun editZone(callMode: String, details: GeoFenceDetails): GeoFenceDomainEntity {
        val params = JsonObject().apply {
            addProperty("itemId", details.resourceId)
            addProperty("id", details.id)
            addProperty("callMode", callMode)
            addProperty("w", details.radius)
            add("p", JsonArray().apply {
                details.points.forEach { (lat, lon) -> add(JsonObject().apply { addProperty("y", lat); addProperty("x", lon) }) }
            })
        }
        val saved = geoFenceApi.fetchZone(apiUrl, params.toString(), details.resourceId, sessionLocal.sessionId).unwrap()
        clearGeoFences()
        return GeoFenceMapper.mapGeoFences(listOf(saved)).first()
    }

    override fun createGeoFence(geoFenceDetails: GeoFenceDetails) = editZone("create", geoFenceDetails)

    override fun updateGeoFence(geoFenceDetails: GeoFenceDetails) = editZone("update", geoFenceDetails)

    /** A geofence without an id is new. */
    override fun saveGeoFence(geoFenceDetails: GeoFenceDetails) =
        if (geoFenceDetails.id == 0L) createGeoFence(geoFenceDetails) else updateGeoFence(geoFenceDetails)

    /**
     * When the lookup finds no group with this id, nothing is sent and no error is raised.
     */
    private fun changeGroup(groupId: Long, change: (List<Long>) -> List<Long>) {
        val group = getGeoFencesGroups().find { it.id == groupId } ?: return
        updateGeoFencesGroup(group.copy(zoneIds = change(group.zoneIds)))
    }

    /**
     * distinct keeps an id that is already in the group from being added twice.
     */
    override fun addToGroup(groupId: Long, geoFenceId: Long) = changeGroup(groupId) { (it + geoFenceId).distinct() }

    /**
     * List minus an element removes its first occurrence; an id that is not in the group leaves
     * the list unchanged, but the update is still sent.
     */
    override fun removeFromGroup(groupId: Long, geoFenceId: Long) = changeGroup(groupId) { it - geoFenceId }

    /**
     * Takes the same instance lock as resources(), then the map's own lock.
     */
    @Synchronized
    override fun clearGeoFences() {
        resources = null
        synchronized(nearbyAddresses) { nearbyAddresses.clear() }
    }

    /**
     * Loads again at once, so the next reads need no server call.
     */
    override fun refreshGeoFences() {
        clearGeoFences()
        resources()
    }
}

/** Resource data flags: base, geofences and geofence groups. */
private const val RESOURCE_ZONE_FLAGS = 0x1 or 0x1000 or 0x80000

/**
 * The session's resources with their geofences and geofence groups (core/update_data_flags).
 */
fun GeoFenceApi.fetchResourceZones(sessionLocal: SessionSettings, apiUrl: String): List<ResourceData> {
    // Asks for the avl_resource items with RESOURCE_ZONE_FLAGS set.
    val spec = JsonObject().apply {
        add("spec", JsonArray().apply {
            add(JsonObject().apply {
                addProperty("type", "type")
                addProperty("data", "avl_resource")
                addProperty("flags", RESOURCE_ZONE_FLAGS)
                addProperty("mode", 0)
            })
        })
    }
    // A null answer becomes an empty list, which resources() then keeps like any other result.
    return fetchDataFlags(sessionLocal.getResourceId(), apiUrl, spec.toString(), sessionLocal.sessionId).unwrap().orEmpty()
}
