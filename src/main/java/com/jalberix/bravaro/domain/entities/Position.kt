package com.jalberix.bravaro.domain.entities

/**
 * A position of a unit: coordinates, time (s), speed (km/h) and course (degrees).
 */
data class Position(
    val latitude: Double,
    val longitude: Double,
    val time: Long,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Double = 0.0,
    val satellites: Int = 0
)
