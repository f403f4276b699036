/*
 * Declares the three track-table operations that RoomTrackDao_Impl implements and TrackRepository
 * calls.
 */
package app.track2

abstract class TrackDao {

    abstract fun getPoints(from: Long, to: Long): List<TrackPointEntity>

    abstract fun deleteAll()

    abstract fun insertAll(points: List<TrackPointEntity>)
}
