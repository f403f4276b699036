package com.jalberix.bravaro.domain.entities.geofences

/** A geofence of a resource. */
data class GeoFenceDomainEntity(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val description: String = "",
    val type: Int = 0,
    val color: Int? = null,
    val iconUrl: String? = null
)

/** A geofence with its shape: points (lat, lon) and radius (m) for circles. */
data class GeoFenceDetails(val id: Long, val resourceId: Long, val points: List<Pair<Double, Double>>, val radius: Double = 0.0)

/** A group of geofences of a resource. */
data class GeoFencesGroup(val id: Long, val resourceId: Long, val name: String, val description: String = "", val zoneIds: List<Long> = emptyList())
