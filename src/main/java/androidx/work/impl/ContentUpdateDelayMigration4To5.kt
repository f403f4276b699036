package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A `Migration` from version 4 to version 5 that adds fields to keep track of content update
 * delays to the `workspec` table.
 */
object ContentUpdateDelayMigration4To5 : Migration(4, 5) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Existing rows get -1 in both new columns. SQLite's ADD COLUMN with NOT NULL requires
        // this non-null default.
        db.execSQL(
            "ALTER TABLE workspec ADD COLUMN `trigger_content_update_delay` INTEGER NOT NULL DEFAULT" +
                    " -1"
        )
        db.execSQL(
            "ALTER TABLE workspec ADD COLUMN `trigger_max_content_delay` INTEGER NOT NULL DEFAULT" +
                    " -1"
        )
    }
}
