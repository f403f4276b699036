/*
 * Implements AppDatabase for Room by supplying the open delegate that creates and drops the
 * schema, the invalidation tracker, table clearing, the type converters and the DAO accessors. The
 * schema is the TABLES statements plus one id/data table per name in ItemDao_Impl.ACCOUNT_TABLES.
 * TABLE_NAMES has to name the same tables, because dropping, clearing and change tracking all go
 * through it and not through TABLES. When Room opens the file it asks for the open delegate; that
 * delegate builds the tables on first creation and starts the invalidation tracker on every open.
 * DAOs are created on first use and kept for the life of this database object.
 */
package com.jalberix.bravaro.local.database

import androidx.room.InvalidationTracker
import androidx.room.RoomOpenDelegate
import androidx.room.migration.AutoMigrationSpec
import androidx.room.migration.Migration
import androidx.sqlite.SQLiteConnection
import androidx.sqlite.execSQL
import app.command.CommandDao
import app.session2.MonitoringIdsUpdater
import app.track2.RoomTrackDao_Impl
import app.track2.TrackDao
import app.unit.sync.ItemDao
import app.unitstate.UnitStateDao
import notifications.NotificationDao
import kotlin.reflect.KClass

// Hand-written in the shape of Room 2.7's generated code (room-compiler 2.7 is not served).
class AppDatabase_Impl : AppDatabase() {
    /**
     * Each DAO is built on the first call to its accessor and then reused; Kotlin's default lazy
     * is synchronized, so concurrent first calls still get a single instance.
     */
    private val itemDao = lazy { ItemDao_Impl(this) }
    private val unitStateDao = lazy { UnitStateDao_Impl(this) }
    private val commandDao = lazy { CommandDao_Impl(this) }
    private val monitoringDao = lazy { MonitoringIdsUpdater_Impl(this) }
    private val notificationDao = lazy { NotificationDao_Impl(this) }
    private val trackDao = lazy { RoomTrackDao_Impl(this) }

