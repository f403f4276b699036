package tracks

import app.tracks.TrackPoint

/**
 * The local store of the points of the built track, keyed by their index in the track.
 */
interface TrackStorage {
    /** Points with an index from [from] to [to], both included. */
    fun getTrackPoints(from: Long, to: Long): List<TrackPoint>

    fun clearTrackPoints()

    fun saveTrackPoints(trackPoints: List<TrackPoint>)
}
