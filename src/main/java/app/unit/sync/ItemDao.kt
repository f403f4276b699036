package app.unit.sync

import androidx.sqlite.db.SimpleSQLiteQuery
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.item.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity

/**
 * Storage of units, their positions, sensors, parameters, profile fields and commands, unit
 * groups, and the account tables the session wipes at logout. b picks the monitored set (see
 * MonitoringEntity.isChecked).
 */
abstract class ItemDao {
    abstract fun getUnitWithPosition(id: Long): UnitWithPosition?
    abstract fun getUnitEntity(id: Long): UnitEntity?
    abstract fun getUnitsAll(): List<UnitWithPosition>

    /** The units of the monitored set b. */
    abstract fun getUnitsFilteredOn(b: Boolean): List<UnitWithPosition>

    /** The units the monitored set b holds by themselves, not through a group. */
    abstract fun getUnitsFilteredOff(b: Boolean): List<UnitWithPosition>

    /** The monitored groups of set b with their stored units. */
    abstract fun getUnitsByGroup(b: Boolean): Map<GroupEntity, List<UnitWithPosition>>
    abstract fun getGroups(): List<GroupEntity>

    /** The number of stored units. */
    abstract fun getMaxId(): Long
    abstract fun updateIconUrl(id: Long, iconUrl: String)
    abstract fun updateName(id: Long, name: String)
    abstract fun updateProperty(id: Long, json: String)
    abstract fun getSensorEntities(id: Long): List<SensorEntity>
    abstract fun getProfileFields(id: Long): List<ProfileFieldEntity>
    abstract fun getParameters(id: Long): List<ParameterEntity>
    abstract fun deleteParameters(parameters: List<ParameterEntity>)
    abstract fun deleteSensors(sensors: List<SensorEntity>)

    /** Deletes the units removeIds and writes the units (with positions, sensors, parameters, profile fields). */
    abstract fun replaceUnits(units: List<UnitWithPosition>, removeIds: List<Long>)

    /**
     * Writes the changes of saved units in one transaction: positions, sensors, profile fields,
     * the field updates, the commands of the affected units (replaced) and parameters.
     */
    abstract fun applyChanges(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        updates: List<SimpleSQLiteQuery>,
        affectedIds: Set<Long?>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>
    )
    abstract fun getSensorsAll(): List<SensorEntity>
    abstract fun getSensors(): List<SensorEntity>
    abstract fun getSensorRecords(): List<SensorEntity>
    abstract fun saveGroups(groups: List<GroupEntity>, removeIds: List<Long>)
    abstract fun assignUnitsToGroups(groups: List<Long>, units: List<Long>)
    abstract fun deleteUnits(units: List<Long>)
    abstract fun deleteAllUnits()
    abstract fun deleteAllGroups()
    abstract fun deleteAllResources()
    abstract fun deleteAllGeofences()
    abstract fun deleteAllDrivers()
    abstract fun deleteAllReports()
    abstract fun deleteAllNotifications()
    abstract fun deleteAllSensors()
}