    /**
     * IDENTITY_HASH is passed as both hashes, and createAllTables stores the same value in
     * room_master_table, so the stored and expected hashes agree for files this class creates.
     */
    override fun createOpenDelegate(): RoomOpenDelegate =
        object : RoomOpenDelegate(VERSION, IDENTITY_HASH, IDENTITY_HASH) {
            override fun createAllTables(connection: SQLiteConnection) {
                // Every statement uses IF NOT EXISTS, so running it against an existing table
                // leaves that table and its rows unchanged.
                TABLES.forEach { connection.execSQL(it) }
                connection.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)")
                // INSERT OR REPLACE keeps a single row for this id, so a repeated creation
                // rewrites the hash instead of failing on the primary key.
                connection.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '$IDENTITY_HASH')")
            }

            override fun dropAllTables(connection: SQLiteConnection) {
                // Drops each name in TABLE_NAMES, including the account tables; room_master_table
                // is not in that list and is left in place.
                TABLE_NAMES.forEach { connection.execSQL("DROP TABLE IF EXISTS `$it`") }
            }

            override fun onCreate(connection: SQLiteConnection) {}

            // Starts change tracking on the opened connection, which is what lets observers of the
            // tables in TABLE_NAMES be told about writes.
            override fun onOpen(connection: SQLiteConnection) {
                internalInitInvalidationTracker(connection)
            }

            override fun onPreMigrate(connection: SQLiteConnection) {}

            override fun onPostMigrate(connection: SQLiteConnection) {}

            // Reports the schema as valid without looking at the existing tables, so columns are
            // not compared at open time.
            override fun onValidateSchema(connection: SQLiteConnection): RoomOpenDelegate.ValidationResult =
                RoomOpenDelegate.ValidationResult(true, null)
        }

    /**
     * The two empty maps mean no shadow tables and no views, so only the listed table names are
     * tracked.
     */
    override fun createInvalidationTracker(): InvalidationTracker =
        InvalidationTracker(this, mutableMapOf(), mutableMapOf(), *TABLE_NAMES)

    /**
     * Deletes the rows of every table in TABLE_NAMES while keeping the tables themselves; false
     * tells Room there are no foreign keys to handle.
     */
    override fun clearAllTables() {
        super.performClear(false, *TABLE_NAMES)
    }

    /**
     * Only TrackDao declares converters, taken from RoomTrackDao_Impl; the other DAOs map their
     * own columns.
     */
    override fun getRequiredTypeConverterClasses(): Map<KClass<*>, List<KClass<*>>> = mutableMapOf(
        ItemDao::class to emptyList(),
        UnitStateDao::class to emptyList(),
        CommandDao::class to emptyList(),
        MonitoringIdsUpdater::class to emptyList(),
        NotificationDao::class to emptyList(),
        TrackDao::class to RoomTrackDao_Impl.getTypeConverters()
    )

    /**
     * No auto-migration specs exist, which matches VERSION 1 and the empty list returned by
     * createAutoMigrations.
     */
    override fun getRequiredAutoMigrationSpecClasses(): Set<KClass<out AutoMigrationSpec>> = mutableSetOf()

    override fun createAutoMigrations(autoMigrationSpecs: Map<KClass<out AutoMigrationSpec>, AutoMigrationSpec>): List<Migration> =
        mutableListOf()

    /**
     * Each accessor returns the lazy instance, so repeated calls return the same DAO object.
     */
    override fun itemDao(): ItemDao = itemDao.value
    override fun unitStateDao(): UnitStateDao = unitStateDao.value
    override fun commandDao(): CommandDao = commandDao.value
    override fun monitoringDao(): MonitoringIdsUpdater = monitoringDao.value
    override fun notificationDao(): NotificationDao = notificationDao.value
    override fun trackDao(): TrackDao = trackDao.value

    private companion object {
        /**
         * With no migrations supplied, raising this number would need a migration path before
         * existing files could open.
         */
        const val VERSION = 1
        const val IDENTITY_HASH = "b7c3e1f05a2d4c6e8f9a0b1c2d3e4f50"

        /**
         * The composite primary keys on sensors, profile_fields, parameters and commands let the
         * DAO's INSERT OR REPLACE overwrite one row per unit and sensorId or name. The monitoring
         * table uses an autoincrement id, so a unit may have several monitoring rows. Each account
         * table gets only an id key and a data text column.
         */
        val TABLES = listOf(
            "CREATE TABLE IF NOT EXISTS `units` (`id` INTEGER NOT NULL, `uid` TEXT, `name` TEXT, `hardware` INTEGER, " +
                "`firstPhoneNumber` TEXT, `secondPhoneNumber` TEXT, `iconUrl` TEXT, `changeIconCounter` INTEGER, " +
                "`userAccessLevel` INTEGER, `measureSystem` INTEGER, `engineHoursCounter` INTEGER, `mileageCounter` INTEGER, " +
                "`gprsCounter` INTEGER, `property` TEXT, `unitConnectionStatus` INTEGER, `videoStatusFlags` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `positions` (`unitId` INTEGER NOT NULL, `latitude` REAL NOT NULL, `longitude` REAL NOT NULL, " +
                "`time` INTEGER NOT NULL, `flag` INTEGER, `speed` INTEGER NOT NULL, `course` INTEGER NOT NULL, `altitude` REAL NOT NULL, " +
                "`satellites` INTEGER NOT NULL, PRIMARY KEY(`unitId`))",
            "CREATE TABLE IF NOT EXISTS `sensors` (`unitId` INTEGER NOT NULL, `sensorId` INTEGER NOT NULL, `name` TEXT, `type` TEXT, " +
                "`metrics` TEXT, `parameter` TEXT, `description` TEXT, `config` TEXT, `position` INTEGER NOT NULL, PRIMARY KEY(`unitId`, `sensorId`))",
            "CREATE TABLE IF NOT EXISTS `profile_fields` (`unitId` INTEGER NOT NULL, `name` TEXT NOT NULL, `value` TEXT, PRIMARY KEY(`unitId`, `name`))",
            "CREATE TABLE IF NOT EXISTS `parameters` (`unitId` INTEGER NOT NULL, `name` TEXT NOT NULL, `value` TEXT NOT NULL, `at` INTEGER NOT NULL, PRIMARY KEY(`unitId`, `name`))",
            "CREATE TABLE IF NOT EXISTS `commands` (`unitId` INTEGER NOT NULL, `name` TEXT NOT NULL, `type` TEXT, `link` TEXT, `param` TEXT, `accessLevel` INTEGER, PRIMARY KEY(`unitId`, `name`))",
            "CREATE TABLE IF NOT EXISTS `groups` (`id` INTEGER NOT NULL, `name` TEXT NOT NULL, `unitIds` TEXT NOT NULL, `iconUrl` TEXT, `userAccessLevel` INTEGER, PRIMARY KEY(`id`))",
            "CREATE TABLE IF NOT EXISTS `unit_states` (`unitId` INTEGER NOT NULL, `fromTime` INTEGER, `ignition` INTEGER, `fuelLevel` TEXT, " +
                "`chargeLevel` TEXT, `isMoving` INTEGER NOT NULL, `sensorStates` TEXT, PRIMARY KEY(`unitId`))",
            "CREATE TABLE IF NOT EXISTS `monitoring` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `unitId` INTEGER NOT NULL, " +
                "`isChecked` INTEGER NOT NULL, `groupId` INTEGER, `isProxy` INTEGER NOT NULL)",
            "CREATE TABLE IF NOT EXISTS `notification_messages` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `userId` INTEGER NOT NULL, " +
                "`appVersion` INTEGER NOT NULL, `time` INTEGER NOT NULL, `text` TEXT)",
            "CREATE TABLE IF NOT EXISTS `tracks` (`indexId` INTEGER NOT NULL, `unitId` INTEGER NOT NULL, `latitude` REAL, `longitude` REAL, " +
                "`altitude` REAL, `speed` INTEGER, `course` INTEGER, `satellitesCount` INTEGER, `time` INTEGER NOT NULL, `flag` INTEGER, " +
                "`address` TEXT, `parameters` TEXT, `sensors` TEXT, PRIMARY KEY(`indexId`))"
        ) + ItemDao_Impl.ACCOUNT_TABLES.map { "CREATE TABLE IF NOT EXISTS `$it` (`id` INTEGER NOT NULL, `data` TEXT, PRIMARY KEY(`id`))" }

        /**
         * Must list every table created by TABLES and ACCOUNT_TABLES; a table missing here would
         * be neither dropped, cleared nor tracked.
         */
        val TABLE_NAMES = arrayOf(
            "units", "positions", "sensors", "profile_fields", "parameters", "commands", "groups", "unit_states",
            "monitoring", "notification_messages", "tracks"
        ) + ItemDao_Impl.ACCOUNT_TABLES
    }
}
