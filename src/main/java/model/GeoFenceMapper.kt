/*
 * Turns a domain geofence into the list's GeoFence, taking the bundled icon for its type from
 * IconMapper.
 */
package model

import app.model.IconMapper
import com.jalberix.bravaro.domain.entities.geofences.GeoFenceDomainEntity

object GeoFenceMapper {

    fun toGeoFence(geoFence: GeoFenceDomainEntity): GeoFence =
        GeoFence(geoFence.id, geoFence.resourceId, geoFence.name, geoFence.iconUrl, IconMapper.drawableFor(geoFence.type))
}
