package com.jalberix.bravaro.data.model.item

import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.remote.commands.Command
import com.jalberix.bravaro.remote.model.VideoParams

/**
 * An item with its id. Field names the item's plain columns.
 */
open class ItemData(val id: Long) {
    enum class Field {
        UID, NAME, HARDWARE, FIRST_PHONE, SECOND_PHONE, ICON_URL, CHANGE_ICON_COUNTER, USER_ACCESS_LEVEL,
        MEASURE_SYSTEM, ENGINE_HOURS_COUNTER, MILEAGE_COUNTER, GPRS_COUNTER, PROPERTY, UNIT_CONNECTION_STATUS
    }
}

/**
 * A unit as the server gives it. A reply or an event may carry only some fields: the others are
 * null, and notNullFields names the plain fields it carries.
 */
class UnitData(
    id: Long,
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
    val position: PositionData? = null,
    val sensors: List<SensorData>? = null,
    val parameters: List<ParameterData>? = null,
    val profileFields: List<ProfileFieldData>? = null,
    val commands: List<Command>? = null,
    val customFields: Map<Long, Pair<String, String>>? = null,
    val adminFields: Map<Long, Pair<String, String>>? = null,
    val videoParams: VideoParams? = null,
    var trailer: List<Trailer>? = null,
    var messageTime: Long? = null
) : ItemData(id) {

    val notNullFields: Map<Field, Any?>
        get() = linkedMapOf<Field, Any?>(
            Field.UID to uid,
            Field.NAME to name,
            Field.HARDWARE to hardware,
            Field.FIRST_PHONE to firstPhoneNumber,
            Field.SECOND_PHONE to secondPhoneNumber,
            Field.ICON_URL to iconUrl,
            Field.CHANGE_ICON_COUNTER to changeIconCounter,
            Field.USER_ACCESS_LEVEL to userAccessLevel,
            Field.MEASURE_SYSTEM to measureSystem,
            Field.ENGINE_HOURS_COUNTER to engineHoursCounter,
            Field.MILEAGE_COUNTER to mileageCounter,
            Field.GPRS_COUNTER to gprsCounter,
            Field.PROPERTY to property,
            Field.UNIT_CONNECTION_STATUS to unitConnectionStatus
        ).filterValues { it != null }
}

/** The custom properties of a unit the app keeps: icon rotation (1 or 0) and the raw values. */
class UnitPropertyData(var imageRotation: Int? = null, val values: Map<String, String> = emptyMap())

/** A trailer bound to a unit. */
data class Trailer(val id: Long, val name: String, val unitId: Long)

/** The value of one sensor in a unit state. */
data class SensorState(val sensorId: Long, val value: String)

/**
 * The live state of a unit: start of the current trip or parking (s), ignition, fuel and charge
 * level texts and the sensor values.
 */
class UnitState(
    val id: Long,
    val from: Long? = null,
    var ignition: Boolean? = null,
    var fuelLevel: String? = null,
    var chargeLevel: String? = null,
    var sensorStates: List<SensorState>? = null,
    val isMoving: Boolean = false
)
