/*
 * Tests WorkManager database migrations on fresh in-memory SQLite databases, and the tracker of
 * running work. database makes a workspec table with one row, run applies a migration straight to
 * it, and columns and single read back the schema and values; each test builds its own database.
 */
package androidx.work.impl

import android.content.Context
import androidx.room.migration.Migration
import androidx.sqlite.db.SupportSQLiteDatabase
import androidx.sqlite.db.SupportSQLiteOpenHelper
import androidx.sqlite.db.framework.FrameworkSQLiteOpenHelperFactory
import androidx.test.core.app.ApplicationProvider
import androidx.work.impl.model.WorkGenerationalId
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotSame
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class WorkDatabaseMigrationsTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    /** A WorkManager database at [version] with a workspec table holding one row. */
    private fun database(version: Int): SupportSQLiteDatabase {
        // The version only labels the database: onCreate builds the same table at every version,
        // and onUpgrade never runs since each database is new.
        val callback = object : SupportSQLiteOpenHelper.Callback(version) {
            override fun onCreate(db: SupportSQLiteDatabase) {
                db.execSQL(
                    "CREATE TABLE workspec (id TEXT NOT NULL PRIMARY KEY, period_start_time INTEGER NOT NULL, " +
                        "required_network_type INTEGER, content_uri_triggers BLOB)"
                )
                db.execSQL("INSERT INTO workspec VALUES ('w1', 5, NULL, NULL)")
            }
            override fun onUpgrade(db: SupportSQLiteDatabase, oldVersion: Int, newVersion: Int) = Unit
        }
        // A null name gives an in-memory database.
        val config = SupportSQLiteOpenHelper.Configuration.builder(context).name(null).callback(callback).build()
        return FrameworkSQLiteOpenHelperFactory().create(config).writableDatabase
    }

    /**
     * table_info column 1 is the name and column 4 the default value, read as SQL text, so a
     * default of -1 reads as "-1".
     */
    private fun SupportSQLiteDatabase.columns(table: String): Map<String, String?> =
        query("PRAGMA table_info($table)").use { c ->
            buildMap { while (c.moveToNext()) put(c.getString(1), c.getString(4)) }
        }

    /**
     * The first column of the first row, or null when the query returns no rows.
     */
    private fun SupportSQLiteDatabase.single(sql: String): String? =
        query(sql).use { c -> if (c.moveToFirst()) c.getString(0) else null }

    /**
     * The migration runs with no version check, and the same database is returned so calls chain.
     */
    private fun SupportSQLiteDatabase.run(migration: Migration) = apply { migration.migrate(this) }

    @Test
    fun columnMigrationsAddTheirColumnsWithDefaults() {
        val db = database(4).run(ContentUpdateDelayMigration4To5).run(RunInForegroundMigration8To9)
            .run(OutOfQuotaPolicyMigration11To12)
        val columns = db.columns("workspec")
        assertEquals("-1", columns["trigger_content_update_delay"])
        assertEquals("-1", columns["trigger_max_content_delay"])
        assertEquals("0", columns["run_in_foreground"])
        assertEquals("0", columns["out_of_quota_policy"])
        // The existing row w1 takes the new column's default.
        assertEquals("-1", db.single("SELECT trigger_max_content_delay FROM workspec WHERE id = 'w1'"))
    }

    @Test
    fun periodStartIndexIsCreatedAndMayRunTwice() {
        // Running it twice shows a second run accepts the index already there.
        val db = database(7).run(PeriodStartIndexMigration7To8).run(PeriodStartIndexMigration7To8)
        // The sql filter skips indexes SQLite creates itself, such as the one for the text primary
        // key, which have no SQL.
        assertEquals(
            "index_WorkSpec_period_start_time",
            db.single("SELECT name FROM sqlite_master WHERE type = 'index' AND sql IS NOT NULL")
        )
    }

    @Test
    fun networkDefaultsFillOnlyNullRows() {
        val db = database(12)
        // w2 has values set, so the migration must leave it alone while it fills w1's nulls.
        db.execSQL("INSERT INTO workspec VALUES ('w2', 6, 2, x'01')")
        db.run(NetworkDefaultsMigration12To13)
        assertEquals("0", db.single("SELECT required_network_type FROM workspec WHERE id = 'w1'"))
        assertEquals("0", db.single("SELECT length(content_uri_triggers) FROM workspec WHERE id = 'w1'"))
        assertEquals("2", db.single("SELECT required_network_type FROM workspec WHERE id = 'w2'"))
    }

    @Test
    fun preferenceTableReceivesTheLegacyPreferences() {
        // commit writes synchronously, so the preferences exist before the migration reads them.
        context.getSharedPreferences("androidx.work.util.id", Context.MODE_PRIVATE).edit()
            .putInt("next_job_scheduler_id", 7).putInt("next_alarm_manager_id", 9).commit()
        context.getSharedPreferences("androidx.work.util.preferences", Context.MODE_PRIVATE).edit()
            .putBoolean("reschedule_needed", true).commit()
        val db = database(9).run(PreferenceTableMigration9To10(context))
        assertEquals("7", db.single("SELECT long_value FROM Preference WHERE `key` = 'next_job_scheduler_id'"))
        assertEquals("9", db.single("SELECT long_value FROM Preference WHERE `key` = 'next_alarm_manager_id'"))
        // The boolean arrives as 1 in long_value.
        assertEquals("1", db.single("SELECT long_value FROM Preference WHERE `key` = 'reschedule_needed'"))
        // The id preferences are emptied once copied.
        assertTrue(context.getSharedPreferences("androidx.work.util.id", Context.MODE_PRIVATE).all.isEmpty())
    }

    @Test
    fun trackerKeepsOneTokenPerGenerationalId() {
        val tracker = RunningWorkTracker()
        val first = WorkGenerationalId("spec", 0)
        val token = tracker.getOrCreate(first)
        assertSame(token, tracker.getOrCreate(WorkGenerationalId("spec", 0)))
        tracker.getOrCreate(WorkGenerationalId("spec", 1))
        tracker.getOrCreate(WorkGenerationalId("other", 0))
        // Removing by spec id takes every generation of that spec, two here, and leaves other
        // specs.
        assertEquals(2, tracker.removeAllForWorkSpec("spec").size)
        assertTrue(first !in tracker)
        assertTrue(WorkGenerationalId("other", 0) in tracker)
        assertTrue(tracker.removeAllForWorkSpec("spec").isEmpty())
        // After removal the same id gets a new token.
        assertNotSame(token, tracker.getOrCreate(first))
    }
}
