package app.track.player

import app.events.UnitEventItem
import app.model.PlaybackUnit
import app.player.EventMarker
import app.track.model.SpeedRange
import app.tracks.TrackPoint
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.TrackCardConfigurationDomain
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import java.util.TimeZone
import kotlin.coroutines.Continuation
import kotlin.coroutines.resume
import result.AssignmentResult

/**
 * What the track player shows. Offsets and widths on the timeline ("px") are dp of the timeline
 * row; times are ms.
 */
data class TrackPlayerState(
    val trackCardConfiguration: TrackCardConfigurationDomain = TrackCardConfigurationDomain(),
    val unitInfo: PlaybackUnit? = null,
    val tracksInfo: TracksInfo? = null,
    val speeds: List<SpeedRange> = emptyList(),
    val rangeStart: Long = 0,
    val rangeEnd: Long = 0,
    val timeZone: TimeZone = TimeZone.getDefault(),
    val timelineScale: TimelineScale = TimelineScale.X1,
    /** Width of the whole timeline. */
    val timelineWidthPx: Int = 0,
    /** The cursor: the time under the middle of the timeline. */
    val currentTime: Long = 0,
    /** The cursor's time and, for intervals of more than one day, its date. */
    val timeLabels: Pair<String, String?> = "" to null,
    val isSameSecond: Boolean = false,
    val isSameMinute: Boolean = false,
    val playbackSpeed: PlaybackSpeed = PlaybackSpeed.X100,
    val isBeyondTrack: Boolean = false,
    val serverTime: ServerTime? = null,
    /** Playback asked for in the last minute: the timeline goes back to the start and plays. */
    val isSeekingPlayback: Boolean = false,
    val isPlaying: Boolean = false,
    /** Time the timeline takes to play its whole width at the playback speed. */
    val stepDurationMs: Int = 0,
    val hourIndex: Int = 0,
    val offsetPx: Int = 0,
    val seekOffsetMs: Long = 0,
    /** After a zoom: the timeline scrolls back to the cursor and then sends StopZooming. */
    val isTimelineScrollVisible: Boolean = false,
    val timelineHours: List<TimelineHour> = emptyList(),
    val selectedEvent: SelectedEvent? = null,
    /** Events of the timeline block picked last, until they are shown. */
    val highlightedPoints: List<UnitEvent>? = null,
    val playbackPoint: PlaybackPoint? = null,
    val selectedTrackPoint: TrackPoint? = null,
    val selectedTrackPointSpeed: String? = null,
    val isRebuilding: Boolean = false,
    /** The timeline hit its start (a short flash at the left edge). */
    val isTimelineLoading: Boolean = false,
    /** The timeline hit its end (a short flash at the right edge). */
    val isCheckingPoint: Boolean = false,
    val savedCardState: TrackCardConfigurationDomain.State? = null,
    val trackEvents: List<UnitEventItem> = emptyList(),
    /** Whether trackEvents are all the track's events rather than a group of them. */
    val hasTrackEvents: Boolean = false,
    val selectedUnitEvent: UnitEvent? = null,
)

/** Timeline scales, in ascending order: how many px one minute of the track takes. */
enum class TimelineScale(val pixelsPerMinute: Int) {
    X1(4),
    X2(8),
    X4(16),
    X8(32),
    X16(64);

    object ScaleBounds {
        val min = X1
        val max = X16
    }
}

/** Playback speeds, in ascending order: how many times faster than real time. */
enum class PlaybackSpeed(val value: Int) {
    X10(10),
    X50(50),
    X100(100),
    X200(200),
    X500(500),
    X1000(1000),
}

/**
 * One hour of the timeline (the first and last may be shorter): its width, its time span, its
 * time marks, event blocks and the coloured segments of the track in it.
 */
class TimelineHour(
    val widthPx: Int,
    val startMs: Long,
    val endMs: Long,
    val isFirst: Boolean,
    val isLast: Boolean,
) {
    val marks: MutableList<TimeMark> = mutableListOf()
    val eventBlocks: MutableList<EventBlock> = mutableListOf()
    val movingSegments: MutableList<MovingSegment> = mutableListOf()
}

/**
 * A stretch of the track within an hour: label is the colour (RRGGBB) of the speed there; a
 * filler stands for time after the track's known end.
 */
class MovingSegment(
    val offset: Float,
    var width: Float,
    var moving: Boolean,
    val emptyLocation: Boolean,
    val label: String,
    val filler: Boolean,
)

/** A tick of the timeline, with a time label or none. */
class TimeMark(val label: String?, val offsetPx: Float)

/** Events close to each other on the timeline, shown as one marker at offsetPx. */
class EventBlock(val offsetPx: Int) {
    val events: MutableList<EventMarker> = mutableListOf()
}

/** An event block picked on the timeline: the hour's index and the block. */
data class SelectedEvent(val index: Int, val block: EventBlock)

/** A time the timeline is to scroll to: hour index and offset in it. */
data class PlaybackPoint(val timeMs: Long, val hourIndex: Int, val offsetPx: Int)

/** The colour of a speed: the speed range it lies in, or the default track colour. */
object SpeedFormatter {
    const val DEFAULT_COLOR = "2196F3"

    fun format(speeds: List<SpeedRange>, speed: Int): String =
        speeds.firstOrNull { speed >= it.from && (it.to == null || speed < it.to) }?.color ?: DEFAULT_COLOR
}

/** Resumes a point index load that failed with index 0. */
internal class LongFallbackCallback(private val continuation: Continuation<Long>) : (AssignmentResult) -> Unit {
    override fun invoke(assignmentResult: AssignmentResult) {
        continuation.resume(0L)
    }
}
