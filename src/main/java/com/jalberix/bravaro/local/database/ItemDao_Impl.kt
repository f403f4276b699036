/*
 * Implements ItemDao with plain SQL on the RoomDatabase through the DatabaseStatements helpers.
 * Reads go through db.read with a mapper that turns a Row into an entity, and writes go through
 * db.write, so each method's statements run in one transaction. Units are read left-joined with
 * their single positions row. Which units are listed is decided by the monitoring table's
 * isChecked and groupId columns. Inserts use INSERT OR REPLACE on each table's primary key, so
 * saving the same key again overwrites the row.
 */
package com.jalberix.bravaro.local.database

import androidx.room.RoomDatabase
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.db.SimpleSQLiteQuery
import androidx.sqlite.execSQL
import app.unit.sync.ItemDao
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.composite.UnitWithPosition
import com.jalberix.bravaro.local.database.converter.IdListConverter
import com.jalberix.bravaro.local.database.converter.UnitPropertyConverter
import com.jalberix.bravaro.local.item.GroupEntity
import com.jalberix.bravaro.local.item.PositionEntity
import com.jalberix.bravaro.local.item.UnitEntity
import com.jalberix.bravaro.local.parameters.ParameterEntity
import com.jalberix.bravaro.local.sensor.ProfileFieldEntity
import com.jalberix.bravaro.local.sensor.SensorEntity

class ItemDao_Impl(private val db: RoomDatabase) : ItemDao() {

    /**
     * The alias keeps the positions key apart from the units columns; a NULL p_unitId shows that
     * the LEFT JOIN found no positions row.
     */
    private val unitsWithPositions = "SELECT u.*, p.unitId AS p_unitId, p.latitude, p.longitude, p.time, p.flag, p.speed, " +
        "p.course, p.altitude, p.satellites FROM units u LEFT JOIN positions p ON p.unitId = u.id"

    private fun unit(row: Row) = UnitEntity(
        id = row.long("id"),
        uid = row.text("uid"),
        name = row.text("name"),
        hardware = row.longOrNull("hardware"),
        firstPhoneNumber = row.text("firstPhoneNumber"),
        secondPhoneNumber = row.text("secondPhoneNumber"),
        iconUrl = row.text("iconUrl"),
        changeIconCounter = row.intOrNull("changeIconCounter"),
        userAccessLevel = row.longOrNull("userAccessLevel"),
        measureSystem = row.intOrNull("measureSystem"),
        engineHoursCounter = row.longOrNull("engineHoursCounter"),
        mileageCounter = row.longOrNull("mileageCounter"),
        gprsCounter = row.longOrNull("gprsCounter"),
        property = UnitPropertyConverter.parse(row.text("property")),
        unitConnectionStatus = row.intOrNull("unitConnectionStatus"),
        videoStatusFlags = row.intOrNull("videoStatusFlags")
    )

    /**
     * A position is built only when the join matched; its NOT NULL columns are read with the
     * zero-defaulting helpers.
     */
    private fun unitWithPosition(row: Row) = UnitWithPosition(
        unit(row),
        row.longOrNull("p_unitId")?.let {
            PositionEntity(
                it, row.double("latitude"), row.double("longitude"), row.long("time"), row.intOrNull("flag"),
                row.int("speed"), row.int("course"), row.double("altitude"), row.int("satellites")
            )
        }
    )

    private fun sensor(row: Row) = SensorEntity(
        row.long("unitId"), row.long("sensorId"), row.text("name"), row.text("type"), row.text("metrics"),
        row.text("parameter"), row.text("description"), row.text("config"), row.int("position")
    )

    /**
     * A NULL name becomes an empty string, and the unitIds text is parsed back into ids by
     * IdListConverter.
     */
    private fun group(row: Row) = GroupEntity(
        row.long("id"), row.text("name").orEmpty(), IdListConverter.parse(row.text("unitIds")), row.text("iconUrl"), row.longOrNull("userAccessLevel")
    )

    /**
     * Returns null when no units row has this id, whether or not it has a position.
     */
    override fun getUnitWithPosition(id: Long): UnitWithPosition? =
        db.read("$unitsWithPositions WHERE u.id = ?", id) { unitWithPosition(it) }.firstOrNull()

