/*
 * Loads what a track player needs and publishes it as a single TrackPlayerState stream. init
 * starts three loads at once: the maximum point interval from reports settings, the unit events,
 * and the first track point portion. Callback-style loaders are turned into suspend functions with
 * suspendCoroutine, and a failed load resumes with a default instead of throwing. The results are
 * stored in the shared TrackPlayerParameters, then the state is marked loaded and the current time
 * moves to the start time. Moving-status lookups go through a channel drained by one coroutine, so
 * only one runs at a time.
 */
package player

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.reports.ReportsSettings
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import config.TrackPlayerParameters
import core.Resource2
import java.text.DateFormat
import java.text.SimpleDateFormat
import java.util.Locale
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.async
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import app.model.PlaybackUnit
import points.TrackPoint
import result.AssignmentResult

internal class TrackPlayerViewModel(
    private val getIsVehicleMovedOrLoggedFlag: suspend (Long) -> Boolean,
    private val loadReportsSettings: (Long, (Resource2<AssignmentResult, ReportsSettings>) -> Unit) -> Unit,
    private val loadLastTrackTime: (PlaybackUnit, (Resource2<AssignmentResult, Long>) -> Unit) -> Unit,
    private val loadTrackPointPortion:
        (PlaybackUnit, Long, (Resource2<AssignmentResult, List<TrackPoint>>) -> Unit) -> Unit,
    private val loadUnitEvents: (Long) -> Flow<Resource2<AssignmentResult, List<UnitEvent>>>,
    private val loadTrackInfo: (Long) -> Flow<Resource2<AssignmentResult, TracksInfo>>,
    private val loadPosition: (Long, Long) -> Flow<Resource2<AssignmentResult, Position>>,
) : ViewModel() {

    /**
     * Assigned only by init; the members that read unitId or dateSettings from it throw
     * UninitializedPropertyAccessException if they run before init.
     */
    private lateinit var trackPlayerParameters: TrackPlayerParameters

    /**
     * Every write goes through update with copy, so concurrent writers change only their own
     * fields and do not overwrite each other's.
     */
    private val stateFlow = MutableStateFlow(TrackPlayerState())

    /**
     * With unlimited capacity, send never suspends, and queued tasks keep their send order.
     */
    private val movingStatusTasks = Channel<suspend () -> Unit>(Channel.UNLIMITED)

    init {
        // moving status requests are executed one after another
        viewModelScope.launch {
            // Runs each task to completion before taking the next, so moving-status requests never
            // overlap.
            for (task in movingStatusTasks) {
                task()
            }
        }
    }

    fun init(parameters: TrackPlayerParameters, arguments: TrackPlayerArguments) {
        trackPlayerParameters = parameters
        viewModelScope.launch {
            // All three async blocks start before any await, so the total wait is set by the
            // slowest load, not the sum of all three.
            val maxTrackPointIntervalInSecDeferred = async { MaxPointIntervalLoader(parameters.unitId) }
            val unitEventsDeferred = async { UnitEventsLoader() }
            // The first portion is requested from time 0.
            val trackPointPortionDeferred = async { TrackPointPortionLoader(parameters.playbackUnit, 0L) }
            val maxTrackPointIntervalInSec = maxTrackPointIntervalInSecDeferred.await()
            val unitEvents = unitEventsDeferred.await()
            val trackPointPortion = trackPointPortionDeferred.await()
            // Parameters are filled only after every load has finished, and the state update comes
            // after them, so an observer that sees isTrackLoaded can already read the data.
            parameters.maxTrackPointIntervalInSec = maxTrackPointIntervalInSec
            parameters.unitEvents = unitEvents
            parameters.addTrackPoints(trackPointPortion)
            stateFlow.update {
                it.copy(
                    title = getTitle(arguments),
                    isTrackLoaded = true,
                    unitEventsCount = unitEvents.size
                )
            }
            // Reads startTime after the points are added, and sets currentTime in the state to
            // that value.
            startPlayback(parameters.startTime)
        }
    }

    fun updateCurrentTime(time: Long) {
        stateFlow.update { it.copy(currentTime = time) }
    }

    private fun getTitle(arguments: TrackPlayerArguments): String? = arguments.title

    private fun startPlayback(startTime: Long) {
        updateCurrentTime(startTime)
    }

    private fun addMovingStatusLoadingTask(time: Long) {
        viewModelScope.launch {
            // send is a suspend call, so it is wrapped in launch to be usable from this
            // non-suspending method; the queued lambda runs MovingStatusLoader with this time when
            // the consumer reaches it.
            movingStatusTasks.send { MovingStatusLoader(time) }
        }
    }

    private suspend fun MovingStatusLoader(time: Long) {
        // Requests run in sequence, so isMoving ends up holding the answer for the last queued
        // time.
        val isMoving = getIsVehicleMovedOrLoggedFlag(time)
        stateFlow.update { it.copy(isMoving = isMoving) }
    }

    private fun checkPoint(time: Long) {
        viewModelScope.launch {
            // collectLatest drops unfinished work when a newer position arrives; error resources
            // are ignored. Position time is in seconds, so 1,700,000 s becomes 1,700,000,000 ms
            // for currentTime.
            loadPosition(trackPlayerParameters.unitId, time).collectLatest { resource ->
                resource.fold({}, { position: Position ->
                    val format: DateFormat = SimpleDateFormat("[HH:mm dd.MM.yy]", Locale.US)
                    format.timeZone = trackPlayerParameters.dateSettings.timeZone
                    // position time is in seconds
                    updateCurrentTime(position.time * 1000)
                })
            }
        }
    }

    /** Calls [onPositionChanged] each time the selected point's position changes. */
    private fun observeSelectedPosition(onPositionChanged: (Position?) -> Unit) {
        viewModelScope.launch {
            // Starts as null, so an initial null position does not trigger the callback, while the
            // first non-null one does.
            var lastPosition: Position? = null
            stateFlow.collect { state ->
                val position = state.selectedPoint?.position
                // Compares with equals, so a new state whose position is equal to the previous one
                // is skipped.
                if (lastPosition != position) {
                    onPositionChanged(position)
                    lastPosition = position
                }
            }
        }
    }

    private fun getTrackEvents(onLoaded: (List<UnitEvent>) -> Unit) {
        viewModelScope.launch {
            loadUnitEvents(trackPlayerParameters.unitId).collectLatest { resource ->
                resource.fold({}, { unitEvents: List<UnitEvent> -> onLoaded(unitEvents) })
            }
        }
    }

    private fun getTrackInfo(onLoaded: (TracksInfo) -> Unit) {
        viewModelScope.launch {
            loadTrackInfo(trackPlayerParameters.unitId).collectLatest { resource ->
                resource.fold({}, { info: TracksInfo -> onLoaded(info) })
            }
        }
    }

    /**
     * Resumes with the reports setting maxMessagesInterval, or 1,800 if the load fails or the
     * setting is null.
     */
    private suspend fun MaxPointIntervalLoader(unitId: Long): Int =
        suspendCoroutine { continuation ->
            loadReportsSettings(unitId, IntervalResourceCallback(continuation))
        }

    /**
     * A failed load resumes with an empty list, so init still completes with no points.
     */
    private suspend fun TrackPointPortionLoader(unit: PlaybackUnit, from: Long): List<TrackPoint> =
        suspendCoroutine { continuation ->
            loadTrackPointPortion(unit, from) { resourse ->
                resourse.fold(
                    { continuation.resume(emptyList()) },
                    { trackPointPortion: List<TrackPoint> -> continuation.resume(trackPointPortion) }
                )
            }
        }

    private suspend fun UnitEventsLoader(): List<UnitEvent> {
        var unitEvents: List<UnitEvent> = emptyList()
        // first() takes only the first emission; if that is an error, the result stays an empty
        // list. If the flow completes without emitting, first() throws NoSuchElementException.
        loadUnitEvents(trackPlayerParameters.unitId).first().fold({}, { unitEvents = it })
        return unitEvents
    }

    /**
     * Resumes with the loaded last track time, or 0 if the load fails.
     */
    private suspend fun LastTrackTimeLoader(unit: PlaybackUnit): Long =
        suspendCoroutine { continuation ->
            loadLastTrackTime(unit) { resourse ->
                resourse.fold(
                    LastTrackTimeFallbackCallback(continuation),
                    { time: Long -> continuation.resume(time) }
                )
            }
        }

    /**
     * Used as the callback lambda for loadReportsSettings; it sends the error branch and the
     * success branch to two separate callbacks that share one continuation.
     */
    private class IntervalResourceCallback(
        private val continuation: Continuation<Int>
    ) : Function1<Resource2<AssignmentResult, ReportsSettings>, Unit> {
        override fun invoke(resourse: Resource2<AssignmentResult, ReportsSettings>) {
            resourse.fold(
                IntervalFallbackCallback(continuation),
                IntervalSettingsCallback(continuation)
            )
        }
    }

    private class IntervalFallbackCallback(
        private val continuation: Continuation<Int>
    ) : Function1<AssignmentResult, Unit> {
        override fun invoke(it: AssignmentResult) {
            // Same default as the one used for a missing setting in IntervalSettingsCallback.
            continuation.resume(1_800)
        }
    }

    private class IntervalSettingsCallback(
        private val continuation: Continuation<Int>
    ) : Function1<ReportsSettings, Unit> {
        override fun invoke(reportsSettings: ReportsSettings) {
            continuation.resume(reportsSettings.maxMessagesInterval ?: 1_800)
        }
    }

    private class LastTrackTimeFallbackCallback(
        private val continuation: Continuation<Long>
    ) : Function1<AssignmentResult, Unit> {
        override fun invoke(it: AssignmentResult) {
            // Zero is the fallback time when loading the last track time fails.
            continuation.resume(0L)
        }
    }
}
