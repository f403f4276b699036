/*
 * Drives a track playback screen: it holds the screen's TrackPlayerState in a StateFlow and
 * changes it in response to actions passed to handleUiEvent. The Init action must come first,
 * because setup stores the lateinit TrackPlayerParameters that nearly every other method reads and
 * mutates. setup then loads the gap threshold, events and first points. buildTimelineHours turns
 * those into per-hour timeline data: tick marks, grouped event blocks and moving segments. The
 * timeline is rebuilt on every zoom and whenever a new portion of points is merged. Seeks queue
 * point-portion loads on a channel that a single coroutine drains in order, so portions are merged
 * one at a time.
 */
package app.track.player

import android.app.Application
import android.text.format.DateFormat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import app.events.mapUnitEvents
import app.interactor.GetReportById
import app.interactor.GetUnitWithState
import app.interactor.PostAnalyticsEventInteractor
import so.UnitMapper as UnitMappers
import app.player.EventMarker
import app.track.model.TrackEventType
import app.track.model.TrackPlayerParameters
import com.jalberix.bravaro.data.model.TriggerType as TriggerType2
import app.repository.SessionRepository
import app.tracks.CheckPointUseCase
import app.tracks.GetEventsOnTracksUseCase
import app.tracks.GetTrackUseCase
import app.tracks.GetTracksInfoUseCase
import app.tracks.LoadTrackPointIndexUseCase
import app.tracks.TrackPoint
import app.units.ParkingStatusResolver
import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.AnalyticsEvent
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.Position
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.math.abs

/**
 * Constructor dependencies are callback or Flow based loaders; the private load* helpers wrap them
 * into suspend calls that resume with the first value delivered.
 */
