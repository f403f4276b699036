package androidx.work.impl

import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * A `Migration` from version 12 to version 13, that sets default values for
 * `required_network_type` and `content_uri_triggers` in the `workspec` table
 * where they are `NULL`.
 */
object NetworkDefaultsMigration12To13 : Migration(12, 13) {
    override fun migrate(db: SupportSQLiteDatabase) {
        // Each update touches only rows that are NULL, so existing values are kept and running it
        // again changes nothing.
        db.execSQL(
            "UPDATE workspec SET required_network_type = 0 WHERE required_network_type IS NULL "
        )
        db.execSQL(
            "UPDATE workspec SET content_uri_triggers = x'' WHERE content_uri_triggers is NULL"
        )
    }
}
