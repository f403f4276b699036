package com.jalberix.bravaro.domain.entities

/**
 * The live state of a unit: ignition, motion and its sensors' values.
 */
data class UnitState(
    val unitId: Long,
    val ignition: Boolean? = null,
    val isMoving: Boolean = false,
    val fuelLevel: Double? = null,
    val chargeLevel: Double? = null,
    val lastUpdate: Long? = null,
    val sensors: List<SensorState> = emptyList()
)
