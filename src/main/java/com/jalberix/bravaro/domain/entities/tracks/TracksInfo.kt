package com.jalberix.bravaro.domain.entities.tracks

import com.jalberix.bravaro.domain.entities.Location

/**
 * The extent of a built track: its bounds and its first and last points.
 */
data class TracksInfo(
    val southwestLat: Double,
    val southwestLon: Double,
    val northeastLat: Double,
    val northeastLon: Double,
    val firstPosition: Location?,
    val lastPosition: Location?
)
