/*
 * Declares geofence access: lookups by point, id and group; creating, updating and saving
 * geofences and their groups; group membership changes; clearing and refreshing; nearby addresses;
 * and matching units to geofences. Create, update and save calls return the resulting entity
 * rather than Unit, while membership changes, clearing and refreshing return nothing.
 * getGeoFenceDetails, getGeoFencesGroup and getNearbyAddresses may return null.
 */
package app.repository

import com.jalberix.bravaro.domain.entities.Address
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitState
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDetails
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup

interface GeoFenceRepository {
    /**
     * Returns Unit; its only other output in the signature is the optional no-argument callback,
     * which is null by default.
     */
    fun getGeoFencesByPoint(point: Position, geoFenceIds: List<String>, geoFenceType: (() -> Unit)? = null)
    fun getGeoFenceDetails(unitType: Long, id: Long, assignedOnly: Boolean): GeoFenceDetails?
    fun getGeoFences(groupId: Long? = null): List<GeoFenceDomainEntity>
    fun createGeoFencesGroup(geoFenceGroupEntity: GeoFencesGroup): GeoFencesGroup
    fun updateGeoFencesGroup(geoFenceGroupEntity: GeoFencesGroup): GeoFencesGroup
    fun createGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity
    fun updateGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity
    fun addToGroup(groupId: Long, geoFenceId: Long)
    fun removeFromGroup(groupId: Long, geoFenceId: Long)
    fun saveGeoFence(geoFenceDetails: GeoFenceDetails): GeoFenceDomainEntity
    fun clearGeoFences()
    fun refreshGeoFences()
    fun getGeoFencesGroup(groupId: Long, geoFenceGroupId: Long): GeoFencesGroup?
    fun getGeoFencesGroups(groupId: Long? = null): List<GeoFencesGroup>
    /**
     * Maps each geofence to unit-and-state pairs in which the state may be null, so consumers
     * check the state pair by pair.
     */
    fun matchUnitsToGeoFences(
        units: List<Pair<AppUnit, UnitState?>>,
        geoFences: List<String>
    ): Map<GeoFenceDomainEntity, List<Pair<AppUnit, UnitState?>>>
    fun getNearbyAddresses(position: Position): List<Address>?

    /** Stores the resources whose geofences are searched near the position. */
    fun saveNearbyAddresses(position: Position, resourceIds: List<String>)
}
