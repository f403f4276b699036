/*
 * Builds a unit's track playback for a time interval and publishes each stage as a TrackState on a
 * shared flow. Callers set the unit and interval bounds, then call onMapSettled. That call emits
 * Processing, loads the server time and shifts the interval if its zone offset differs. It then
 * runs the track load and, when tracks were found, fetches track info and emits Success. Failures
 * end in Error or NoData, and onBottomButton cancels the running build and emits Canceled.
 */
package app.track

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import com.poweriotsolutions.powernav.R
import result.AssignmentResult
import app.interactor.GetSession
import app.interactor.PostAnalyticsEventInteractor
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import kotlin.coroutines.EmptyCoroutineContext
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import app.model.PlaybackUnit
import app.track.model.TrackEventType
import app.track.model.TrackPlayerParameters
import app.track.model.TrackSpeedMapper
import app.repository.SessionRepository
import time.Timestamp
import app.tracks.GetTracksInfoUseCase
import app.tracks.LoadTracks

class TrackViewModel(
    application: Application,
    private val loadServerTimeWithZone: GetSession,
    private val sessionRepository: SessionRepository,
    private val loadTracks: LoadTracks,
    private val loadTrackInfo: GetTracksInfoUseCase,
    private val postAnalytics: PostAnalyticsEventInteractor
) : AndroidViewModel(application) {

    /**
     * Processing starts every build, and exactly one of NoData, Error, Success or Canceled is
     * meant to end it.
     */
    sealed interface TrackState {
        data object Processing : TrackState
        data object NoData : TrackState
        data object Error : TrackState
        data object Canceled : TrackState
        data class Success(
            val trackPlayerParameters: TrackPlayerParameters,
            val trackCardConfiguration: TrackCardConfigurationDomain
        ) : TrackState
    }

    /**
     * Built with no replay or buffer, so a state emitted while nothing collects is dropped and a
     * late collector never sees it.
     */
    private val trackInfoChannel = MutableSharedFlow<TrackState>()
    val state = trackInfoChannel.asSharedFlow()

    /**
     * These three values are read only when a build's coroutine starts, so they must be set before
     * onMapSettled; changing them later does not affect a running build.
     */
    private var track: PlaybackUnit? = null
    private var fromTime: Timestamp? = null
    private var toTime: Timestamp? = null

    fun setUnit(unit: PlaybackUnit?) {
        track = unit
    }

    fun setFromTime(time: Timestamp?) {
        fromTime = time
    }

    fun setToTime(time: Timestamp?) {
        toTime = time
    }

    private var buildJob: Job? = null

    /** Builds the track of the unit and interval set, once the map has settled on them. */
    fun onMapSettled() {
        // Cancelling the previous build first keeps an older request from emitting results after a
        // newer one has started.
        buildJob?.cancel()
        buildJob = viewModelScope.launch {
            trackInfoChannel.emit(TrackState.Processing)

            val selectedUnit = track
            val fromWithOffset = fromTime
            val toWithOffset = toTime
            val currentZone = fetchServerTime()

            // A server time that failed to load arrives here as null and ends the build in Error,
            // just like a missing unit or bound.
            if (selectedUnit == null || fromWithOffset == null || toWithOffset == null || currentZone == null) {
                trackInfoChannel.emit(TrackState.Error)
                return@launch
            }

            // The zone that applied at the interval's start, which can differ from the current
            // zone.
            val intervalZone = sessionRepository.getServerTimeAt(fromWithOffset.value)

            // When the interval lies in another time zone offset, shift it by the difference and use that zone
            val zoneDifferenceSecs = currentZone.timeZone.rawOffset - intervalZone.timeZone.rawOffset
            val timeZone: ServerTime
            val totalFrom: Timestamp
            val totalTo: Timestamp
            // For example, a current offset of 7200 and an interval offset of 3600 give a
            // difference of 3600, which is added to both bounds, and the interval's zone is used;
            // equal offsets leave the bounds and the current zone unchanged.
            if (zoneDifferenceSecs != 0) {
                timeZone = intervalZone
                totalFrom = fromWithOffset.plus(zoneDifferenceSecs.toLong())
                totalTo = toWithOffset.plus(zoneDifferenceSecs.toLong())
            } else {
                timeZone = currentZone
                totalFrom = fromWithOffset
                totalTo = toWithOffset
            }

            // userMeasureSystem 0 or 3 selects the km label, and any other value selects the mi
            // label.
            val distUnitHrStr =
                if (selectedUnit.userMeasureSystem == 0 || selectedUnit.userMeasureSystem == 3) getApplication<Application>().applicationContext.getString(R.string.km_from) else getApplication<Application>().applicationContext.getString(R.string.mi_from)

            // Every event kind is requested here, matching the six event types later passed to the
            // player parameters.
            val response = loadTracks(
                selectedUnit.id,
                totalFrom.toSeconds(),
                totalTo.toSeconds(),
                registeredEvents = true,
                speeding = true,
                fuelFilling = true,
                fuelDrains = true,
                charges = true,
                parking = true,
                distanceLabel = distUnitHrStr,
            )

            // A failure code goes to handleState and a track count goes to handleProgress;
            // collection runs inside buildJob, so cancelling the build stops it.
            response.collect {
                it.fold({ resultCode ->
                    handleState(resultCode)
                }, { tracksNum ->
                    handleProgress(selectedUnit, timeZone, totalFrom.value, totalTo.value, tracksNum)
                })
            }
        }
    }

    /**
     * The Canceled emission runs in its own coroutine because the build job it follows has just
     * been cancelled.
     */
    fun onBottomButton() {
        buildJob?.cancel()
        viewModelScope.launch {
            trackInfoChannel.emit(TrackState.Canceled)
        }
    }

    /**
     * Empty means no data, and every other result is treated as an error; this coroutine is not
     * tied to buildJob, so cancelling the build does not stop it.
     */
    private fun handleState(result: AssignmentResult) {
        viewModelScope.launch {
            if (result is AssignmentResult.Empty) {
                trackInfoChannel.emit(TrackState.NoData)
            } else {
                trackInfoChannel.emit(TrackState.Error)
            }
        }
    }

    private fun handleProgress(
        track: PlaybackUnit,
        time: ServerTime,
        fromTime: Long,
        toTime: Long,
        progress: Int
    ) {
        // A count of zero means the interval has no tracks, so no track info is fetched.
        if (progress == 0) {
            viewModelScope.launch {
                trackInfoChannel.emit(TrackState.NoData)
            }
        } else {
            buildTrackPlayerParameters(track, time, fromTime, toTime)
        }
    }

    private fun buildTrackPlayerParameters(
        track: PlaybackUnit,
        time: ServerTime,
        fromTime: Long,
        toTime: Long
    ) {
        // Passing buildJob as the context makes it this coroutine's parent, so cancelling the
        // build cancels it too; with no build job, it runs directly in viewModelScope.
        viewModelScope.launch(buildJob ?: EmptyCoroutineContext) {
            val trackInfo = fetchTrackInfo(track.id, fromTime, toTime)
            // fetchTrackInfo can resume after cancellation because suspendCoroutine ignores it, so
            // this check keeps a cancelled build from emitting anything.
            ensureActive()
            if (trackInfo == null) {
                trackInfoChannel.emit(TrackState.Error)
            } else {
                // An unmappable speed setting yields an empty speed list instead of failing the
                // build.
                val speedList = TrackSpeedMapper.map(track.trackSpeed) ?: emptyList()
                val trackParameters =
                    TrackPlayerParameters(
                        track.id,
                        track,
                        trackInfo,
                        speedList,
                        time,
                        fromTime,
                        toTime,
                        listOf(
                            TrackEventType.REGISTERED_EVENTS,
                            TrackEventType.SPEEDING,
                            TrackEventType.FUEL_FILLING,
                            TrackEventType.FUEL_DRAINS,
                            TrackEventType.CHARGES,
                            TrackEventType.PARKING,
                        )
                    )
                val cardConfig = sessionRepository.getTrackCardConfig()
                // The analytics event is sent and its result ignored before Success is emitted.
                postAnalytics
                    .withEvent(
                        AnalyticsEvent(
                            name = "tracks_executes",
                            param = "track_exec_origin",
                            value = "history_tab",
                        )
                    )
                    .subscribe { }
                trackInfoChannel.emit(TrackState.Success(trackParameters, cardConfig))
            }
        }
    }

    // Resumes with null when the server time could not be loaded
    private suspend fun fetchServerTime(): ServerTime? =
        suspendCoroutine { continuation ->
            loadServerTimeWithZone.subscribe {
                // Each result resumes the continuation once, with null for a failure and the
                // server time for a success.
                it.fold({ continuation.resume(null) }, { continuation.resume(it) })
            }
        }

    // Times are passed in milliseconds and requested in seconds; resumes with null on failure
    private suspend fun fetchTrackInfo(unitId: Long, fromTime: Long, toTime: Long): TracksInfo? =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                // Integer division truncates, so 90_500 ms becomes 90 s; the collection runs in
                // viewModelScope rather than the caller's job, so it continues even if the caller
                // is cancelled.
                loadTrackInfo
                    .execute(unitId, fromTime / 1000, toTime / 1000)
                    .collect { resource ->
                        resource.fold({ continuation.resume(null) }, { continuation.resume(it) })
                    }
            }
        }
}
