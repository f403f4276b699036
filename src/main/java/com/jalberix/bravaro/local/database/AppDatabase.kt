package com.jalberix.bravaro.local.database

import android.content.Context
import androidx.room.Room
import androidx.room.RoomDatabase
import app.command.CommandDao
import app.session2.MonitoringIdsUpdater
import app.track2.TrackDao
import app.unit.sync.ItemDao
import app.unitstate.UnitStateDao
import notifications.NotificationDao

/**
 * The app's database: units with their positions, sensors, parameters, profile fields and
 * commands, unit groups, unit states, monitored units, track points, push notifications and the
 * account tables wiped at logout.
 */
abstract class AppDatabase : RoomDatabase() {
    abstract fun itemDao(): ItemDao
    abstract fun unitStateDao(): UnitStateDao
    abstract fun commandDao(): CommandDao
    abstract fun monitoringDao(): MonitoringIdsUpdater
    abstract fun notificationDao(): NotificationDao
    abstract fun trackDao(): TrackDao

    companion object {
        const val NAME = "bravaro.db"

        /** The database file of the app, or an in-memory one when name is null. */
        fun build(context: Context, name: String? = NAME): AppDatabase =
            if (name == null) Room.inMemoryDatabaseBuilder(context, AppDatabase::class.java).build()
            else Room.databaseBuilder(context, AppDatabase::class.java, name).build()
    }
}
