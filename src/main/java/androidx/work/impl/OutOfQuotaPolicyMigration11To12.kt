package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A `Migration` from version 11 to version 12, that adds an `out_of_quota_policy`
 * column to the `workspec` table.
 */
object OutOfQuotaPolicyMigration11To12 : Migration(11, 12) {
    /**
     * SQLite needs a default when adding a NOT NULL column, so every existing row gets 0.
     */
    override fun migrate(db: SupportSQLiteDatabase) {
        db.execSQL(
            "ALTER TABLE workspec " +
                    "ADD COLUMN `out_of_quota_policy` " +
                    "INTEGER NOT NULL DEFAULT 0"
        )
    }
}
