/*
 * Runs the raw SQL behind unit live states, unit commands, the two monitoring sets and
 * notification messages, reading rows through small row mappers and grouping each method's writes
 * in one db.write block. In the monitoring table isChecked tells the sets apart, and the unit-id
 * queries skip the -1 rows kept for empty groups.
 */
package com.jalberix.bravaro.local.database

import androidx.room.RoomDatabase
import androidx.sqlite.execSQL
import app.command.CommandDao
import app.session2.MonitoringIdsUpdater
import app.unitstate.UnitStateDao
import com.jalberix.bravaro.local.command.CommandEntity
import com.jalberix.bravaro.local.database.ItemDao_Impl.Companion.insertCommand
import com.jalberix.bravaro.local.database.converter.SensorValuesConverter
import com.jalberix.bravaro.local.item.UnitStateEntity
import com.jalberix.bravaro.local.session.MonitoringEntity
import notifications.NotificationDao

class UnitStateDao_Impl(private val db: RoomDatabase) : UnitStateDao() {

    /**
     * fromTime fills the entity's from field; a null sensorStates text gives a null map.
     */
    private fun state(row: Row) = UnitStateEntity(
        row.long("unitId"), row.longOrNull("fromTime"), row.booleanOrNull("ignition"), row.text("fuelLevel"),
        row.text("chargeLevel"), row.boolean("isMoving"), SensorValuesConverter.parse(row.text("sensorStates"))
    )

    /**
     * Rows colliding on a unique key are replaced instead of failing the write.
     */
    override fun saveAll(states: List<UnitStateEntity>) = db.write { connection ->
        states.forEach {
            connection.execute(
                "INSERT OR REPLACE INTO unit_states (unitId, fromTime, ignition, fuelLevel, chargeLevel, isMoving, sensorStates) VALUES (?,?,?,?,?,?,?)",
                it.unitId, it.from, it.ignition, it.fuelLevel, it.chargeLevel, it.isMoving, SensorValuesConverter.format(it.sensorStates)
            )
        }
    }

    override fun getAll(): List<UnitStateEntity>? = db.read("SELECT * FROM unit_states") { state(it) }

    /**
     * No matching row gives null.
     */
    override fun getById(id: Long): UnitStateEntity? = db.read("SELECT * FROM unit_states WHERE unitId = ?", id) { state(it) }.firstOrNull()
}

class CommandDao_Impl(private val db: RoomDatabase) : CommandDao() {

    /**
     * Uses ItemDao_Impl's insertCommand, so both DAOs write commands the same way.
     */
    override fun insertAll(commands: List<CommandEntity>) = db.write { connection -> commands.forEach { connection.insertCommand(it) } }

    override fun getCommands(unitId: Long): List<CommandEntity> = db.read("SELECT * FROM commands WHERE unitId = ? ORDER BY name", unitId) {
        CommandEntity(it.long("unitId"), it.text("name").orEmpty(), it.text("type"), it.text("link"), it.text("param"), it.longOrNull("accessLevel"))
    }
}

class MonitoringIdsUpdater_Impl(private val db: RoomDatabase) : MonitoringIdsUpdater() {

    private fun entity(row: Row) = MonitoringEntity(row.long("unitId"), row.boolean("isChecked"), row.longOrNull("groupId"), row.boolean("isProxy"))

    /**
     * DISTINCT folds a unit listed in several rows, in either set or through groups, into one id.
     */
    override fun getAllIds(): List<Long> = db.read("SELECT DISTINCT unitId FROM monitoring WHERE unitId != -1") { it.long("unitId") }

    override fun clearIds() = db.write { it.execSQL("DELETE FROM monitoring") }

    // A set is replaced in one transaction, so a reader never finds it emptied halfway.
    override fun updateIds(unitIds: List<MonitoringEntity>, isChecked: Boolean, enabled: Boolean, showFromDb: Boolean) =
        db.write { super.updateIds(unitIds, isChecked, enabled, showFromDb) }

    /**
     * Adds one row per entity without removing earlier rows; the readers use DISTINCT, so
     * duplicates come back once.
     */
    override fun applyIds(ids: List<MonitoringEntity>) = db.write { connection ->
        ids.forEach {
            connection.execute("INSERT INTO monitoring (unitId, isChecked, groupId, isProxy) VALUES (?,?,?,?)", it.unitId, it.isChecked, it.groupId, it.isProxy)
        }
    }

    /**
     * Only units listed on their own, not through a group.
     */
    override fun getUnitIds(isChecked: Boolean): List<Long> =
        db.read("SELECT DISTINCT unitId FROM monitoring WHERE isChecked = ? AND groupId IS NULL AND unitId != -1", isChecked) { it.long("unitId") }

    /**
     * Empty groups keep a row with unitId -1, so they are still returned here.
     */
    override fun getGroupIds(isChecked: Boolean): List<Long> =
        db.read("SELECT DISTINCT groupId FROM monitoring WHERE isChecked = ? AND groupId IS NOT NULL", isChecked) { it.long("groupId") }

    override fun getSelectedIds(isChecked: Boolean): List<Long> =
        db.read("SELECT DISTINCT unitId FROM monitoring WHERE isChecked = ? AND unitId != -1", isChecked) { it.long("unitId") }

    /** Drops the group entries of the set; singleUser also drops the set's unit entries. */
    override fun setGroupMode(isChecked: Boolean, singleUser: Boolean) = db.write {
        // When singleUser is true the OR holds for every row and the whole set is deleted; when
        // false only its group rows go.
        it.execute("DELETE FROM monitoring WHERE isChecked = ? AND (groupId IS NOT NULL OR ?)", isChecked, singleUser)
    }

    /** Drops the unit entries of the set. */
    override fun setAllUnits(isChecked: Boolean) = db.write {
        it.execute("DELETE FROM monitoring WHERE isChecked = ? AND groupId IS NULL", isChecked)
    }

    /**
     * These two ignore isChecked and return rows of both sets.
     */
    override fun getSelectedUnits(): List<MonitoringEntity> = db.read("SELECT * FROM monitoring WHERE groupId IS NULL") { entity(it) }

    override fun getSelectedGroups(): List<MonitoringEntity> = db.read("SELECT * FROM monitoring WHERE groupId IS NOT NULL") { entity(it) }
}

class NotificationDao_Impl(private val db: RoomDatabase) : NotificationDao() {

    override fun clearPendingRequests(userId: Long, appVersion: Int, limit: Int) = db.write {
        // Other appVersions go first, so the limit below counts only current-version messages.
        it.execute("DELETE FROM notification_messages WHERE userId = ? AND appVersion != ?", userId, appVersion)
        // Keeps the user's limit newest messages by time, e.g. limit 50 with 80 messages deletes
        // the 30 oldest; limit 0 deletes all.
        it.execute(
            "DELETE FROM notification_messages WHERE userId = ? AND id NOT IN " +
                "(SELECT id FROM notification_messages WHERE userId = ? ORDER BY time DESC LIMIT ?)",
            userId, userId, limit
        )
    }
}
