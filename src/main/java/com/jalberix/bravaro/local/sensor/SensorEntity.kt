package com.jalberix.bravaro.local.sensor

/** A sensor of a unit (sensors table). */
data class SensorEntity(
    val unitId: Long,
    val sensorId: Long,
    val name: String?,
    val type: String?,
    val metrics: String?,
    val parameter: String?,
    val description: String?,
    val config: String?,
    val position: Int
)

/** A profile field of a unit (profile_fields table). */
data class ProfileFieldEntity(val unitId: Long, val name: String, val value: String?)
