/*
 * A unit's sensor; metrics and parameter default to empty, and popup display defaults to on.
 */
package com.jalberix.bravaro.domain.entities

data class Sensor(
    val unitId: Long,
    val sensorId: Long,
    val type: String,
    val name: String,
    val position: Int = 0,
    val metrics: String = "",
    val parameter: String = "",
    val areTextParams: Boolean = false,
    val intervalDescriptions: List<String> = emptyList(),
    val appearInPopup: Boolean = true
)
