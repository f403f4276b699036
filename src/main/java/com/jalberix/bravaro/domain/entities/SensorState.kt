package com.jalberix.bravaro.domain.entities

/**
 * The current value of one sensor of a unit.
 */
data class SensorState(
    val id: Long,
    val type: String,
    val name: String,
    val value: String,
    val areTextParams: Boolean = false,
    val intervalDescriptions: List<String> = emptyList(),
    val appearInPopup: Boolean = true
)
