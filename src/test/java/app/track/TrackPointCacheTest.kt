/*
 * Saves track points through TrackRepository on a new AppDatabase, then overwrites one point by
 * index. It reads an index range back and clears the table. The database is closed after each
 * test.
 */
package app.track

import app.track2.TrackRepository
import app.tracks.TrackPoint
import com.jalberix.bravaro.data.model.PositionData
import com.jalberix.bravaro.local.database.AppDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class TrackPointCacheTest {
    private val database = AppDatabase.build(RuntimeEnvironment.getApplication(), null)
    private val cache = TrackRepository(database.trackDao())

    @After
    fun close() = database.close()

    @Test
    fun pointsAreStoredAndReadByIndexRange() = runBlocking(Dispatchers.IO) {
        // Indices 0 to 3 at 60 s steps, so index 2 lies at 1700000120 and has "fuel" set to "2".
        cache.saveTrackPoints((0L..3L).map { index ->
            TrackPoint(index, 201, 1700000000 + index * 60, PositionData(52.5, 13.4, 1700000000 + index * 60, speed = 40), parameters = mapOf("fuel" to "$index"))
        })
        // The point without a position and the one stored again replace the stored rows.
        cache.saveTrackPoints(listOf(TrackPoint(2, 201, 1700000120, null, "Main St", sensors = mapOf(7L to ("Fuel" to "38 l")))))

        // The range includes both ends, giving indices 1 and 2.
        val range = cache.getTrackPoints(1, 2)
        assertEquals(listOf(1L, 2L), range.map { it.indexId })
        assertEquals(mapOf("fuel" to "1") to 40, range[0].parameters to range[0].position!!.speed)
        // Row 2 holds only the second save's values: no position, plus the new address and
        // sensors.
        assertEquals(Triple(null, "Main St", mapOf(7L to ("Fuel" to "38 l"))), Triple(range[1].position, range[1].address, range[1].sensors))

        cache.clearTrackPoints()
        assertEquals(emptyList<TrackPoint>(), cache.getTrackPoints(0, 3))
    }
}
