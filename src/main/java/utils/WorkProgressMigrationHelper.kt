package utils

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.work.impl.utils.PreferenceUtils

/**
 * Moves WorkManager's legacy preferences (last cancel-all time, reschedule flag) into the
 * `Preference` table.
 */
object WorkProgressMigrationHelper {
    fun migrate(context: Context, db: SupportSQLiteDatabase) {
        PreferenceUtils.migrateLegacyPreferences(context, db)
    }
}
