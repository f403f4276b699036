package com.jalberix.bravaro.local.composite

import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity

/**
 * A unit with its position; when written, also with its sensors, parameters and profile fields.
 */
data class UnitWithPosition(
    val unit: UnitEntity,
    val position: PositionEntity?,
    val sensors: List<SensorEntity> = emptyList(),
    val parameters: List<ParameterEntity> = emptyList(),
    val profileFields: List<ProfileFieldEntity> = emptyList()
)
