package com.jalberix.bravaro.local.item

import com.jalberix.bravaro.data.model.item.UnitPropertyData

/** A row of the units table. */
data class UnitEntity(
    val id: Long,
    val uid: String? = null,
    val name: String? = null,
    val hardware: Long? = null,
    val firstPhoneNumber: String? = null,
    val secondPhoneNumber: String? = null,
    val iconUrl: String? = null,
    val changeIconCounter: Int? = null,
    val userAccessLevel: Long? = null,
    val measureSystem: Int? = null,
    val engineHoursCounter: Long? = null,
    val mileageCounter: Long? = null,
    val gprsCounter: Long? = null,
    val property: UnitPropertyData? = null,
    val unitConnectionStatus: Int? = null,
    val videoStatusFlags: Int? = null
)

/** The last known position of a unit (positions table). */
data class PositionEntity(
    val unitId: Long,
    val latitude: Double,
    val longitude: Double,
    val time: Long,
    val flag: Int? = null,
    val speed: Int = 0,
    val course: Int = 0,
    val altitude: Double = 0.0,
    val satellites: Int = 0
)

/** A unit group and its units (groups table). */
data class GroupEntity(val id: Long, val name: String, val unitIds: List<Long>, val iconUrl: String? = null, val userAccessLevel: Long? = null)

/** The live state of a unit (unit_states table); sensorStates is sensor id → value. */
data class UnitStateEntity(
    val unitId: Long,
    val from: Long?,
    val ignition: Boolean?,
    val fuelLevel: String?,
    val chargeLevel: String?,
    val isMoving: Boolean,
    val sensorStates: Map<Long, String>?
)
