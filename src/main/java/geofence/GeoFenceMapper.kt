/*
 * Maps server geofences and geofence groups to domain entities one to one, keeping list order.
 */
package geofence

import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity
import com.jalberix.bravaro.domain.entities.geofences.GeoFencesGroup
import com.jalberix.bravaro.remote.model.GeoFence
import com.jalberix.bravaro.remote.model.GeoFencesGroup as RemoteGeoFencesGroup

object GeoFenceMapper {

    fun mapGeoFences(geoFences: List<GeoFence>): List<GeoFenceDomainEntity> = geoFences.map {
        // An empty icon string becomes a null iconUrl, so domain code sees no icon rather than a
        // blank one.
        GeoFenceDomainEntity(it.id, it.resourceId, it.name, it.description, it.type, iconUrl = it.icon.takeIf { icon -> icon.isNotEmpty() })
    }

    fun mapGeoFenceGroups(groups: List<RemoteGeoFencesGroup>): List<GeoFencesGroup> = groups.map {
        GeoFencesGroup(it.id, it.resourceId, it.name, it.description, it.zones)
    }
}