    override fun getUnitEntity(id: Long): UnitEntity? = db.read("SELECT * FROM units WHERE id = ?", id) { unit(it) }.firstOrNull()

    override fun getUnitsAll(): List<UnitWithPosition> = db.read("$unitsWithPositions ORDER BY u.name") { unitWithPosition(it) }

    /**
     * IN over the subquery means a unit with several matching monitoring rows is still listed
     * once, sorted by name.
     */
    override fun getUnitsFilteredOn(b: Boolean): List<UnitWithPosition> =
        db.read("$unitsWithPositions WHERE u.id IN (SELECT unitId FROM monitoring WHERE isChecked = ?) ORDER BY u.name", b) { unitWithPosition(it) }

    /**
     * Keeps only monitoring rows that have no groupId, so units that are only monitored through a
     * group are left out.
     */
    override fun getUnitsFilteredOff(b: Boolean): List<UnitWithPosition> =
        db.read(
            "$unitsWithPositions WHERE u.id IN (SELECT unitId FROM monitoring WHERE isChecked = ? AND groupId IS NULL) ORDER BY u.name", b
        ) { unitWithPosition(it) }

    /**
     * A group's units are looked up in the order of its unitIds, and ids with no stored unit are
     * skipped. Example: unitIds [1, 2, 9] with only units 1 and 2 stored gives [1, 2]. A group
     * whose ids match no stored unit is removed from the map.
     */
    override fun getUnitsByGroup(b: Boolean): Map<GroupEntity, List<UnitWithPosition>> {
        val groups = db.read(
            "SELECT * FROM groups WHERE id IN (SELECT groupId FROM monitoring WHERE isChecked = ? AND groupId IS NOT NULL) ORDER BY name", b
        ) { group(it) }
        val units = getUnitsAll().associateBy { it.unit.id }
        return groups.associateWith { group -> group.unitIds.mapNotNull { units[it] } }.filterValues { it.isNotEmpty() }
    }

    override fun getGroups(): List<GroupEntity> = db.read("SELECT * FROM groups ORDER BY name") { group(it) }

    /**
     * Returns the number of units rows, which is 0 for an empty table, and does not compute the
     * largest id.
     */
    override fun getMaxId(): Long = db.read("SELECT COUNT(*) AS count FROM units") { it.long("count") }.first()

    /**
     * Touches only an existing row; a missing id changes nothing and raises no error.
     */
    override fun updateIconUrl(id: Long, iconUrl: String) = db.write { it.execute("UPDATE units SET iconUrl = ? WHERE id = ?", iconUrl, id) }

    override fun updateName(id: Long, name: String) = db.write { it.execute("UPDATE units SET name = ? WHERE id = ?", name, id) }

    override fun updateProperty(id: Long, json: String) = db.write { it.execute("UPDATE units SET property = ? WHERE id = ?", json, id) }

    override fun getSensorEntities(id: Long): List<SensorEntity> =
        db.read("SELECT * FROM sensors WHERE unitId = ? ORDER BY position", id) { sensor(it) }

    override fun getProfileFields(id: Long): List<ProfileFieldEntity> =
        db.read("SELECT * FROM profile_fields WHERE unitId = ?", id) { ProfileFieldEntity(it.long("unitId"), it.text("name").orEmpty(), it.text("value")) }

    override fun getParameters(id: Long): List<ParameterEntity> =
        db.read("SELECT * FROM parameters WHERE unitId = ?", id) { ParameterEntity(it.long("unitId"), it.text("name").orEmpty(), it.text("value").orEmpty(), it.long("at")) }

    /**
     * Each entity is matched only by unitId and name; its other fields are not used.
     */
    override fun deleteParameters(parameters: List<ParameterEntity>) = db.write { connection ->
        parameters.forEach { connection.execute("DELETE FROM parameters WHERE unitId = ? AND name = ?", it.unitId, it.name) }
    }

    override fun deleteSensors(sensors: List<SensorEntity>) = db.write { connection ->
        sensors.forEach { connection.execute("DELETE FROM sensors WHERE unitId = ? AND sensorId = ?", it.unitId, it.sensorId) }
    }