class TrackPlayerViewModel(
    private val application: Application,
    private val postAnalytics: PostAnalyticsEventInteractor,
    private val getEventsOnTracks: GetEventsOnTracksUseCase,
    private val getTracksInfo: GetTracksInfoUseCase,
    private val getUnitModel: GetUnitWithState,
    private val checkPoint: CheckPointUseCase,
    private val getTrack: GetTrackUseCase,
    private val loadTrackPointIndex: LoadTrackPointIndexUseCase,
    private val getReportsSettings: GetReportById,
    private val sessionRepository: SessionRepository
) : AndroidViewModel(application) {

    /**
     * Written only inside this class; the screen observes the read-only uiState view of the same
     * flow.
     */
    internal val mutableState = MutableStateFlow(TrackPlayerState())
    val uiState = mutableState.asStateFlow()
    /**
     * Set in setup and mutated there and in rebuildMovingStatus (gapThreshold, unitEvents,
     * addTrackPoints), so every timeline build reads the parameters as they stand at call time;
     * reading before setup throws UninitializedPropertyAccessException.
     */
    private lateinit var trackPlayerParameters: TrackPlayerParameters
    /**
     * Null until setup starts the consumer; clear closes it.
     */
    private var loadingTasks: Channel<suspend () -> Unit>? = null
    /**
     * Whole minutes between startTime and endTime, truncated; e.g. 90 minutes 40 seconds gives 90,
     * and timelineWidthPx is this value times the scale's pixelsPerMinute.
     */
    private var durationMinutes: Int = 0
    /**
     * Hour of day, in the server time zone, of the last time that queued a moving-status check;
     * null until the first seek.
     */
    private var lastHour: Int? = null
    /**
     * Scroll offset recorded while the user drags at the first or last timeline hour; cleared on
     * zoom and when the drag leaves those edge items.
     */
    private var timelineScrollPosition: Int? = null

    private fun startLoadingTasks() {
        // An unlimited buffer means send never waits for earlier tasks to finish.
        val tasks = Channel<suspend () -> Unit>(Channel.UNLIMITED)
        // A single consumer runs tasks strictly one after another; the loop ends once the channel
        // is closed and its buffered tasks are drained.
        viewModelScope.launch { for (task in tasks) task() }
        loadingTasks = tasks
    }

    /**
     * Queues a check only when the hour of day differs from the previous call's hour. For example,
     * seeks to 10:05 and then 10:40 queue one check, a seek to 11:02 queues another, and going
     * back to 10:40 queues again. Only HOUR_OF_DAY is compared, so the same hour on another day
     * queues nothing.
     */
    private fun addMovingStatusLoadingTask(timeMs: Long) {
        val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
            timeInMillis = timeMs
        }
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)

        if (lastHour == null || currentHour != lastHour) {
            lastHour = currentHour

            // send is a suspend function, so it is launched; with the unlimited buffer it returns
            // at once.
            viewModelScope.launch {
                loadingTasks?.send { checkMovingStatusLoading(timeMs) }
            }
        }
    }

    /**
     * In the range's final minute playback is not started. Only isSeekingPlayback is raised, and
     * no START event is logged.
     */
    private fun startPlayback() {
        if (isSameMinute(mutableState.value.currentTime)) {
            mutableState.update { it.copy(isSeekingPlayback = true) }
            return
        }

        // The step duration is recomputed from the current speed each time playback starts.
        mutableState.update { state ->
            state.copy(
                isPlaying = true,
                isSeekingPlayback = false,
                stepDurationMs = calculateStepDurationMs(state.playbackSpeed)
            )
        }
        logAnalyticsEvent("track_playback_menu", "type", "START")
    }

    /**
     * Builds the coloured runs for one period [fromTimeMs, toTimeMs) of the timeline. Point times
     * are in seconds and the bounds in milliseconds, so every comparison divides the bounds by
     * 1000. Each segment is opened with zero width at a point. It is widened when the next point
     * is reached, and consecutive points with equal attributes share one segment. The moving flag
     * is true when the time to the next point exceeds gapThreshold seconds; a threshold of 0 keeps
     * it false.
     */
    private fun buildMovingSegments(
        scale: TimelineScale,
        fromTimeMs: Long,
        toTimeMs: Long
    ): MutableList<MovingSegment> {
        // Despite the name, this is the width of a whole hour: 60 × pixelsPerMinute, e.g. 240 px
        // at 4 px per minute.
        val widthPerMinute = 60 * scale.pixelsPerMinute
        // Pixels per millisecond; e.g. at 4 px per minute, a point 15 minutes (900,000 ms) into
        // the period sits at 60 px.
        val pixelsPerMs = scale.pixelsPerMinute / (60F * 1_000F)
        val segments = mutableListOf<MovingSegment>()
        // Points without a position are dropped, so indexes into this list differ from indexes
        // into trackPoints.
        val trackPoints = trackPlayerParameters.trackPoints.mapNotNull { it.position }

        // Case when there are no track points within hour range.
        if (trackPoints.filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                .isEmpty()) {
            // Nearest points before and after the hour, unless the hour lies at the edge of the range.
            val previousPoint =
                if (trackPlayerParameters.startTime != fromTimeMs) trackPoints.lastOrNull { position ->
                    position.time < fromTimeMs / 1000
                } else null
            // With no point inside the period, one full-width segment is drawn only when there is
            // a point on each side. It takes its attributes from the earlier point. A period at
            // the very start or end of the range, or before the first or after the last loaded
            // point, gets an empty list.
            val nextPoint =
                if (trackPlayerParameters.endTime != toTimeMs) trackPoints.firstOrNull { position ->
                    position.time > toTimeMs / 1000
                } else null

            // The single segment spans the whole hour.
            if (previousPoint != null && nextPoint != null) {
                // A single segment from 0 to the full hour width; its moving flag compares the gap
                // between the surrounding points with the threshold.
                segments.add(
                    MovingSegment(
                        0F,
                        widthPerMinute.toFloat(),
                        trackPlayerParameters.gapThreshold != 0 && nextPoint.time - previousPoint.time > trackPlayerParameters.gapThreshold,
                        isEmptyLocation(previousPoint),
                        formatSpeed(previousPoint),
                        false
                    )
                )
            }
        } else {
            // Unless the hour's first point opens the track, the first segment starts from the preceding point.
            if (trackPoints.filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                    .first() != trackPoints.first()) {
                // The opening segment starts at 0 with zero width; the loop's first pass widens it
                // up to the first in-period point. Its attributes come from the point before, so
                // the stretch before the first point shows the state carried in from the previous
                // period.
                trackPoints
                    .filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                    .first()
                    .let {
                        // The point just before the period, found by its index in the position
                        // list.
                        val previousPoint =
                            trackPoints.getOrNull(trackPoints.indexOf(it) - 1)
                        // The opening segment is added only when that earlier point exists.
                        if (previousPoint != null) {
                            segments.add(
                                MovingSegment(
                                    0F,
                                    0F,
                                    trackPlayerParameters.gapThreshold != 0 && it.time - previousPoint.time > trackPlayerParameters.gapThreshold,
                                    isEmptyLocation(previousPoint),
                                    formatSpeed(previousPoint),
                                    false
                                )
                            )
                        }
                    }
            } else {
                // The track starts inside this period, so the opening segment uses the first point
                // itself and never shows a gap.
                trackPoints
                    .first()
                    .let {
                        segments.add(
                            MovingSegment(
                                0F,
                                0F,
                                false,
                                isEmptyLocation(it),
                                formatSpeed(it),
                                false
                            )
                        )
                    }
            }

            // Walks the in-period points in order; each pass closes the current last segment at
            // this point and may open a new one.
            for ((index, location) in trackPoints
                .filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                .withIndex()) {
                // Despite its name, this holds the following in-period point (index + 1); it is
                // null on the last in-period point.
                val previous =
                    trackPoints.filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                        .getOrNull(index + 1)
                // The last in-period point always gets false here; the block after the loop
                // recomputes that flag against the first point after the period.
                val isMoving =
                    previous != null && trackPlayerParameters.gapThreshold != 0 && previous.time - location.time > trackPlayerParameters.gapThreshold
                val isEmptyLocation = isEmptyLocation(location)
                val info = formatSpeed(location)
                // Offset of this point from the period start; e.g. a point at 10:15:00 in a period
                // starting 10:00 at 4 px per minute gives 60 px.
                val offsetPx = (location.time * 1_000 - fromTimeMs) * pixelsPerMs
                val segment = segments.last()
                // Closes the current segment at this point.
                segment.width = offsetPx - segment.offset

                // A new segment opens when the gap flag, the empty-location flag or the speed
                // label changes. One also always opens at the last in-period point, so the tail
                // after it can be sized on its own.
                if (previous == null || isMoving != segment.moving || isEmptyLocation != segment.emptyLocation || info != segment.label) {
                    segments.add(
                        MovingSegment(
                            offsetPx,
                            0F,
                            isMoving,
                            isEmptyLocation,
                            info,
                            false
                        )
                    )
                }
            }

            // When more points follow the hour, the last segment stretches to the end of the hour.
            if (trackPoints.filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                    .last() != trackPoints.last()) {
                // Stretches the tail segment to the end of the period and resolves its gap flag
                // against the next point outside the period.
                trackPoints.filter { position -> position.time >= fromTimeMs / 1000 && position.time < toTimeMs / 1000 }
                    .last()
                    .let {
                        // The first point after the period, taken from the full position list.
                        val nextPoint =
                            trackPoints.getOrNull(trackPoints.indexOf(it) + 1)
                        if (nextPoint != null) {
                            // The segment opened at the last in-period point reaches the period
                            // end. For a full hour at 4 px per minute the end is 240 px, so a
                            // segment starting at 190 px gets width 50.
                            segments.last().let { segment ->
                                val offsetPx =
                                    (toTimeMs - fromTimeMs) * pixelsPerMs
                                segment.width = offsetPx - segment.offset
                                // The gap flag is recomputed from the last in-period point to the
                                // next point outside.
                                segment.moving =
                                    trackPlayerParameters.gapThreshold != 0 && nextPoint.time - it.time > trackPlayerParameters.gapThreshold
                            }
                        }
                    }
            } else {
                // The unit's last position and the point are compared in seconds.
                if (trackPlayerParameters.tracksInfo.lastPosition?.time == trackPoints.last().time) {
                    // The track's last point is the unit's last known position. A filler segment
                    // with that point's attributes gets whatever width is left of the full hour,
                    // e.g. 240 − (60 + 130) = 50 px.
                    trackPoints
                        .last()
                        .let {
                            segments.add(
                                MovingSegment(
                                    0F,
                                    widthPerMinute.toFloat() - segments.sumOf { it.width.toDouble() }
                                        .toFloat(),
                                    false,
                                    isEmptyLocation(it),
                                    formatSpeed(it),
                                    false
                                )
                            )
                        }
                } else {
                    // Otherwise the unit has later positions that are not loaded yet. The filler
                    // then uses the fixed label shown and is the only segment built with the final
                    // flag true.
                    segments.add(
                        MovingSegment(
                            0f,
                            widthPerMinute.toFloat() - segments.sumOf { it.width.toDouble() }
                                .toFloat(),
                            false,
                            false,
                            "80E0ED",
                            true
                        )
                    )
                }
            }
        }
        // The list may be empty (see the no-points branch); callers add it as is.
        return segments
    }

    /**
     * Logs STOP even when playback was not running.
     */
    private fun stopPlayback() {
        mutableState.update { state -> state.copy(isPlaying = false) }
        logAnalyticsEvent("track_playback_menu", "type", "STOP")
    }

    /**
     * Builds a labelled mark at a given minute of an hour. In a first hour shorter than 60
     * minutes, labels are counted back from endMs and offsets are shifted left by the missing
     * width, so marks stay on clock minutes. For example, with 10:40–11:00 at 4 px per minute (80
     * px): minute 45 is labelled 10:45 at offset 180 − 20 − 160 = 0, and minute 30 lands at −60
     * and is filtered out by buildTimelineMarks.
     */
    private fun createTimeMark(
        scale: TimelineScale,
        hour: TimelineHour,
        minute: Int
    ): TimeMark {
        val widthPerMinute = 60 * scale.pixelsPerMinute

        val formattedTime = if (hour.isFirst && hour.widthPx < widthPerMinute) {
            // End of the hour minus 60 minutes is the clock hour's start, and the minute is added
            // to that.
            formatTime(hour.endMs - 60 * 60_000 + minute * 60_000)
        } else {
            formatTime(hour.startMs + minute * 60_000)
        }

        val offset = if (hour.isFirst && hour.widthPx < widthPerMinute) {
            // Labelled marks are moved 20 px left of the minute position; the unlabelled ticks
            // from createOffsetMark are not.
            minute.toFloat() * scale.pixelsPerMinute - 20 - (widthPerMinute - hour.widthPx)
        } else {
            minute.toFloat() * scale.pixelsPerMinute - 20
        }

        return TimeMark(formattedTime, offset)
    }

    /**
     * Builds an unlabelled tick at a possibly fractional minute, with the same first-hour shift as
     * createTimeMark.
     */
    private fun createOffsetMark(
        scale: TimelineScale,
        hour: TimelineHour,
        minute: Float
    ): TimeMark {
        val widthPerMinute = 60 * scale.pixelsPerMinute

        val offset = if (hour.isFirst && hour.widthPx < widthPerMinute) {
            minute * scale.pixelsPerMinute - (widthPerMinute - hour.widthPx)
        } else {
            minute * scale.pixelsPerMinute
        }

        return TimeMark(null, offset)
    }

    /**
     * Higher scales put marks closer together: labels every 60, 30, 15, 10 or 5 minutes for X1 to
     * X16, with an unlabelled tick halfway between labels. The list is then trimmed for partial
     * first and last hours, or extended for a full last hour.
     */
    private fun buildTimelineMarks(
        scale: TimelineScale,
        hour: TimelineHour
    ): MutableList<TimeMark> {
        val marks = mutableListOf<TimeMark>()

        // The when must list every TimelineScale value; a new scale needs its own mark layout
        // here.
        when (scale) {
            TimelineScale.X1 -> {
                marks.add(createTimeMark(scale, hour, 0))
                marks.add(createOffsetMark(scale, hour, 30F))
            }

            TimelineScale.X2 -> {
                marks.add(createTimeMark(scale, hour, 0))
                marks.add(createOffsetMark(scale, hour, 15F))
                marks.add(createTimeMark(scale, hour, 30))
                marks.add(createOffsetMark(scale, hour, 45F))
            }

            TimelineScale.X4 -> {
                marks.add(createTimeMark(scale, hour, 0))
                marks.add(createOffsetMark(scale, hour, 7.5F))
                marks.add(createTimeMark(scale, hour, 15))
                marks.add(createOffsetMark(scale, hour, 22.5F))
                marks.add(createTimeMark(scale, hour, 30))
                marks.add(createOffsetMark(scale, hour, 37.5F))
                marks.add(createTimeMark(scale, hour, 45))
                marks.add(createOffsetMark(scale, hour, 52.5F))
            }

            TimelineScale.X8 -> {
                marks.add(createTimeMark(scale, hour, 0))
                marks.add(createOffsetMark(scale, hour, 5F))
                marks.add(createTimeMark(scale, hour, 10))
                marks.add(createOffsetMark(scale, hour, 15F))
                marks.add(createTimeMark(scale, hour, 20))
                marks.add(createOffsetMark(scale, hour, 25F))
                marks.add(createTimeMark(scale, hour, 30))
                marks.add(createOffsetMark(scale, hour, 35F))
                marks.add(createTimeMark(scale, hour, 40))
                marks.add(createOffsetMark(scale, hour, 45F))
                marks.add(createTimeMark(scale, hour, 50))
                marks.add(createOffsetMark(scale, hour, 55F))
            }

            TimelineScale.X16 -> {
                marks.add(createTimeMark(scale, hour, 0))
                marks.add(createOffsetMark(scale, hour, 2.5F))
                marks.add(createTimeMark(scale, hour, 5))
                marks.add(createOffsetMark(scale, hour, 7.5F))
                marks.add(createTimeMark(scale, hour, 10))
                marks.add(createOffsetMark(scale, hour, 12.5F))
                marks.add(createTimeMark(scale, hour, 15))
                marks.add(createOffsetMark(scale, hour, 17.5F))
                marks.add(createTimeMark(scale, hour, 20))
                marks.add(createOffsetMark(scale, hour, 22.5F))
                marks.add(createTimeMark(scale, hour, 25))
                marks.add(createOffsetMark(scale, hour, 27.5F))
                marks.add(createTimeMark(scale, hour, 30))
                marks.add(createOffsetMark(scale, hour, 32.5F))
                marks.add(createTimeMark(scale, hour, 35))
                marks.add(createOffsetMark(scale, hour, 37.5F))
                marks.add(createTimeMark(scale, hour, 40))
                marks.add(createOffsetMark(scale, hour, 42.5F))
                marks.add(createTimeMark(scale, hour, 45))
                marks.add(createOffsetMark(scale, hour, 47.5F))
                marks.add(createTimeMark(scale, hour, 50))
                marks.add(createOffsetMark(scale, hour, 52.5F))
                marks.add(createTimeMark(scale, hour, 55))
                marks.add(createOffsetMark(scale, hour, 57.5F))
            }
        }

        // Same value as widthPerMinute elsewhere: the width of a full hour.
        val widthPerHour = 60 * scale.pixelsPerMinute

        // In a partial first hour, marks pushed left of the visible start (negative offset) are
        // dropped.
        if (hour.isFirst && hour.widthPx < widthPerHour) {
            return marks.filterNot { it.offsetPx < 0F }.toMutableList()
        }

        // A full last hour gets an extra label at its end time, placed 20 px left of the right
        // edge, but only when endTime does not go past rangeEnd.
        if (hour.isLast && hour.widthPx == widthPerHour) {
            val lastMarks = marks.toMutableList()

            if (trackPlayerParameters.endTime <= trackPlayerParameters.rangeEnd) {
                lastMarks.add(TimeMark(formatTime(hour.endMs), widthPerHour - 20F))
            }

            return lastMarks
        }

        // In a partial last hour, marks whose offset plus 40 px would pass the right edge are
        // dropped; e.g. with width 100, a mark at 60 stays and one at 61 goes.
        if (hour.isLast && hour.widthPx < widthPerHour) {
            return marks.filterNot { it.offsetPx + 40 > hour.widthPx }.toMutableList()
        }

        return marks
    }

    /**
     * Splits [startTime, endTime] into hour-sized periods and builds the marks, event blocks and
     * moving segments for each. The first period runs to the next clock hour when startTime is not
     * on the hour, later periods are at most 60 minutes, and leftover seconds at the end are
     * ignored. For example, 10:40:00–12:15:30 gives 10:40–11:00, 11:00–12:00 and 12:00–12:15.
     */
    private fun buildTimelineHours(scale: TimelineScale): MutableList<TimelineHour> {
        val startMs = Calendar.getInstance().apply {
            timeInMillis = trackPlayerParameters.startTime
        }
        val rangeEndMs = Calendar.getInstance().apply {
            timeInMillis = trackPlayerParameters.endTime
        }.timeInMillis

        val timelineHours = mutableListOf<TimelineHour>()
        var lastHour: TimelineHour? = null

        // Compares whole minutes, so the loop stops once the start reaches endTime's minute.
        while (TimeUnit.MILLISECONDS.toMinutes(startMs.timeInMillis) < TimeUnit.MILLISECONDS.toMinutes(
                rangeEndMs
            )
        ) {
            // Only the first period can start off the hour. If it ends in the same clock hour as
            // endTime, its length is the minute difference (10:40 to 10:55 gives 15). Otherwise it
            // runs to the hour (10:40 gives 20).
            val diffInMinutes = if (startMs.get(Calendar.MINUTE) != 0 && lastHour == null) {
                if (startMs.get(Calendar.YEAR) == Calendar.getInstance().apply {
                        timeInMillis = rangeEndMs
                    }.get(Calendar.YEAR)
                    && startMs.get(Calendar.MONTH) == Calendar.getInstance().apply {
                        timeInMillis = rangeEndMs
                    }.get(Calendar.MONTH)
                    && startMs.get(Calendar.DAY_OF_MONTH) == Calendar.getInstance().apply {
                        timeInMillis = rangeEndMs
                    }.get(Calendar.DAY_OF_MONTH)
                    && startMs.get(Calendar.HOUR_OF_DAY) == Calendar.getInstance().apply {
                        timeInMillis = rangeEndMs
                    }.get(Calendar.HOUR_OF_DAY)
                ) {
                    Calendar.getInstance().apply {
                        timeInMillis = rangeEndMs
                    }.get(Calendar.MINUTE) - startMs.get(Calendar.MINUTE)
                } else {
                    60 - startMs.get(Calendar.MINUTE)
                }
            } else {
                // After the first step the remaining whole minutes are taken, capped at 60.
                val diff =
                    TimeUnit.MILLISECONDS.toMinutes(rangeEndMs) - TimeUnit.MILLISECONDS.toMinutes(
                        startMs.timeInMillis
                    )

                if (diff < 60) diff.toInt() else 60
            }

            // Period end in milliseconds; it equals the next period's start.
            val endMs = startMs.timeInMillis + (diffInMinutes * 60_000)

            // isFirst is true only for the first period; isLast is true when the period ends in
            // endTime's minute.
            val currentHour = TimelineHour(
                diffInMinutes * scale.pixelsPerMinute,
                startMs.timeInMillis,
                endMs,
                lastHour == null,
                TimeUnit.MILLISECONDS.toMinutes(endMs) == TimeUnit.MILLISECONDS.toMinutes(
                    rangeEndMs
                )
            )

            // Marks read the hour's width and first/last flags, so they are built after the hour
            // object exists.
            currentHour.marks.addAll(buildTimelineMarks(scale, currentHour))
            // The previous hour is passed so an event close to the boundary can join that hour's
            // last block.
            currentHour.eventBlocks.addAll(
                buildEventBlocks(
                    scale,
                    startMs.timeInMillis,
                    endMs,
                    lastHour
                )
            )
            currentHour.movingSegments.addAll(
                buildMovingSegments(
                    scale,
                    startMs.timeInMillis,
                    endMs
                )
            )
            timelineHours.add(currentHour)

            // Move to the next hour.
            startMs.add(Calendar.MINUTE, diffInMinutes)
            // This local lastHour shadows the property of the same name used for moving-status
            // checks; that property is not touched here.
            lastHour = currentHour
        }

        return timelineHours
    }

    /**
     * Groups events in [periodStart, periodEnd) into blocks whose events lie within 32 px of the
     * block's first event. Distance is measured from the block start, not from the previous event.
     * At offsets 0, 20 and 40 px this gives a block at 0 holding two events and a block at 40.
     * Events without a start time, or whose type TrackEventType.of does not recognise, are
     * skipped.
     */
    private fun buildEventBlocks(
        scale: TimelineScale,
        periodStart: Long,
        periodEnd: Long,
        lastHour: TimelineHour?,
    ): MutableList<EventBlock> {
        val pixelsPerMs = scale.pixelsPerMinute / (60F * 1_000F)
        val blocks = mutableListOf<EventBlock>()
        // Events that start inside the period are kept; one exactly on an hour boundary falls in
        // the hour it opens.
        val periodEvents =
            trackPlayerParameters.unitEvents.filter { event ->
                if (event.from?.timeMs != null && event.from?.timeMs!! >= periodStart && event.from?.timeMs!! < periodEnd) {
                    return@filter true
                }

                return@filter false
            }

        // Events are taken in the order of unitEvents.
        for (event in periodEvents) {
            val timeMs = event.from?.timeMs
            val type = TrackEventType.of(event.type)
            val triggerType = event.triggerType?.let { TriggerType2.fromString(it) }

            if (timeMs != null && type != null) {
                // Offset from the period start, truncated to whole pixels.
                val offsetPx = ((timeMs - periodStart) * pixelsPerMs).toInt()
                val eventMarker = EventMarker(event, type, triggerType)

                // Until this period has its own block, each event is measured against the previous
                // hour's last block across the boundary. With a previous width of 240 and a block
                // at 230, an event at 10 px gives 20 and joins that block, which is mutated in
                // place; an event at 25 px gives 35 and opens a new block.
                if (lastHour != null && lastHour.eventBlocks.isNotEmpty() && blocks.isEmpty()) {
                    val eventBlock = lastHour.eventBlocks.last()

                    if (lastHour.widthPx - eventBlock.offsetPx + offsetPx < 32) {
                        eventBlock.events.add(eventMarker)
                    } else {
                        blocks.add(
                            EventBlock(offsetPx).also { it.events.add(eventMarker) }
                        )
                    }
                } else {
                    if (blocks.isEmpty()) {
                        blocks.add(
                            EventBlock(offsetPx).also { it.events.add(eventMarker) }
                        )
                    } else {
                        val lastBlock = blocks.last()

                        // Later events join the newest block only when they are within 32 px of
                        // that block's offset.
                        if (offsetPx - lastBlock.offsetPx < 32) {
                            lastBlock.events.add(eventMarker)
                        } else {
                            blocks.add(
                                EventBlock(offsetPx).also { it.events.add(eventMarker) }
                            )
                        }
                    }
                }
            }
        }

        return blocks
    }

    /**
     * Computes the time, in ms, to cross the whole timeline at the given speed. Since
     * timelineWidthPx is durationMinutes × pixelsPerMinute, the scale cancels out. For example,
     * 120 minutes at a speed value of 100 gives 120 × 60 / 100 = 72 s, i.e. 72,000 ms, which is
     * why zooming does not recompute it. Scale and width are read from mutableState.value, not
     * from an update lambda's state.
     */
    private fun calculateStepDurationMs(speed: PlaybackSpeed): Int {
        val pixelsPerMs = mutableState.value.timelineScale.pixelsPerMinute / 60F
        val offsetPerMillisecond = speed.value * pixelsPerMs
        val interval = mutableState.value.timelineWidthPx / offsetPerMillisecond
        val intervalInMilliseconds = interval * 1_000

        return intervalInMilliseconds.toInt()
    }

    /**
     * Converts a tap or drag position into a time and updates the current-time fields. hourIndex
     * must be a valid index into timelineHours, otherwise it throws. Seeks are ignored while the
     * zoom scroll is shown and until the hours are built.
     */
    private fun seekToTimelinePosition(hourIndex: Int, offsetPx: Int) {
        if (mutableState.value.isTimelineScrollVisible) return

        val timelineHours = mutableState.value.timelineHours
        if (timelineHours.isEmpty()) return

        val scale = mutableState.value.timelineScale
        val timelineHour = timelineHours[hourIndex]
        // Pixels back to milliseconds; e.g. 120 px at 4 px per minute is 1,800 s, so 1,800,000 ms
        // after the hour's startMs.
        val offsetToAddMs =
            (offsetPx * 60 / scale.pixelsPerMinute) * 1_000L
        val selectedTime = timelineHour.startMs + offsetToAddMs

        // True when the time falls in the same second as startTime, or in endTime's minute at or
        // after endTime.
        val isSameSecond = isSameSecond(selectedTime)
        val isSameMinute = isSameMinute(selectedTime)
        val wasPlaying = mutableState.value.isPlaying

        mutableState.update { state ->
            state.copy(
                hourIndex = hourIndex,
                offsetPx = offsetPx,
                seekOffsetMs = offsetToAddMs,
                currentTime = selectedTime,
                timeLabels = buildTimeLabels(selectedTime),
                isSameSecond = isSameSecond,
                isSameMinute = isSameMinute,
                isBeyondTrack = isOutsideTrackRange(selectedTime)
            )
        }

        // Reaching the final minute while playing stops playback.
        if (wasPlaying && isSameMinute) {
            stopPlayback()
        }

        // The moving-status check is queued before the point search, which runs on its own
        // coroutine.
        addMovingStatusLoadingTask(selectedTime)
        checkTrackPlaybackPoint(selectedTime)
    }

    private fun setPlaybackSpeed(speed: PlaybackSpeed) {
        mutableState.update { state ->
            state.copy(
                playbackSpeed = speed,
                stepDurationMs = calculateStepDurationMs(speed)
            )
        }
        // Logged with the lowercase enum name.
        logAnalyticsEvent("track_playback_speed", "speed", speed.name.lowercase())
    }

    /**
     * Decides whether more track points must be loaded for the hour that contains timeMs, and
     * queues none of its own work: it runs inside a task from the loading channel. There are three
     * cases. With no loaded point in the hour, it loads from the index the server returns for
     * timeMs. When the hour's last point is the last loaded point, it loads from that point's
     * indexId + 1. Otherwise it loads from the next point, unless that point falls in the same
     * second.
     */
    private suspend fun checkMovingStatusLoading(timeMs: Long) {
        withContext(Dispatchers.IO) {
            val tz = trackPlayerParameters.serverTime.timeZone
            val calendar = Calendar.getInstance(tz).apply {
                timeInMillis = timeMs
            }

            calendar.apply {
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }

            // The clock hour in the server time zone; e.g. 10:37:12 gives [10:00:00, 11:00:00).
            val hourRange = Pair(calendar.timeInMillis, calendar.timeInMillis + 3_600_000)
            val trackPoints = trackPlayerParameters.trackPoints
            val matchingPoints =
                trackPoints.filter { point -> point.timeSec >= hourRange.first / 1000 && point.timeSec < hourRange.second / 1000 }

            // No loaded points within this hour: load a portion starting from the point index.
            if (matchingPoints.isEmpty()) {
                val trackPointIndex = loadTrackPointIndex(timeMs)
                val portion =
                    loadTrackPointPortion(trackPlayerParameters.unitInfo, trackPointIndex)
                rebuildMovingStatus(portion)
            } else {
                val currentPoint = matchingPoints.last()
                // Position just after the hour's last point in the full trackPoints list.
                val currentPointIndex = 1 + trackPlayerParameters.trackPoints.indexOf(currentPoint)
                val nextPoint = trackPlayerParameters.trackPoints.getOrNull(currentPointIndex)

                // Case when this is last track point.
                if (nextPoint == null) {
                    val portion =
                        loadTrackPointPortion(
                            trackPlayerParameters.unitInfo,
                            trackPoints.last().indexId + 1
                        )
                    rebuildMovingStatus(portion)
                } else {
                    // Bounds of the second that holds the current point.
                    val currentPointEndMs = currentPoint.timeMs / 1000 * 1000
                    val currentPointStartMs = currentPointEndMs + 1000

                    // Nothing to load when the next point falls within that same second.
                    val isNextPointInRange =
                        nextPoint.timeMs >= currentPointEndMs && nextPoint.timeMs < currentPointStartMs

                    if (!isNextPointInRange) {
                        val portion =
                            loadTrackPointPortion(trackPlayerParameters.unitInfo, nextPoint.indexId)
                        rebuildMovingStatus(portion)
                    }
                }
            }
        }
    }

    /**
     * Searches only when no playbackPoint is pending; a pending one is set by selectTimeMarker and
     * cleared by selectPlaybackPoint.
     */
    private fun checkTrackPlaybackPoint(timeMs: Long) {
        viewModelScope.launch(Dispatchers.IO) {
            uiState.value.playbackPoint ?: run {
                searchTrackPlaybackPoint(timeMs)
            }
        }
    }

    /**
     * Closing lets the consumer finish the tasks already queued and then leave its loop.
     */
    private fun clear() {
        viewModelScope.launch { loadingTasks?.close() }
    }

    /**
     * Steps the speed down one place in PlaybackSpeed's declaration order; at the lowest speed
     * nothing changes, but the counter event is still logged.
     */
    private fun decreaseSpeed() {
        val speeds = PlaybackSpeed.values().toList()
        val speedIndex = speeds.indexOf(mutableState.value.playbackSpeed)
        if (speedIndex > 0) {
            speeds[speedIndex - 1].let { speed ->
                mutableState.update { state ->
                    state.copy(
                        playbackSpeed = speed,
                        stepDurationMs = calculateStepDurationMs(speed)
                    )
                }
            }
        }
        logAnalyticsEvent("trackstimeline_speed_counter", null, null)
    }

    /**
     * Always uses the 24-hour HH:mm pattern in the server time zone, whatever the device setting;
     * used for timeline marks.
     */
    private fun formatTime(timeMs: Long): String {
        val format = SimpleDateFormat("HH:mm", Locale.getDefault())
        format.timeZone = trackPlayerParameters.serverTime.timeZone
        return format.format(Date(timeMs))
    }

    /**
     * Returns the current time label and an optional date label. The date is shown as "MMM dd"
     * when the range spans several days of one year and as "yyyy MMM dd" when it spans years. It
     * is null when the range starts and ends on the same day.
     */
    private fun buildTimeLabels(timeMs: Long): Pair<String, String?> {
        val rangeStartCalendar =
            Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                timeInMillis = trackPlayerParameters.rangeStart
            }
        val rangeEndCalendar =
            Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                timeInMillis = trackPlayerParameters.rangeEnd
            }

        // Only this label follows the device's 12/24-hour setting.
        val pattern = if (DateFormat.is24HourFormat(application.applicationContext)) {
            "HH:mm"
        } else {
            "hh:mm a"
        }

        val datePattern = if (rangeStartCalendar.get(Calendar.YEAR) == rangeEndCalendar.get(
                Calendar.YEAR
            ) && rangeStartCalendar.get(Calendar.DAY_OF_YEAR) != rangeEndCalendar.get(
                Calendar.DAY_OF_YEAR
            )
        ) {
            "MMM dd"
        } else if (rangeStartCalendar.get(Calendar.YEAR) != rangeEndCalendar.get(Calendar.YEAR)) {
            "yyyy MMM dd"
        } else {
            null
        }

        // In the final minute, the exact endTime is formatted in place of the sought time.
        val calendarTimeInMillis = if (isSameMinute(timeMs)) {
            trackPlayerParameters.endTime
        } else {
            timeMs
        }

        val timeFormat = SimpleDateFormat(pattern, Locale.getDefault()).apply {
            timeZone = trackPlayerParameters.serverTime.timeZone
        }.format(Date(calendarTimeInMillis))
        val dateFormat = datePattern?.let {
            SimpleDateFormat(it, Locale.getDefault()).apply {
                timeZone = trackPlayerParameters.serverTime.timeZone
            }.format(Date(calendarTimeInMillis))
        }

        return Pair(timeFormat, dateFormat)
    }

    /**
     * Segments compare these strings, so two points whose speeds format to the same text share a
     * segment.
     */
    private fun formatSpeed(position: Position): String {
        return SpeedFormatter.format(trackPlayerParameters.speeds, position.speed)
    }

    /**
     * Steps playbackSpeed up one place in PlaybackSpeed's order; at the highest speed nothing
     * changes, but the counter event is still logged.
     */
    private fun startTracking() {
        val speeds = PlaybackSpeed.values().toList()
        val speedIndex = speeds.indexOf(mutableState.value.playbackSpeed)
        if (speedIndex < speeds.lastIndex) {
            speeds[speedIndex + 1].let { speed ->
                mutableState.update { state ->
                    state.copy(
                        playbackSpeed = speed,
                        stepDurationMs = calculateStepDurationMs(speed)
                    )
                }
            }
        }
        logAnalyticsEvent("trackstimeline_speed_counter", null, null)
    }

    private fun setup(
        trackPlayerParameters: TrackPlayerParameters,
        trackCardConfiguration: TrackCardConfigurationDomain
    ) {
        // The consumer is started before the parameters are stored, so seeks that arrive while
        // loading can already queue tasks.
        startLoadingTasks()
        this.trackPlayerParameters = trackPlayerParameters
        val timelineScale = TimelineScale.X1
        // E.g. a range of 2 h 15 min 30 s gives 135 minutes, so at X1 the width is 135 ×
        // pixelsPerMinute.
        durationMinutes = TimeUnit.MILLISECONDS.toMinutes(
            trackPlayerParameters.endTime - trackPlayerParameters.startTime
        ).toInt()

        // Replaces the whole state, so any earlier selection, pending point or timeline is
        // dropped; isSameSecond starts true because the current time equals startTime.
        mutableState.value = TrackPlayerState(
            trackCardConfiguration = trackCardConfiguration,
            unitInfo = trackPlayerParameters.unitInfo,
            tracksInfo = trackPlayerParameters.tracksInfo,
            speeds = trackPlayerParameters.speeds,
            rangeStart = trackPlayerParameters.rangeStart,
            rangeEnd = trackPlayerParameters.rangeEnd,
            timeZone = trackPlayerParameters.serverTime.timeZone,
            timelineScale = timelineScale,
            timelineWidthPx = durationMinutes * timelineScale.pixelsPerMinute,
            currentTime = trackPlayerParameters.startTime,
            timeLabels = buildTimeLabels(trackPlayerParameters.startTime),
            isSameSecond = true,
            isSameMinute = false,
            playbackSpeed = PlaybackSpeed.X100,
            isBeyondTrack = false,
            serverTime = trackPlayerParameters.serverTime
        )

        // The pause limit, the track's events and its first points are loaded before the hours are
        // built; a failed load leaves the track without points.
        viewModelScope.launch {
            // Gap threshold in seconds; a failed or empty settings load falls back to
            // DEFAULT_GAP_THRESHOLD_SEC.
            trackPlayerParameters.gapThreshold = loadMaxTrackPointIntervalInSec(trackPlayerParameters.unitId)
            trackPlayerParameters.unitEvents = loadUnitEvents()
            trackPlayerParameters.addTrackPoints(
                loadTrackPointPortion(trackPlayerParameters.unitInfo, loadTrackPointIndex(trackPlayerParameters.startTime))
            )
            // The scale is read when loading finishes, so a zoom made during loading is respected.
            val timelineHours = buildTimelineHours(mutableState.value.timelineScale)
            mutableState.update { state -> state.copy(timelineHours = timelineHours) }
        }
    }

    /**
     * Returns false only when timeMs lies strictly between the last loaded point and the unit's
     * last position (both in seconds). When either value is missing, the result is always true.
     */
    private fun isOutsideTrackRange(timeMs: Long): Boolean {
        // The last point that has a position is used; e.g. with that point at 36,000 s and the
        // last position at 36,600 s, a time of 36,300,000 ms gives false.
        val lastPointTimeSec = trackPlayerParameters.trackPoints.mapNotNull { it.position }.lastOrNull()?.time
        val lastPositionTime = trackPlayerParameters.tracksInfo.lastPosition?.time

        if (lastPointTimeSec != null && lastPositionTime != null) {
            if (timeMs > lastPointTimeSec * 1000 && timeMs < lastPositionTime * 1000) return false
        }

        return true
    }

    private fun isEmptyLocation(position: Position): Boolean {
        // A position counts as empty when both coordinates truncate to 0.
        return position.latitude.toInt() == 0 && position.longitude.toInt() == 0
    }

    /**
     * True only when the time is in the same server-time-zone minute as endTime and not before it;
     * with endTime 18:45:30, 18:45:40 is true, 18:45:10 false and 18:46:00 false.
     */
    private fun isSameMinute(timeInMilliseconds: Long): Boolean {
        val currentCalendar =
            Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                timeInMillis = timeInMilliseconds
            }
        val rangeEndCalendar =
            Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                timeInMillis = trackPlayerParameters.endTime
            }

        return currentCalendar.get(Calendar.YEAR) == rangeEndCalendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == rangeEndCalendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.DAY_OF_MONTH) == rangeEndCalendar.get(Calendar.DAY_OF_MONTH)
                && currentCalendar.get(Calendar.HOUR_OF_DAY) == rangeEndCalendar.get(Calendar.HOUR_OF_DAY)
                && currentCalendar.get(Calendar.MINUTE) == rangeEndCalendar.get(Calendar.MINUTE)
                && currentCalendar.timeInMillis >= rangeEndCalendar.timeInMillis
    }

    /**
     * Compares every field down to seconds with startTime, ignoring milliseconds and not checking
     * order; e.g. with startTime 10:40:05.000, both 10:40:05.999 and 10:40:05.100 are true.
     */
    private fun isSameSecond(timeInMilliseconds: Long): Boolean {
        val currentCalendar = Calendar.getInstance().apply {
            timeInMillis = timeInMilliseconds
        }
        val rangeStartCalendar = Calendar.getInstance().apply {
            timeInMillis = trackPlayerParameters.startTime
        }

        return currentCalendar.get(Calendar.YEAR) == rangeStartCalendar.get(Calendar.YEAR)
                && currentCalendar.get(Calendar.MONTH) == rangeStartCalendar.get(Calendar.MONTH)
                && currentCalendar.get(Calendar.DAY_OF_MONTH) == rangeStartCalendar.get(Calendar.DAY_OF_MONTH)
                && currentCalendar.get(Calendar.HOUR_OF_DAY) == rangeStartCalendar.get(Calendar.HOUR_OF_DAY)
                && currentCalendar.get(Calendar.MINUTE) == rangeStartCalendar.get(Calendar.MINUTE)
                && currentCalendar.get(Calendar.SECOND) == rangeStartCalendar.get(Calendar.SECOND)
    }

    /**
     * Suspends the caller until the settings callback fires, looking the settings up with the unit
     * id.
     */
    private suspend fun loadMaxTrackPointIntervalInSec(unitId: Long): Int =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                getReportsSettings.setReportId(unitId).execute { intervalInSec ->
                    continuation.resume(
                        intervalInSec.fold({ TrackPlayerParameters.DEFAULT_GAP_THRESHOLD_SEC }) { settings ->
                            settings?.maxMessagesInterval ?: TrackPlayerParameters.DEFAULT_GAP_THRESHOLD_SEC
                        }
                    )
                }
            }
        }

    /**
     * The use case takes seconds, so the milliseconds are divided by 1000 first.
     */
    private suspend fun loadTrackPointIndex(timeMs: Long): Long =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                loadTrackPointIndex.execute(timeMs / 1000).collectLatest { index ->
                    continuation.resume(index)
                }
            }
        }

    /**
     * Loads points starting at fromIndex; the parking status passed along is resolved from the
     * unit and the application context.
     */
    private suspend fun loadTrackPointPortion(unit: PlaybackUnit, fromIndex: Long): List<TrackPoint> =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                getTrack.execute(
                    unit.id,
                    fromIndex,
                    ParkingStatusResolver.resolve(unit, application.applicationContext)
                ).collectLatest { value ->
                    continuation.resume(value)
                }
            }
        }

    /**
     * Resumes with the first list of events the flow emits.
     */
    private suspend fun loadUnitEvents(): List<UnitEvent> =
        suspendCoroutine { continuation ->
            viewModelScope.launch {
                getEventsOnTracks.execute().collectLatest { events -> continuation.resume(events) }
            }
        }

    /**
     * Selects the first event block that lies after the current position, comparing positions as
     * hourIndex × full hour width + offset. With a width of 240, hour 1 at offset 50 gives 290, so
     * a block in hour 1 at 40 (280) is passed over and one at 60 (300) is selected. Only
     * selectedEvent changes; while playing it does nothing and logs nothing.
     */
    private fun skipForward() {
        if (uiState.value.isPlaying) {
            return
        }

        val scale = mutableState.value.timelineScale
        val widthPerHour = 60 * scale.pixelsPerMinute
        val timelineHours = mutableState.value.timelineHours

        for (index in 0 until timelineHours.size) {
            val hour = timelineHours[index]
            val blocks = hour.eventBlocks
            var found = false

            for (block in blocks) {
                // Every hour counts as a full hour here, including a shorter first hour.
                if (block.offsetPx + index * widthPerHour > mutableState.value.offsetPx + mutableState.value.hourIndex * widthPerHour) {
                    mutableState.update { state ->
                        state.copy(
                            selectedEvent = SelectedEvent(index, block)
                        )
                    }

                    found = true

                    break
                }
            }

            if (found) {
                break
            }
        }
        logAnalyticsEvent("track_playback_menu", "type", "FORWARD")
    }

    /**
     * Mirror of skipForward: scans hours and their blocks from the end and selects the nearest
     * block strictly before the current position.
     */
    private fun skipBackward() {
        if (uiState.value.isPlaying) {
            return
        }

        val scale = mutableState.value.timelineScale
        val widthPerHour = 60 * scale.pixelsPerMinute
        val timelineHours = mutableState.value.timelineHours

        for (index in timelineHours.size - 1 downTo 0) {
            val hour = timelineHours[index]
            val blocks = hour.eventBlocks
            var found = false

            for (block in blocks.asReversed()) {
                if (block.offsetPx + index * widthPerHour < mutableState.value.offsetPx + mutableState.value.hourIndex * widthPerHour) {
                    mutableState.update { state ->
                        state.copy(
                            selectedEvent = SelectedEvent(index, block)
                        )
                    }

                    found = true

                    break
                }
            }

            if (found) {
                break
            }
        }
        logAnalyticsEvent("track_playback_menu", "type", "BACKWARD")
    }

    /**
     * Out-of-range indexes leave the state unchanged; otherwise the block is selected and its
     * events are highlighted.
     */
    private fun selectTimeMarkerAt(hourIndex: Int, offsetIndex: Int) {
        val selectedEventBlock = mutableState.value.timelineHours.getOrNull(hourIndex)
            ?.eventBlocks?.getOrNull(offsetIndex)

        if (selectedEventBlock != null) {
            val selectedEvent = SelectedEvent(hourIndex, selectedEventBlock)

            mutableState.update { state ->
                val points = selectedEventBlock.events.map { marker -> marker.event }
                state.copy(
                    selectedEvent = selectedEvent,
                    highlightedPoints = points
                )
            }
        }
    }

    /**
     * Writes only when an event is selected, so the flow does not re-emit for a no-op.
     */
    private fun dismissEventDetails() {
        if (mutableState.value.selectedEvent != null) {
            mutableState.update { state -> state.copy(selectedEvent = null) }
        }
    }

    /**
     * Turns the pending playbackPoint into a selected track point, matched by whole second. The
     * pending point is cleared even when no point matches, and selectedTrackPoint then becomes
     * null.
     */
    private fun selectPlaybackPoint() {
        val playbackPoint = mutableState.value.playbackPoint ?: return
        val trackPoint =
            trackPlayerParameters.trackPoints.find { point ->
                point.timeSec == playbackPoint.timeMs / 1000
            }

        mutableState.update { state ->
            state.copy(
                playbackPoint = null,
                selectedTrackPoint = trackPoint
            )
        }
    }

    /**
     * Stops playback, forgets the scroll position and, unless already at the largest scale, moves
     * one scale up. It raises isTimelineScrollVisible, which blocks seeks until StopZooming,
     * rebuilds all hours on the calling thread and clears the selected event. timelineWidthPx
     * scales with the new pixelsPerMinute.
     */
    private fun zoomIn() {
        if (uiState.value.isPlaying) {
            stopPlayback()
        }
        timelineScrollPosition = null
        val scale = mutableState.value.timelineScale
        if (scale < TimelineScale.ScaleBounds.max) {
            mutableState.update { state ->
                state.copy(
                    isTimelineScrollVisible = true
                )
            }

            // The next scale is the next value in TimelineScale's declaration order.
            val newScale = TimelineScale.values().let {
                it[it.indexOf(scale) + 1]
            }

            logScaleChange(newScale)
            mutableState.update { state ->
                state.copy(
                    timelineScale = newScale,
                    timelineWidthPx = durationMinutes * newScale.pixelsPerMinute,
                    timelineHours = buildTimelineHours(newScale),
                    selectedEvent = null
                )
            }
        }
    }

    /**
     * Mirror of zoomIn: moves one scale down unless already at the smallest, with the same side
     * effects.
     */
    private fun zoomOut() {
        if (uiState.value.isPlaying) {
            stopPlayback()
        }
        timelineScrollPosition = null
        val scale = mutableState.value.timelineScale
        if (scale > TimelineScale.ScaleBounds.min) {
            mutableState.update { state ->
                state.copy(
                    isTimelineScrollVisible = true
                )
            }

            val newScale = TimelineScale.values().let {
                it[it.indexOf(scale) - 1]
            }

            logScaleChange(newScale)
            mutableState.update { state ->
                state.copy(
                    timelineScale = newScale,
                    timelineWidthPx = durationMinutes * newScale.pixelsPerMinute,
                    timelineHours = buildTimelineHours(newScale),
                    selectedEvent = null
                )
            }
        }
    }

    /**
     * Wraps the three values in an AnalyticsEvent; parameter and value may be null, as for the
     * speed counter.
     */
    private fun logAnalyticsEvent(
        event: String,
        parameter: String?,
        value: String?
    ) {
        postAnalytics.postEvent(
            AnalyticsEvent(
                event,
                parameter,
                value
            )
        )
    }

    private fun logScaleChange(newScale: TimelineScale) {
        logAnalyticsEvent("track_timeline_scale", "scale", newScale.name)
    }

    /**
     * Merges a newly loaded portion into the track and rebuilds the timeline on the main thread.
     * isRebuilding stays raised for at least 500 ms. A portion whose first and last seconds are
     * both already loaded is treated as already merged, and only isBeyondTrack is refreshed. Empty
     * portions are ignored without touching the state.
     */
    private suspend fun rebuildMovingStatus(portion: List<TrackPoint>) {
        if (portion.isEmpty()) return

        withContext(Dispatchers.Main) {
            mutableState.update { state -> state.copy(isRebuilding = true) }
            delay(500)

            val trackParameters = trackPlayerParameters
            val firstPortionPoint = portion.first()
            val lastPortionPoint = portion.last()

            // The portion is already part of the loaded track.
            if (trackParameters.trackPoints.any { it.timeSec == firstPortionPoint.timeSec }
                && trackParameters.trackPoints.any { it.timeSec == lastPortionPoint.timeSec })
            {
                mutableState.update { state ->
                    state.copy(
                        isBeyondTrack = isOutsideTrackRange(state.currentTime),
                        isRebuilding = false
                    )
                }
                return@withContext
            }

            // After merging, the hours are rebuilt with the current scale and isBeyondTrack is
            // recomputed against the new last point.
            trackPlayerParameters.addTrackPoints(portion)
            val timelineHours = buildTimelineHours(mutableState.value.timelineScale)

            mutableState.update { state ->
                state.copy(
                    timelineHours = timelineHours,
                    isBeyondTrack = isOutsideTrackRange(state.currentTime),
                    isRebuilding = false
                )
            }

            // New points may lie nearer to the current time, so the point search runs again.
            checkTrackPlaybackPoint(mutableState.value.currentTime)
        }
    }

    /**
     * If no point is loaded or found, the selection is left unchanged.
     */
    private suspend fun searchTrackPlaybackPoint(timeMs: Long) {
        val lastPositionTimeSec = trackPlayerParameters.tracksInfo.lastPosition?.time
        val lastTrackPoint = trackPlayerParameters.trackPoints.lastOrNull() ?: return

        // At the end of the range the last point is shown when it is the unit's last position.
        if (isSameMinute(timeMs) && lastPositionTimeSec == lastTrackPoint.timeSec) {
            withContext(Dispatchers.Main) {
                mutableState.update { state -> state.copy(selectedTrackPoint = lastTrackPoint) }
            }
            return
        }

        // The minute that holds timeMs in the server time zone; e.g. 10:15:42 gives [10:15:00,
        // 10:16:00).
        val calendar = Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
            timeInMillis = timeMs
            set(Calendar.SECOND, 0)
            set(Calendar.MILLISECOND, 0)
        }
        val minuteRange = Pair(calendar.timeInMillis, calendar.timeInMillis + 60_000)
        val minutePoints = trackPlayerParameters.trackPoints.filter { point ->
            point.timeSec >= minuteRange.first / 1000 && point.timeSec < minuteRange.second / 1000
        }
        val timeSec = timeMs / 1000

        // Nearest point within the minute, otherwise the last point before it.
        val trackPoint = if (minutePoints.isEmpty()) {
            // Only points before the time are considered when the minute has none.
            trackPlayerParameters.trackPoints.lastOrNull { point -> point.timeSec < timeSec }
        } else {
            // Ties go to the earlier point; with points at :30 and :54 and a time of :42, both are
            // 12 s away and :30 is chosen.
            minutePoints.minByOrNull { point -> abs(point.timeSec - timeSec) }
        } ?: return

        val position = trackPoint.position
        if (position != null) {
            withContext(Dispatchers.Main) {
                mutableState.update { state ->
                    state.copy(
                        selectedTrackPoint = trackPoint,
                        selectedTrackPointSpeed = formatSpeed(position)
                    )
                }
            }
            return
        }

        // A point without position takes the speed of the previous point that has one.
        val previousPosition = trackPlayerParameters.trackPoints
            .lastOrNull { point -> point.timeSec < trackPoint.timeSec && point.position != null }
            ?.position
        // Null when no earlier point has a position.
        val speed = previousPosition?.let { formatSpeed(it) }

        withContext(Dispatchers.Main) {
            mutableState.update { state ->
                state.copy(
                    selectedTrackPoint = trackPoint,
                    selectedTrackPointSpeed = speed
                )
            }
        }
    }

    /**
     * Reacts only to scrolling at the first or last hour item. While a drag is in progress, the
     * offset is recorded. When it stops at the same offset, a flag flashes for 500 ms. At the
     * first item it must also be offset 0, and the flag is isTimelineLoading; at the last item the
     * flag is isCheckingPoint. The recorded offset is kept afterwards.
     */
    private fun showTimelineScrollIndicator(
        scrollInProgress: Boolean,
        itemIndex: Int,
        scrollOffset: Int
    ) {
        val startIndex = 0
        val endIndex = mutableState.value.timelineHours.lastIndex

        // Scrolling anywhere else forgets the recorded offset.
        if (itemIndex != startIndex && itemIndex != endIndex) {
            timelineScrollPosition = null
            return
        }

        if (scrollInProgress) {
            timelineScrollPosition = scrollOffset
        } else {
            timelineScrollPosition?.let { position ->
                if (itemIndex == startIndex && scrollOffset == 0 && position == scrollOffset) {
                    mutableState.update { state ->
                        state.copy(
                            isTimelineLoading = true
                        )
                    }

                    viewModelScope.launch(Dispatchers.Default) {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            mutableState.update { state -> state.copy(isTimelineLoading = false) }
                        }
                    }
                } else if (itemIndex == endIndex && position == scrollOffset) {
                    mutableState.update { state ->
                        state.copy(
                            isCheckingPoint = true
                        )
                    }

                    viewModelScope.launch(Dispatchers.Default) {
                        delay(500)
                        withContext(Dispatchers.Main) {
                            mutableState.update { state -> state.copy(isCheckingPoint = false) }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs the check and discards every emitted value.
     */
    fun checkPoint(lat: Double, lon: Double, radius: Int, zoom: Int) {
        viewModelScope.launch {
            checkPoint.execute(
                lat, lon, radius, zoom
            ).collectLatest { }
        }
    }

    /**
     * Starts a collector that lives as long as the view model. It calls back only when the
     * selected point changes to one with a position; points are compared with equals. Each call
     * adds another collector.
     */
    fun getTrack(callback: (Position) -> Unit) {
        viewModelScope.launch {
            var lastTrackPoint: TrackPoint? = null
            uiState.collect { state ->
                val trackPoint = state.selectedTrackPoint
                val position = trackPoint?.position
                if (trackPoint != lastTrackPoint && position != null) {
                    lastTrackPoint = trackPoint
                    callback(position)
                }
            }
        }
    }

    /**
     * Fetches events straight from the use case; the result is passed to the callback, not stored.
     */
    fun getTrackEvents(callback: (List<UnitEvent>) -> Unit) {
        viewModelScope.launch {
            getEventsOnTracks.execute().collectLatest { events -> callback(events) }
        }
    }

    /**
     * Takes its own parameters, so it can be called before Init; the range is sent in seconds, and
     * failures are dropped without calling back.
     */
    fun getTrackInfo(
        trackPlayerParameters: TrackPlayerParameters,
        callback: (TracksInfo) -> Unit
    ) {
        viewModelScope.launch {
            getTracksInfo.execute(
                trackPlayerParameters.unitId,
                trackPlayerParameters.rangeStart / 1000,
                trackPlayerParameters.rangeEnd / 1000,
            ).collectLatest { info -> info.fold({ }, callback) }
        }
    }

    /**
     * On success, the returned pair is mapped to a PlaybackUnit for the callback; failures are
     * dropped.
     */
    fun getUnitInfo(unitId: Long, callback: (PlaybackUnit) -> Unit) {
        viewModelScope.launch {
            getUnitModel.setUnitId(unitId).execute { rawUnit ->
                rawUnit.fold({ }, { unit ->
                    callback(UnitMappers.toPlaybackUnit(unit.first, unit.second))
                })
            }
        }
    }

    /**
     * Single entry point for screen actions; Init must be sent before any action that touches the
     * track.
     */
    fun handleUiEvent(uiEvent: TrackPlayerAction) {
        when (uiEvent) {
            is TrackPlayerAction.Init -> {
                setup(uiEvent.trackPlayerParameters, uiEvent.trackCardConfiguration)
            }

            TrackPlayerAction.Clear -> clear()

            // Only clears the highlighted points.
            TrackPlayerAction.NoOpAction -> mutableState.update { state ->
                state.copy(
                    highlightedPoints = null
                )
            }

            is TrackPlayerAction.CalculateTrackPlaybackTime -> {
                // The timeline position arrives in timeOffsetInDp and is used as the pixel offset
                // as given.
                seekToTimelinePosition(uiEvent.timelineElementIndex, uiEvent.timeOffsetInDp)
            }

            TrackPlayerAction.ChangeParametersPanelState -> {
                // Toggles the parameters panel and persists the whole card configuration.
                val trackCardConfiguration =
                    mutableState.value.trackCardConfiguration
                val updatedTrackCardConfiguration =
                    trackCardConfiguration.copy(
                        parametersExpanded = !trackCardConfiguration.parametersExpanded
                    )

                mutableState.update { state ->
                    state.copy(
                        trackCardConfiguration = updatedTrackCardConfiguration
                    )
                }
                sessionRepository.saveTrackCardConfig(updatedTrackCardConfiguration)
            }

            TrackPlayerAction.ChangeSensorsPanelState -> {
                // Toggles the sensors panel and persists the configuration, as the parameters
                // branch does.
                val trackCardConfiguration =
                    mutableState.value.trackCardConfiguration
                val updatedTrackCardConfiguration =
                    trackCardConfiguration.copy(
                        sensorsExpanded = !trackCardConfiguration.sensorsExpanded
                    )

                mutableState.update { state ->
                    state.copy(
                        trackCardConfiguration = updatedTrackCardConfiguration
                    )
                }
                sessionRepository.saveTrackCardConfig(updatedTrackCardConfiguration)
            }

            TrackPlayerAction.DecreaseTrackPlaybackSpeed -> decreaseSpeed()

            TrackPlayerAction.IncreaseTrackPlaybackSpeed -> startTracking()

            TrackPlayerAction.MinusZoom -> zoomOut()

            TrackPlayerAction.MoveToNextTrackEvent -> skipForward()

            TrackPlayerAction.MoveToPreviousTrackEvent -> skipBackward()

            // Only clears the selected event.
            TrackPlayerAction.MoveToTrackEventOnMap -> dismissEventDetails()

            TrackPlayerAction.MoveToTrackPointOnMap -> selectPlaybackPoint()

            is TrackPlayerAction.MoveToTrackEvent -> selectTimeMarkerAt(
                uiEvent.timelineElementIndex,
                uiEvent.trackEventElementIndex
            )

            TrackPlayerAction.PlusZoom -> zoomIn()

            is TrackPlayerAction.PostAnalytics -> logAnalyticsEvent(
                uiEvent.event,
                uiEvent.parameter,
                uiEvent.value
            )

            is TrackPlayerAction.ChangeTrackPlaybackSpeed -> setPlaybackSpeed(uiEvent.trackPlaybackSpeed)

            TrackPlayerAction.StartTrackPlayback -> startPlayback()

            TrackPlayerAction.StopTrackPlayback -> stopPlayback()

            is TrackPlayerAction.SaveTrackCardState -> {
                // The config is copied from uiState after the update, so it includes the latest
                // panel flags.
                mutableState.update { state ->
                    state.copy(
                        savedCardState = uiEvent.state
                    )
                }

                uiState.value.trackCardConfiguration.copy(
                    state = uiEvent.state
                ).also { trackCardConfiguration ->
                    sessionRepository.saveTrackCardConfig(trackCardConfiguration)
                }
            }

            TrackPlayerAction.StopZooming -> {
                // Ends zoom scrolling, which re-enables seeks.
                mutableState.update { state -> state.copy(isTimelineScrollVisible = false) }
            }

            is TrackPlayerAction.ShowTimelineScrollIndicator -> {
                showTimelineScrollIndicator(
                    uiEvent.scrollInProgress,
                    uiEvent.itemIndex,
                    uiEvent.scrollOffset
                )
            }
        }
    }

    /**
     * Records a pending playback point for a time chosen outside the timeline, stopping playback
     * first. It finds the first hour whose start lies in the same server-time-zone clock hour. The
     * offset counts from that clock hour: 10:15:30 at 4 px per minute gives 60 + 2 = 62 px. If no
     * hour matches, nothing changes.
     */
    fun selectTimeMarker(timeMs: Long) {
        if (uiState.value.isPlaying) {
            stopPlayback()
        }

        for ((hourIndex, hour) in mutableState.value.timelineHours.withIndex()) {
            val hourCalendar =
                Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                    timeInMillis = hour.startMs
                }
            val currentCalendar =
                Calendar.getInstance(trackPlayerParameters.serverTime.timeZone).apply {
                    timeInMillis = timeMs
                }

            if (hourCalendar.get(Calendar.YEAR) == currentCalendar.get(Calendar.YEAR)
                && hourCalendar.get(Calendar.MONTH) == currentCalendar.get(Calendar.MONTH)
                && hourCalendar.get(Calendar.DAY_OF_MONTH) == currentCalendar.get(Calendar.DAY_OF_MONTH)
                && hourCalendar.get(Calendar.HOUR_OF_DAY) == currentCalendar.get(Calendar.HOUR_OF_DAY))
            {
                val scale = mutableState.value.timelineScale.pixelsPerMinute
                val selectedMinuteInPixels = currentCalendar.get(Calendar.MINUTE) * scale
                val selectedSecondInPixels = currentCalendar.get(Calendar.SECOND) * scale / 60
                val offsetPx = selectedMinuteInPixels + selectedSecondInPixels
                val playbackPoint = PlaybackPoint(timeMs, hourIndex, offsetPx)

                mutableState.update { state ->
                    state.copy(
                        playbackPoint = playbackPoint
                    )
                }
                break
            }
        }
    }

    /**
     * Shows externally supplied events and clears hasTrackEvents.
     */
    fun setUnitEvents(events: List<UnitEvent>) {
        mutableState.update { state ->
            state.copy(
                trackEvents = mapUnitEvents(events, trackPlayerParameters.serverTime.timeZone),
                hasTrackEvents = false
            )
        }
    }

    /**
     * Shows the events loaded during setup and sets hasTrackEvents.
     */
    fun showUnitEvents() {
        mutableState.update { state ->
            state.copy(
                trackEvents = mapUnitEvents(
                    trackPlayerParameters.unitEvents,
                    trackPlayerParameters.serverTime.timeZone
                ),
                hasTrackEvents = true
            )
        }
    }

    /**
     * Stores the event as is, independently of selectedEvent on the timeline.
     */
    fun setSelectedEvent(event: UnitEvent) {
        mutableState.update { state ->
            state.copy(
                selectedUnitEvent = event
            )
        }
    }
}
