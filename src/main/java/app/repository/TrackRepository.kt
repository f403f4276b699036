package app.repository

import app.tracks.TrackPoint
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo

interface TrackRepository {
    /**
     * The first parameter is a nullable AppUnit; startFromFile defaults to false.
     */
    fun getTrackPoints(
        pointTimeSystem: AppUnit?,
        unitDataId: Long,
        distIndex: String,
        startFromFile: Boolean = false
    ): List<TrackPoint>

    /**
     * Nullable result; callers must handle no match.
     */
    fun getPositionAt(lat: Double, lng: Double, pointsMarksColor: Int, display: Int): Position?
    fun loadTracks(
        updParamsTypeColor: AppUnit?,
        timeFrom: Long,
        timeTo: Long,
        unitAccount: ReportsSettings,
        height: Boolean,
        eventFlag: Boolean,
        interpolatePointsToSeconds: Boolean,
        parkingsFlag: Boolean,
        useSnapToRoads: Boolean,
        calculationName: String,
        travelWidth: Boolean = false
    ): Int
    fun getTrackEvents(): List<UnitEvent>
    fun getTrackLength(id: Long): Long
    fun getTracksInfo(startId: Long, startIndex: Long, limit: Long): TracksInfo
    fun clearTracks()
}
