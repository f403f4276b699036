package app.tracks

import app.repository.ReportRepository
import app.repository.TrackRepository
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import core.Resource
import java.io.IOException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import kotlinx.coroutines.flow.map
import result.AssignmentResult
import ui.RemoteException

// The track use cases: each runs one call of the track repository on the IO dispatcher and emits
// its one result.

/** The result of a call; a server or network failure becomes NetworkError. */
private fun <T> resultOf(call: () -> T): Flow<Resource<AssignmentResult, T>> =
    flow {
        emit(
            try {
                Resource.success(call())
            } catch (e: RemoteException) {
                Resource.error(AssignmentResult.NetworkError)
            } catch (e: IOException) {
                Resource.error(AssignmentResult.NetworkError)
            }
        )
    }.flowOn(Dispatchers.IO)

/** The value of a call, or fallback when it fails. */
private fun <T> valueOf(fallback: T, call: () -> T): Flow<T> =
    resultOf(call).map { result -> result.fold({ fallback }, { value -> value }) }

/** Builds a unit's track for an interval (s) with the chosen events; gives the number of tracks. */
class LoadTracks(
    private val trackRepository: TrackRepository,
    private val reportRepository: ReportRepository,
) {
    operator fun invoke(
        unitId: Long,
        timeFrom: Long,
        timeTo: Long,
        registeredEvents: Boolean,
        speeding: Boolean,
        fuelFilling: Boolean,
        fuelDrains: Boolean,
        charges: Boolean,
        parking: Boolean,
        distanceLabel: String,
    ): Flow<Resource<AssignmentResult, Int>> =
        resultOf {
            trackRepository.loadTracks(
                AppUnit(unitId),
                timeFrom,
                timeTo,
                reportRepository.getReportSettings(unitId) ?: ReportsSettings(),
                registeredEvents,
                speeding,
                fuelFilling,
                fuelDrains,
                charges,
                distanceLabel,
                parking,
            )
        }
}

class GetTracksInfoUseCase(private val trackRepository: TrackRepository) {
    fun execute(unitId: Long, timeFrom: Long, timeTo: Long): Flow<Resource<AssignmentResult, TracksInfo>> =
        resultOf { trackRepository.getTracksInfo(unitId, timeFrom, timeTo) }
}

/** The events on the built track; none when they can't be loaded. */
class GetEventsOnTracksUseCase(private val trackRepository: TrackRepository) {
    fun execute(): Flow<List<UnitEvent>> = valueOf(emptyList()) { trackRepository.getTrackEvents() }
}

/** A portion of the built track's points from an index on; none when it can't be loaded. */
class GetTrackUseCase(private val trackRepository: TrackRepository) {
    fun execute(unitId: Long, fromIndex: Long, parkingStatus: String): Flow<List<TrackPoint>> =
        valueOf(emptyList()) { trackRepository.getTrackPoints(AppUnit(unitId), fromIndex, parkingStatus) }
}

/** The index of the built track's point at a time (s); 0 when it can't be loaded. */
class LoadTrackPointIndexUseCase(private val trackRepository: TrackRepository) {
    fun execute(time: Long): Flow<Long> = valueOf(0L) { trackRepository.getTrackLength(time) }
}

/** The track's position at a map point, within radius (m); null when there is none. */
class CheckPointUseCase(private val trackRepository: TrackRepository) {
    fun execute(lat: Double, lon: Double, radius: Int, zoom: Int): Flow<Position?> =
        valueOf(null) { trackRepository.getPositionAt(lat, lon, radius, zoom) }
}
