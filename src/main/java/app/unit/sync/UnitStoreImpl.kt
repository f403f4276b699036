/*
 * Keeps units, groups, sensors and unit states for the ItemLocal interface, combining database
 * access through the DAOs with in-memory maps keyed by unit id. Message times, custom fields,
 * admin fields and trailers live only in those maps; reads attach them to units loaded from
 * itemDao, and clear() empties them. Incoming unit states are merged with the stored ones before
 * saving. saveUnits collects positions, sensors, profile fields, parameters, commands and one
 * UPDATE statement per unit, then passes everything to itemDao.applyChanges in a single call.
 */
package app.unit.sync

import android.database.DatabaseUtils
import androidx.sqlite.db.SimpleSQLiteQuery

import com.jalberix.bravaro.data.model.GroupData
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.data.model.SensorData
import com.jalberix.bravaro.data.model.item.ItemData.Field
import com.jalberix.bravaro.data.model.item.SensorState
import com.jalberix.bravaro.data.model.item.Trailer
import com.jalberix.bravaro.data.model.item.UnitData
import com.jalberix.bravaro.data.model.item.UnitPropertyData
import com.jalberix.bravaro.data.model.item.UnitState
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.database.converter.UnitPropertyConverter
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity

import app.item.ItemLocal

import types.ItemType

import app.unitstate.UnitStateDao

import app.command.CommandDao

import app.session2.MonitoringIdsUpdater

