package app.repository

import app.tracks.TrackPoint
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo

interface TrackRepository {
    /**
     * A portion of the built track's points from fromIndex on. The first parameter is a nullable
     * AppUnit; startFromFile defaults to false.
     */
    fun getTrackPoints(
        unit: AppUnit?,
        fromIndex: Long,
        parkingStatus: String,
        startFromFile: Boolean = false
    ): List<TrackPoint>

    /**
     * The built track's position nearest to a map point within radius (m). Nullable result;
     * callers must handle no match.
     */
    fun getPositionAt(lat: Double, lng: Double, radius: Int, zoom: Int): Position?

    /**
     * Builds the unit's track for the interval (s) with the chosen events; gives the number of
     * tracks built.
     */
    fun loadTracks(
        unit: AppUnit?,
        timeFrom: Long,
        timeTo: Long,
        settings: ReportsSettings,
        registeredEvents: Boolean,
        speeding: Boolean,
        fuelFilling: Boolean,
        fuelDrains: Boolean,
        charges: Boolean,
        distanceLabel: String,
        parking: Boolean = false
    ): Int
    fun getTrackEvents(): List<UnitEvent>

    /** The index of the built track's first point at or after time (s). */
    fun getTrackLength(time: Long): Long
    fun getTracksInfo(unitId: Long, timeFrom: Long, timeTo: Long): TracksInfo
    fun clearTracks()
}