    /**
     * Removals run before inserts, so an id that is both in removeIds and in units ends up stored.
     * Stored sensors, parameters or profile fields of a unit that are missing from the item are
     * not deleted here.
     */
    override fun replaceUnits(units: List<UnitWithPosition>, removeIds: List<Long>) = db.write { connection ->
        removeIds.forEach { connection.deleteUnit(it) }
        units.forEach { item ->
            val unit = item.unit
            connection.execute(
                "INSERT OR REPLACE INTO units (id, uid, name, hardware, firstPhoneNumber, secondPhoneNumber, iconUrl, changeIconCounter, " +
                    "userAccessLevel, measureSystem, engineHoursCounter, mileageCounter, gprsCounter, property, unitConnectionStatus, " +
                    "videoStatusFlags) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)",
                unit.id, unit.uid, unit.name, unit.hardware, unit.firstPhoneNumber, unit.secondPhoneNumber, unit.iconUrl,
                unit.changeIconCounter, unit.userAccessLevel, unit.measureSystem, unit.engineHoursCounter, unit.mileageCounter,
                unit.gprsCounter, unit.property?.let { UnitPropertyConverter.convert(it) }, unit.unitConnectionStatus, unit.videoStatusFlags
            )
            item.position?.let { connection.insertPosition(it) }
            item.sensors.forEach { connection.insertSensor(it) }
            item.parameters.forEach { connection.insertParameter(it) }
            item.profileFields.forEach { connection.insertProfileField(it) }
        }
    }

    /**
     * Commands for each non-null affected unit id are deleted first and then inserted again, so
     * those units end up with exactly the given commands. Commands for other units are only added
     * or replaced by key. For each update query only its sql text is executed.
     */
    override fun applyChanges(
        positions: List<PositionEntity>,
        sensors: List<SensorEntity>,
        profileFields: List<ProfileFieldEntity>,
        updates: List<SimpleSQLiteQuery>,
        affectedIds: Set<Long?>,
        commands: List<CommandEntity>,
        parameters: List<ParameterEntity>
    ) = db.write { connection ->
        positions.forEach { connection.insertPosition(it) }
        sensors.forEach { connection.insertSensor(it) }
        profileFields.forEach { connection.insertProfileField(it) }
        updates.forEach { connection.execSQL(it.sql) }
        affectedIds.filterNotNull().forEach { connection.execute("DELETE FROM commands WHERE unitId = ?", it) }
        commands.forEach { connection.insertCommand(it) }
        parameters.forEach { connection.insertParameter(it) }
    }

    /**
     * Sorted by unit and then by the sensor's position column.
     */
    override fun getSensorsAll(): List<SensorEntity> = db.read("SELECT * FROM sensors ORDER BY unitId, position") { sensor(it) }

    /**
     * Gives the same rows, in the same order, as getSensorsAll.
     */
    override fun getSensors(): List<SensorEntity> = getSensorsAll()

    /**
     * Gives the same rows, in the same order, as getSensorsAll.
     */
    override fun getSensorRecords(): List<SensorEntity> = getSensorsAll()

    /**
     * Deletes before inserting, so a group that is both removed and saved is kept with the new
     * values.
     */
    override fun saveGroups(groups: List<GroupEntity>, removeIds: List<Long>) = db.write { connection ->
        removeIds.forEach { connection.execute("DELETE FROM groups WHERE id = ?", it) }
        groups.forEach { connection.insertGroup(it) }
    }

    /**
     * Reads and rewrites each group inside the same transaction; ids of missing groups are
     * skipped. distinct keeps the first occurrence, so [3, 5] plus [5, 7] gives [3, 5, 7].
     */
    override fun assignUnitsToGroups(groups: List<Long>, units: List<Long>) = db.write { connection ->
        groups.forEach { groupId ->
            connection.select("SELECT * FROM groups WHERE id = ?", groupId) { group(it) }.firstOrNull()?.let { group ->
                connection.insertGroup(group.copy(unitIds = (group.unitIds + units).distinct()))
            }
        }
    }

    override fun deleteUnits(units: List<Long>) = db.write { connection -> units.forEach { connection.deleteUnit(it) } }

