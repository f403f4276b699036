/*
 * Creates a `Preference` table keyed by a non-null text `key` with a nullable integer
 * `long_value`, then runs two helper migrations on the same database.
 */
package androidx.work.impl

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import utils.SystemIdInfoMigrationHelper
import utils.WorkProgressMigrationHelper

class PreferenceTableMigration9To10(private val context: Context) : Migration(9, 10) {
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "CREATE TABLE IF NOT EXISTS `Preference` (`key` TEXT NOT NULL, `long_value` INTEGER, " +
                    "PRIMARY KEY(`key`))"
        )
        // The helpers run only after the table exists, in this order, using the context given at
        // construction.
        WorkProgressMigrationHelper.migrate(context, db)
        SystemIdInfoMigrationHelper.migrate(context, db)
    }
}
