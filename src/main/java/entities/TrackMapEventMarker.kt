package entities

import com.jalberix.bravaro.domain.entities.UnitEvent
import map.cluster.ClusterItem
import mapobjects.MapMarker

/**
 * The map marker of one track event; ClusterTrackManager groups these.
 */
class TrackMapEventMarker(
    val event: UnitEvent,
    latitude: Double,
    longitude: Double
) : MapMarker(latitude, longitude), ClusterItem
