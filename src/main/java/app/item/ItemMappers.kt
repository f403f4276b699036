/*
 * Converts data-layer records into domain entities for the screens. Each mapper copies fields one
 * to one, turns nulls into empty values and passes icon urls through iconWithSession. The list
 * forms map their element form, and toWelmeRix builds its units through toAppUnit.
 */
package app.item

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.ParameterData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.ResourceData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Driver
import com.jalberix.bravaro.domain.entities.Group
import com.jalberix.bravaro.domain.entities.Parameter
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.Resource
import com.jalberix.bravaro.domain.entities.Sensor
import com.jalberix.bravaro.domain.entities.SimpleUnit
import com.jalberix.bravaro.remote.item.ItemMapper
import time.ZonedTime

// Units, groups, sensors and positions of the data layer in the screens' form. Icon urls get the
// session id sid, which the server's image service asks for.

private fun iconWithSession(iconUrl: String?, sid: String): String? =
    iconUrl?.let { if (it.contains("?")) it else "$it?sid=$sid" }

/**
 * Keeps only each resource's id.
 */
fun List<ResourceData>.toResources(): List<Resource> = map { Resource(it.id) }

/**
 * Copies the id, name and unit ids as they are.
 */
fun GroupData.toGroup(sid: String): Group = Group(id, name, unitIds)

fun List<GroupData>.toGroups(sid: String): List<Group> = map { it.toGroup(sid) }

/**
 * A null name becomes empty. The icon "u/1.png" with sid "s9" becomes "u/1.png?sid=s9", while a
 * url that already holds a query, such as "u/1.png?b=2", stays unchanged, and a null url stays
 * null.
 */
fun List<UnitData>.toSimpleUnits(sid: String): List<SimpleUnit> = map { SimpleUnit(it.id, it.name.orEmpty(), iconWithSession(it.iconUrl, sid)) }

/**
 * The unit with its bound drivers; columnCount, serverTime, isSoundEnabled and isOffline are the
 * session's display settings the unit is shown under.
 */
@Suppress("UNUSED_PARAMETER")
fun UnitData.toAppUnit(
    sid: String,
    columnCount: Int,
    serverTime: ZonedTime,
    isSoundEnabled: Boolean,
    isOffline: Boolean,
    drivers: List<Driver>
): AppUnit = AppUnit(
    id = id,
    name = name.orEmpty(),
    iconUrl = iconWithSession(iconUrl, sid),
    hardware = hardware,
    userAccessLevel = userAccessLevel,
    position = position?.toPosition(),
    messageTime = messageTime,
    phone = firstPhoneNumber,
    drivers = drivers,
    customFields = customFields.orEmpty().values.associate { it.first to it.second },
    videoCommands = commands.orEmpty().mapNotNull { it.type }
)

/**
 * Every unit gets an empty driver list.
 */
fun List<UnitData>.toWelmeRix(sid: String, columnCount: Int, serverTime: ZonedTime, isSoundEnabled: Boolean, isOffline: Boolean): List<AppUnit> =
    map { it.toAppUnit(sid, columnCount, serverTime, isSoundEnabled, isOffline, emptyList()) }

/**
 * A null type, name, metrics or parameter becomes an empty string; both flags are read from the
 * sensor's config by ItemMapper.
 */
fun List<SensorData>.toSensors(): List<Sensor> = map {
    Sensor(
        unitId = it.unitId,
        sensorId = it.sensorId,
        type = it.type.orEmpty(),
        name = it.name.orEmpty(),
        position = it.position,
        metrics = it.metrics.orEmpty(),
        parameter = it.parameter.orEmpty(),
        areTextParams = ItemMapper.hasTextParams(it.config),
        appearInPopup = ItemMapper.appearsInPopup(it.config)
    )
}

/** Parameter values are JSON texts: a string value loses its quotes. */
fun List<ParameterData>.toParameters(): List<Parameter> = map { Parameter(it.name, it.value.removeSurrounding("\""), it.at) }

/**
 * Copies the seven fields in the order in which Position's constructor takes them.
 */
fun PositionData.toPosition(): Position = Position(latitude, longitude, time, speed, course, altitude, satellites)
