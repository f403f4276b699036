package com.jalberix.bravaro.data.repository.gis

/** A geofence's shape from resource/get_zone_data: points (lat, lon) and radius (m) for circles. */
data class GeoFenceDetailsData(
    val id: Long,
    val resourceId: Long,
    val name: String,
    val type: Int,
    val color: Int?,
    val radius: Double,
    val points: List<Pair<Double, Double>>
)
