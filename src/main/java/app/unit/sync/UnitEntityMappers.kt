/*
 * Converts the unit records the app receives into the rows that ItemDao and UnitStateDao store,
 * and back. A UnitData becomes one UnitWithPosition that bundles the unit row with its position,
 * sensor, parameter and profile-field rows. Missing lists become empty ones, and the unit's id is
 * stamped onto the position and parameter rows, while sensors and profile fields keep their own
 * unitId. The way back rebuilds only the unit columns and the position from the row and takes
 * every other list from the caller.
 */
package app.unit.sync

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ProfileFieldData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.SensorState
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.item.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.item.UnitStateEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity
import com.jalberix.bravaro.remote.commands.Command

// Units, groups and states between the data models and the database rows.

fun UnitData.toUnitWithPosition(): UnitWithPosition = UnitWithPosition(
    UnitEntity(
        id, uid, name, hardware, firstPhoneNumber, secondPhoneNumber, iconUrl, changeIconCounter, userAccessLevel,
        measureSystem, engineHoursCounter, mileageCounter, gprsCounter, property, unitConnectionStatus, videoParams?.statusFlags
    ),
    position?.toPositionEntity(id),
    sensors?.toSensorEntities().orEmpty(),
    parameters?.toParameterEntities(id).orEmpty(),
    profileFields?.toProfileFieldEntities().orEmpty()
)

/**
 * Child lists, custom and admin fields and trailers come only from the arguments and stay null
 * when left out. Stored video status flags are wrapped in a new VideoParams with only statusFlags
 * set; null flags give null videoParams.
 */
fun UnitWithPosition.toUnitData(
    sensors: List<SensorEntity>? = null,
    profileFields: List<ProfileFieldEntity>? = null,
    customFields: Map<Long, Pair<String, String>>? = null,
    adminFields: Map<Long, Pair<String, String>>? = null,
    parameters: List<ParameterEntity>? = null,
    trailers: List<Trailer>? = null
): UnitData = UnitData(
    id = unit.id,
    uid = unit.uid,
    name = unit.name,
    hardware = unit.hardware,
    firstPhoneNumber = unit.firstPhoneNumber,
    secondPhoneNumber = unit.secondPhoneNumber,
    iconUrl = unit.iconUrl,
    changeIconCounter = unit.changeIconCounter,
    userAccessLevel = unit.userAccessLevel,
    measureSystem = unit.measureSystem,
    engineHoursCounter = unit.engineHoursCounter,
    mileageCounter = unit.mileageCounter,
    gprsCounter = unit.gprsCounter,
    property = unit.property,
    unitConnectionStatus = unit.unitConnectionStatus,
    position = position?.let { PositionData(it.latitude, it.longitude, it.time, it.flag, it.speed, it.course, it.altitude, it.satellites) },
    sensors = sensors?.toSensorData(),
    parameters = parameters?.map { ParameterData(it.name, it.value, it.at) },
    profileFields = profileFields?.map { ProfileFieldData(it.unitId, it.name, it.value) },
    customFields = customFields,
    adminFields = adminFields,
    videoParams = unit.videoStatusFlags?.let { flags -> com.jalberix.bravaro.remote.model.VideoParams().apply { statusFlags = flags } },
    trailer = trailers
)

/**
 * Calls toUnitData with no arguments, so each result has unit columns and position, but sensors,
 * parameters and the other lists are null.
 */
fun List<UnitWithPosition>.toUnitDataList(): List<UnitData> = map { it.toUnitData() }

/**
 * associate keeps the last value when two groups map to equal GroupData keys.
 */
fun Map<GroupEntity, List<UnitWithPosition>>.toUnitDataMap(): Map<GroupData, List<UnitData>> =
    entries.associate { (group, units) -> group.toGroupData() to units.toUnitDataList() }

fun GroupEntity.toGroupData(): GroupData = GroupData(id, name, unitIds, iconUrl, userAccessLevel)

fun List<GroupData>.toGroupEntities(): List<GroupEntity> = map { GroupEntity(it.id, it.name, it.unitIds, it.iconUrl, it.userAccessLevel) }

/**
 * The caller supplies unitId; it is the only link to the unit that the row gets.
 */
fun PositionData.toPositionEntity(unitId: Long): PositionEntity =
    PositionEntity(unitId, latitude, longitude, time, flag, speed, course, altitude, satellites)

fun List<SensorData>.toSensorEntities(): List<SensorEntity> =
    map { SensorEntity(it.unitId, it.sensorId, it.name, it.type, it.metrics, it.parameter, it.description, it.config, it.position) }

fun List<SensorEntity>.toSensorData(): List<SensorData> =
    map { SensorData(it.unitId, it.sensorId, it.name, it.type, it.metrics, it.parameter, it.description, it.config, it.position) }

/**
 * Every row gets the caller's unitId: unit 7 with two parameters yields two rows with unitId 7.
 */
fun List<ParameterData>.toParameterEntities(unitId: Long): List<ParameterEntity> = map { ParameterEntity(unitId, it.name, it.value, it.at) }

/**
 * Unnamed fields are dropped, so three fields with one null name give two rows; the !! relies on
 * that filter.
 */
fun List<ProfileFieldData>.toProfileFieldEntities(): List<ProfileFieldEntity> =
    filter { it.name != null }.map { ProfileFieldEntity(it.unitId, it.name!!, it.value) }

/**
 * Commands follow the same rule, and each row gets the caller's unitId rather than one taken from
 * the command.
 */
fun List<Command>.toCommandEntities(unitId: Long): List<CommandEntity> =
    filter { it.name != null }.map { CommandEntity(unitId, it.name!!, it.type, it.link, it.param, it.accessLevel) }

/**
 * Null when the unit has no command list, which keeps a missing list apart from an empty one.
 */
fun UnitData.toCommandEntities(): List<CommandEntity>? = commands?.toCommandEntities(id)

fun List<UnitState>.toUnitStateEntities(): List<UnitStateEntity> = map {
    // Sensor states are flattened to a map from sensorId to value; if two states share a sensorId,
    // the later value wins.
    UnitStateEntity(it.id, it.from, it.ignition, it.fuelLevel, it.chargeLevel, it.isMoving, it.sensorStates?.associate { state -> state.sensorId to state.value })
}

/**
 * Rebuilds SensorState entries in the map's iteration order; isMoving goes last in UnitState's
 * argument order.
 */
fun UnitStateEntity.toUnitState(): UnitState =
    UnitState(unitId, from, ignition, fuelLevel, chargeLevel, sensorStates?.map { SensorState(it.key, it.value) }, isMoving)

/**
 * Indexes states by unitId; with repeated ids the last state is kept.
 */
fun List<UnitStateEntity>.toUnitStateMap(): Map<Long, UnitState> = associate { it.unitId to it.toUnitState() }