    /**
     * Leaves sensors, groups and monitoring in place; sensors have their own deleteAllSensors.
     */
    override fun deleteAllUnits() = db.write { connection ->
        listOf("units", "positions", "parameters", "profile_fields", "commands", "unit_states").forEach { connection.execSQL("DELETE FROM $it") }
    }

    override fun deleteAllGroups() = db.write { it.execSQL("DELETE FROM groups") }
    /**
     * These account tables hold only id and data, and they are created and dropped by
     * AppDatabase_Impl from ACCOUNT_TABLES.
     */
    override fun deleteAllResources() = db.write { it.execSQL("DELETE FROM resources") }
    override fun deleteAllGeofences() = db.write { it.execSQL("DELETE FROM geofences") }
    override fun deleteAllDrivers() = db.write { it.execSQL("DELETE FROM drivers") }
    override fun deleteAllReports() = db.write { it.execSQL("DELETE FROM reports") }
    override fun deleteAllNotifications() = db.write { it.execSQL("DELETE FROM notifications") }
    override fun deleteAllSensors() = db.write { it.execSQL("DELETE FROM sensors") }

    /**
     * Removes the unit's rows from the seven unit tables listed here; monitoring rows and group
     * unitIds that name the unit are kept.
     */
    private fun SQLiteConnection.deleteUnit(id: Long) {
        listOf("units" to "id", "positions" to "unitId", "sensors" to "unitId", "parameters" to "unitId",
            "profile_fields" to "unitId", "commands" to "unitId", "unit_states" to "unitId")
            .forEach { (table, column) -> execute("DELETE FROM $table WHERE $column = ?", id) }
    }

    /**
     * The key is unitId alone, so a unit keeps only the last position written for it.
     */
    private fun SQLiteConnection.insertPosition(it: PositionEntity) = execute(
        "INSERT OR REPLACE INTO positions (unitId, latitude, longitude, time, flag, speed, course, altitude, satellites) VALUES (?,?,?,?,?,?,?,?,?)",
        it.unitId, it.latitude, it.longitude, it.time, it.flag, it.speed, it.course, it.altitude, it.satellites
    )

    private fun SQLiteConnection.insertSensor(it: SensorEntity) = execute(
        "INSERT OR REPLACE INTO sensors (unitId, sensorId, name, type, metrics, parameter, description, config, position) VALUES (?,?,?,?,?,?,?,?,?)",
        it.unitId, it.sensorId, it.name, it.type, it.metrics, it.parameter, it.description, it.config, it.position
    )

    private fun SQLiteConnection.insertParameter(it: ParameterEntity) =
        execute("INSERT OR REPLACE INTO parameters (unitId, name, value, at) VALUES (?,?,?,?)", it.unitId, it.name, it.value, it.at)

    private fun SQLiteConnection.insertProfileField(it: ProfileFieldEntity) =
        execute("INSERT OR REPLACE INTO profile_fields (unitId, name, value) VALUES (?,?,?)", it.unitId, it.name, it.value)

    /**
     * The id list is stored as text through IdListConverter.format, the counterpart of the parse
     * used in group.
     */
    private fun SQLiteConnection.insertGroup(it: GroupEntity) = execute(
        "INSERT OR REPLACE INTO groups (id, name, unitIds, iconUrl, userAccessLevel) VALUES (?,?,?,?,?)",
        it.id, it.name, IdListConverter.format(it.unitIds), it.iconUrl, it.userAccessLevel
    )

    /**
     * ACCOUNT_TABLES is also read by AppDatabase_Impl to create, drop, clear and track these
     * tables.
     */
    companion object {
        /** Account tables the app only clears at logout. */
        val ACCOUNT_TABLES = arrayOf("resources", "geofences", "drivers", "reports", "notifications")

        // Declared internal in the companion so other code in the module can insert commands with
        // the same statement.
        internal fun SQLiteConnection.insertCommand(it: CommandEntity) = execute(
            "INSERT OR REPLACE INTO commands (unitId, name, type, link, param, accessLevel) VALUES (?,?,?,?,?,?)",
            it.unitId, it.name, it.type, it.link, it.param, it.accessLevel
        )
    }
}
