/*
 * Backs TrackStorage with a TrackDao. Reads convert the entities in an indexId range into
 * TrackPoints, saves convert points into entities before insertAll, and clearing deletes every
 * stored point.
 */
package app.track2

import app.tracks.TrackPoint
import tracks.TrackStorage

class TrackRepository(
    private val trackDao: TrackDao,
) : TrackStorage {
    override fun getTrackPoints(
        from: Long,
        to: Long,
    ) = trackDao.getPoints(from, to).toTrackPoints()

    override fun clearTrackPoints() {
        trackDao.deleteAll()
    }

    override fun saveTrackPoints(trackPoints: List<TrackPoint>) {
        trackDao.insertAll(trackPoints.toEntities())
    }
}
