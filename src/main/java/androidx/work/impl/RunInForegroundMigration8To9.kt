package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A `Migration` from version 8 to version 9, that adds a `run_in_foreground` column
 * to the `workspec` table.
 */
object RunInForegroundMigration8To9 : Migration(8, 9) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Rows already in workspec receive 0, since a NOT NULL column added in SQLite needs a
        // default.
        db.execSQL(
            "ALTER TABLE workspec " +
                    "ADD COLUMN `run_in_foreground` INTEGER NOT NULL DEFAULT 0"
        )
    }
}
