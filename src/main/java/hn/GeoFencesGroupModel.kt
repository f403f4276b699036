package hn

import to.GeofenceModel

/**
 * A geofence group as the groups list shows it, with the geofences in it.
 */
data class GeoFencesGroupModel(
    val id: Long,
    val name: String,
    val resourceId: Long = 0,
    val description: String = "",
    val geofences: List<GeofenceModel> = emptyList()
)