class UnitStoreImpl(
    private val itemDao: ItemDao,
    private val unitStateDao: UnitStateDao,
    private val commandDao: CommandDao,
    private val monitoringDao: MonitoringIdsUpdater
) : ItemLocal {

    /**
     * Written by replaceUnits and saveUnits only when a unit carries a non-null time, so a unit
     * that later arrives without a time keeps its old entry until clear().
     */
    private val messageTimes = mutableMapOf<Long, Long?>()

    /**
     * Each saved unit with a non-null map replaces its whole entry; getUnit reads it back by id.
     */
    private val customFields = mutableMapOf<Long, Map<Long, Pair<String, String>>>()
    private val adminFields = mutableMapOf<Long, Map<Long, Pair<String, String>>>()
    private val trailers = mutableMapOf<Long, List<Trailer>>()

    /**
     * Null when the unit is not stored or has no position.
     */
    private fun findPosition(id: Long): PositionEntity? =
        itemDao.getUnitWithPosition(id)?.position

    /**
     * Merges each incoming state with the stored one: scalar fields take the incoming value unless
     * it is missing, and sensor values are combined by sensor id. When the incoming state has no
     * from value but a stored one exists, the stored object itself is reused and mutated.
     */
    override fun updateUnitStates(unitsState: List<UnitState>) {
        // Loaded once up front so each incoming state is looked up in a map instead of queried
        // separately.
        val previousUnitStates = getUnitStates()
        val actualUnitsState = mutableListOf<UnitState>()

        unitsState.forEach { currentUnitState: UnitState ->
            val previousUnitState: UnitState? = previousUnitStates?.get(currentUnitState.id)

            // Если атрибута нет, то берем его из предыдущего значения
            val unitState =
                if (currentUnitState.from == null && previousUnitState != null) previousUnitState else currentUnitState

            // Дополнение состояния
            unitState.ignition = if (currentUnitState.ignition == null) previousUnitState?.ignition else currentUnitState.ignition
            // isNullOrEmpty makes an empty string count as missing, so it falls back to the
            // previous value.
            unitState.fuelLevel = if (currentUnitState.fuelLevel.isNullOrEmpty()) previousUnitState?.fuelLevel else currentUnitState.fuelLevel
            unitState.chargeLevel = if (currentUnitState.chargeLevel.isNullOrEmpty()) previousUnitState?.chargeLevel else currentUnitState.chargeLevel

            // Without a stored state the incoming sensor list is kept as it is, null included.
            if (previousUnitState == null)
                unitState.sensorStates = currentUnitState.sensorStates
            else {
                val sensorsMap: MutableMap<Long, String> = mutableMapOf()
                val previousStateMap = previousUnitState.sensorStates?.associate { it.sensorId to it.value } ?: mapOf()
                sensorsMap.putAll(previousStateMap)
                val unitStateMap = currentUnitState.sensorStates?.associate { it.sensorId to it.value } ?: mapOf()
                // Order matters: incoming values overwrite stored ones with the same id. Example:
                // stored {1:"a", 2:"b"} and incoming {2:"c", 3:"d"} give {1:"a", 2:"c", 3:"d"}.
                sensorsMap.putAll(unitStateMap)

                unitState.sensorStates =
                    sensorsMap.map { SensorState(it.key, it.value) }
            }

            actualUnitsState.add(unitState)
        }

        unitStateDao.saveAll(actualUnitsState.toUnitStateEntities())
    }

    override fun getUnitStates(): Map<Long, UnitState>? {
        return unitStateDao.getAll()?.toUnitStateMap()
    }

    override fun getUnitState(id: Long): UnitState? {
        return unitStateDao.getById(id)?.toUnitState()
    }

    override fun getUnitsByGroup(b: Boolean): Map<GroupData, List<UnitData>> {
        val unitsByGroup = itemDao.getUnitsByGroup(b).toUnitDataMap().toMutableMap()
        unitsByGroup.values.forEach { units ->
            units.forEach { unit ->
                unit.messageTime = messageTimes[unit.id]
            }
        }

        // Groups that monitoringDao lists for the flag but that have no units in the result are
        // added with an empty list. This happens only if itemDao still knows the group, so the !!
        // below cannot meet a missing key.
        val monitoringIdsUpdater = monitoringDao.getGroupIds(b)
        val groups = itemDao.getGroups()

        val groupsMap = groups.associateBy { it.id }
        val groupIds = unitsByGroup.keys.map { it.id }
        monitoringIdsUpdater.forEach {
            if (!groupIds.contains(it.toLong()) && groupsMap.containsKey(it.toLong())) {
                val monitoringGroup = groupsMap[it.toLong()]
                unitsByGroup[monitoringGroup!!.toGroupData()] = emptyList()
            }
        }

        return unitsByGroup
    }

    override fun getGroupIds(): List<Long> {
        return itemDao.getGroups().map { it.id }
    }

    override fun getMaxUnitId(): Long {
        return itemDao.getMaxId()
    }

    override fun setIconUrl(id: Long, iconUrl: String) {
        itemDao.updateIconUrl(id, iconUrl)
    }

    override fun setName(id: Long, name: String) {
        itemDao.updateName(id, name)
    }

    /**
     * true stores 1 and false stores 0. The whole property is then serialised back to JSON and
     * written. Nothing happens if the unit or its property is absent.
     */
    override fun setImageRotation(id: Long, add: Boolean) {
        itemDao.getUnitEntity(id)
            ?.property
            ?.also { property ->
                property.imageRotation = if (add) 1 else 0
                val json = UnitPropertyConverter.convert(property)
                itemDao.updateProperty(id, json)
            }
    }


    override fun getUnits(): List<UnitData> {
        val unitData = itemDao.getUnitsAll().toUnitDataList()
        unitData.forEach { unit -> unit.messageTime = messageTimes[unit.id] }
        return unitData
    }

    /**
     * The flag picks the DAO query and is also passed through to it.
     */
    override fun getUnitsFiltered(b: Boolean): List<UnitData> {
        val result = if (b) itemDao.getUnitsFilteredOn(b)
        else itemDao.getUnitsFilteredOff(b)

        val data = result.toUnitDataList()

        data.forEach { unit ->
            unit.messageTime = messageTimes[unit.id]
        }

        return data
    }

    /**
     * Throws NullPointerException through the final !! when no unit with this id exists; the
     * in-memory maps supply fields that the database does not hold.
     */
    override fun getUnit(id: Long): UnitData {
        val sensors = itemDao.getSensorEntities(id)
        val profileFields = itemDao.getProfileFields(id)
        val parameters = itemDao.getParameters(id)
        return itemDao.getUnitWithPosition(id)
            ?.toUnitData(
                sensors,
                profileFields,
                customFields[id],
                adminFields[id],
                parameters,
                trailers[id]
            )
            .apply { this?.messageTime = messageTimes[id] }!!
    }

    override fun clear() {
        messageTimes.clear()
        customFields.clear()
        adminFields.clear()
        trailers.clear()
    }

    /**
     * The casts are unchecked, so a list of the wrong element type fails only when an element is
     * used. Units and groups are both written with nothing removed.
     */
    override fun applyChanges(items: Map<ItemType, List<Any>>) {
        if (items.containsKey(ItemType.AVL_UNIT)) {
            replaceUnits(items[ItemType.AVL_UNIT] as List<UnitData>, emptyList())
        }
        if (items.containsKey(ItemType.AVL_UNIT_GROUP)) {
            saveGroups(items[ItemType.AVL_UNIT_GROUP] as List<GroupData>, emptyList())
        }
    }

    /**
     * The parameter and sensor entities built from the incoming units are passed to the delete
     * calls before the unit rows are replaced. Commands are inserted last.
     */
    override fun replaceUnits(addUnits: List<UnitData>, removeIds: List<Long>) {
        val unitsWithPosition = mutableListOf<UnitWithPosition>()
        val commands = mutableListOf<CommandEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val addParameters = mutableListOf<ParameterEntity>()

        for (unit in addUnits) {
            unitsWithPosition.add(unit.toUnitWithPosition())
            unit.toCommandEntities()?.let { commands.addAll(it) }
            unit.sensors?.toSensorEntities()?.let { sensors.addAll(it) }
            unit.messageTime?.let { messageTimes[unit.id] = it }
            unit.parameters?.let { params ->
                addParameters.addAll(params.toParameterEntities(unit.id))
            }
        }

        itemDao.deleteParameters(addParameters)
        itemDao.deleteSensors(sensors)
        itemDao.replaceUnits(unitsWithPosition, removeIds)
        commandDao.insertAll(commands)
    }

    override fun saveUnits(units: List<UnitData>) {
        val affectedUnitIds = mutableSetOf<Long?>()

        val commands = mutableListOf<CommandEntity>()
        val positions = mutableListOf<PositionEntity>()
        val sensors = mutableListOf<SensorEntity>()
        val parameters = mutableListOf<ParameterEntity>()
        val profileFields = mutableListOf<ProfileFieldEntity>()
        val updateQueries = mutableListOf<SimpleSQLiteQuery>()

        units.forEach { unit ->
            unit.customFields?.let { fields ->
                customFields[unit.id] = fields
            }

            unit.parameters?.let { params ->
                parameters.addAll(params.toParameterEntities(unit.id))
            }

            unit.adminFields?.let { fields ->
                adminFields[unit.id] = fields
            }

            unit.trailer?.let { trailer ->
                trailers[unit.id] = trailer
            }

            unit.messageTime?.let { time ->
                messageTimes[unit.id] = time
            }

            // The stored position is read per unit, so each unit costs one query. The new position
            // is then chosen case by case.
            val position: PositionData? = unit.position
            val lastPosition = findPosition(unit.id)

            when {
                position == null -> null
                lastPosition == null -> position
                // This case applies only if the new latitude and longitude are both non-zero. A
                // fix with one zero coordinate falls through to the time comparison.
                lastPosition.latitude == 0.0 && lastPosition.longitude == 0.0 &&
                        position.latitude != 0.0 && position.longitude != 0.0 -> position

                else ->
                    if (lastPosition.time < position.time) {
                        // Newer zero-coordinate fixes with a flag keep the stored coordinates.
                        // Example: stored (55.7, 37.6) at time 100 and incoming (0, 0) with a flag
                        // at time 120 save (55.7, 37.6) at time 120.
                        if (position.latitude == 0.0 && position.longitude == 0.0 && position.flag != null) {
                            position.run {
                                copy(
                                    latitude = lastPosition.latitude,
                                    longitude = lastPosition.longitude
                                )
                            }
                        } else {
                            position
                        }
                    } else {
                        // A position no newer than the stored one is saved only when it has a
                        // flag; otherwise nothing is written for this unit.
                        if (position.flag != null) {
                            position
                        } else null
                    }
            }?.toPositionEntity(unit.id)?.let { positions.add(it) }


            // Only units that carry a command list, even an empty one, are marked as affected.
            unit.commands?.let { cmds ->
                commands.addAll(cmds.toCommandEntities(unit.id))
                affectedUnitIds.add(unit.id)
            }

            unit.sensors?.let { sens ->
                sensors.addAll(sens.toSensorEntities())
            }

            unit.profileFields?.let { fields ->
                profileFields.addAll(fields.toProfileFieldEntities())
            }

            // Each unit adds its own UPDATE statement, run as a query of its own. Units with no
            // mapped fields add nothing.
            buildUpdateSql(unit).takeIf { it.isNotEmpty() }?.let { updateQueries.add(SimpleSQLiteQuery(it)) }
        }
        // Everything gathered for all units goes to the DAO in one call.
        itemDao.applyChanges(
            positions,
            sensors,
            profileFields,
            updateQueries,
            affectedUnitIds,
            commands,
            parameters
        )
    }

    override fun loadAllSensors(): List<SensorData> {
        return itemDao.getSensorsAll().toSensorData()
    }

    override fun loadSensors(): List<SensorData> {
        return itemDao.getSensors().toSensorData()
    }

    override fun loadSensorRecords(): List<SensorData> {
        return itemDao.getSensorRecords().toSensorData()
    }

    override fun saveGroups(
        groups: List<GroupData>,
        removeIds: List<Long>
    ) {
        itemDao.saveGroups(groups.toGroupEntities(), removeIds)
    }

    override fun assignUnitsToGroups(groups: List<Long>, units: List<Long>) {
        itemDao.assignUnitsToGroups(groups, units)
    }

    override fun deleteUnits(units: List<Long>) {
        itemDao.deleteUnits(units)
    }

    /**
     * Values are put into the SQL text as they are, so string values must already be escaped,
     * which buildUpdateSql does. PROPERTY is serialised to JSON and escaped here. Unmapped fields
     * yield an empty string, which the caller skips.
     */
    private fun fieldAssignment(field: Field, value: Any?): String {
        return when (field) {
            Field.UID -> "uid = $value"
            Field.NAME -> "name = $value"
            Field.HARDWARE -> "hardware = $value"
            Field.FIRST_PHONE -> "firstPhoneNumber = $value"
            Field.SECOND_PHONE -> "secondPhoneNumber = $value"
            Field.ICON_URL -> "iconUrl = $value"
            Field.CHANGE_ICON_COUNTER -> "changeIconCounter = $value"
            Field.USER_ACCESS_LEVEL -> "userAccessLevel = $value"
            Field.MEASURE_SYSTEM -> "measureSystem = $value"
            Field.ENGINE_HOURS_COUNTER -> "engineHoursCounter = $value"
            Field.MILEAGE_COUNTER -> "mileageCounter = $value"
            Field.GPRS_COUNTER -> "gprsCounter = $value"
            Field.PROPERTY -> {
                val jsonEscaped =
                    DatabaseUtils.sqlEscapeString(UnitPropertyConverter.convert(value as UnitPropertyData))
                "property = $jsonEscaped"
            }

            Field.UNIT_CONNECTION_STATUS -> "unitConnectionStatus = $value"
            else -> ""
        }
    }

    /**
     * Builds a single statement for the unit from its non-null fields, in the map's iteration
     * order. Example: id 7 with NAME "Car" and GPRS_COUNTER 5 gives "UPDATE units SET name =
     * 'Car', gprsCounter = 5 WHERE id = 7; ".
     */
    private fun buildUpdateSql(data: UnitData): String {
        val id = data.id
        var fields = ""
        val updates = data.notNullFields

        for ((key, value0) in updates) {
            var value: Any? = value0
            // Only String values are escaped here. A PROPERTY value is not a String and is escaped
            // inside fieldAssignment instead.
            if (value is String) {
                value = DatabaseUtils.sqlEscapeString(value)
            }
            val assignment = fieldAssignment(key, value)
            if (assignment.isEmpty()) continue
            if (fields.isNotEmpty()) fields += ", "
            fields += assignment
        }

        // An empty result tells saveUnits to add no query for this unit.
        if (fields.isEmpty()) return ""
        return "UPDATE units SET $fields WHERE id = $id; "
    }
}
