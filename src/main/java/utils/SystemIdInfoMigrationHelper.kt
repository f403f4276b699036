package utils

import android.content.Context
import androidx.sqlite.db.SupportSQLiteDatabase

/**
 * Moves WorkManager's legacy id generator state (next job scheduler and alarm manager ids) from
 * its shared preferences into the `Preference` table, then clears those preferences.
 */
object SystemIdInfoMigrationHelper {
    private const val PREFERENCES = "androidx.work.util.id"
    private const val NEXT_JOB_SCHEDULER_ID = "next_job_scheduler_id"
    private const val NEXT_ALARM_MANAGER_ID = "next_alarm_manager_id"

    fun migrate(context: Context, db: SupportSQLiteDatabase) {
        val preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)
        if (!preferences.contains(NEXT_JOB_SCHEDULER_ID) && !preferences.contains(NEXT_ALARM_MANAGER_ID)) return
        db.beginTransaction()
        try {
            for (key in listOf(NEXT_JOB_SCHEDULER_ID, NEXT_ALARM_MANAGER_ID)) {
                db.execSQL(
                    "INSERT OR REPLACE INTO `Preference` (`key`, `long_value`) VALUES (?, ?)",
                    arrayOf<Any>(key, preferences.getInt(key, 0))
                )
            }
            preferences.edit().clear().apply()
            db.setTransactionSuccessful()
        } finally {
            db.endTransaction()
        }
    }
}
