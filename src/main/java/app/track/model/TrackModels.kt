package app.track.model

import android.content.Context
import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.features.FeatureFlags
import app.model.EventType
import app.model.PlaybackUnit
import app.tracks.TrackPoint
import com.jalberix.bravaro.domain.entities.ServerTime
import com.jalberix.bravaro.domain.entities.UnitEvent
import com.jalberix.bravaro.domain.entities.tracks.TracksInfo
import com.poweriotsolutions.powernav.R
import java.util.Calendar

/**
 * The unit a track is built for: unitType is the user's measure system (0 and 3 are metric) and
 * sensors the unit's track speed ranges as the server sends them.
 */
data class TrackUnit(
    val id: Long,
    val name: String,
    val unitType: Int?,
    val sensors: String?,
)

fun PlaybackUnit.toTrackUnit() = TrackUnit(id, name, userMeasureSystem, trackSpeed)

/** The kinds of events a track can be built with; of gives the kind of a unit event type. */
enum class TrackEventType {
    FUEL_DRAINS,
    FUEL_FILLING,
    CHARGES,
    REGISTERED_EVENTS,
    SPEEDING,
    PARKING,
    IMAGES,
    VIDEO;

    companion object {
        /** Null for an event type that is not shown on tracks. */
        fun of(type: Int): TrackEventType? =
            when (EventType.fromCode(type)) {
                EventType.THEFT -> FUEL_DRAINS
                EventType.FUELING -> FUEL_FILLING
                EventType.CHARGING -> CHARGES
                EventType.REGISTERED_EVENT -> REGISTERED_EVENTS
                EventType.SPEEDING -> SPEEDING
                EventType.PARKING -> PARKING
                else -> null
            }

        /** The unit event type a kind stands for; null for the kinds that have none. */
        fun code(type: TrackEventType): Int? =
            when (type) {
                FUEL_DRAINS -> EventType.THEFT.code
                FUEL_FILLING -> EventType.FUELING.code
                CHARGES -> EventType.CHARGING.code
                REGISTERED_EVENTS -> EventType.REGISTERED_EVENT.code
                SPEEDING -> EventType.SPEEDING.code
                PARKING -> EventType.PARKING.code
                IMAGES, VIDEO -> null
            }
    }
}

/** One event marker of the setup screen: its icon, its label and the kind of events it stands for. */
class TrackEventMarker(
    @DrawableRes val icon: Int,
    @StringRes val label: Int,
    val type: TrackEventType,
)

/**
 * The event markers a track can be built with; charges only where the build has them.
 */
@Suppress("UNUSED_PARAMETER")
fun createTrackEventMarkers(context: Context): List<TrackEventMarker> =
    listOfNotNull(
        TrackEventMarker(R.drawable.ic_reg_fuel_theft_filled, R.string.track_fuel_drains, TrackEventType.FUEL_DRAINS),
        TrackEventMarker(R.drawable.ic_reg_filling_filled, R.string.track_fuel_filling, TrackEventType.FUEL_FILLING),
        TrackEventMarker(R.drawable.ic_charging_normal, R.string.track_charges, TrackEventType.CHARGES)
            .takeIf { FeatureFlags.isChargesAvailable() },
        TrackEventMarker(R.drawable.ic_reg_event_sos_filled, R.string.track_registered_events, TrackEventType.REGISTERED_EVENTS),
        TrackEventMarker(R.drawable.ic_reg_event_speed_filled, R.string.track_speeding, TrackEventType.SPEEDING),
        TrackEventMarker(R.drawable.ic_parking, R.string.track_parking, TrackEventType.PARKING),
    )

/** A speed range of a unit's tracks (km/h; to is null for the open top range) and its colour (RRGGBB). */
data class SpeedRange(val from: Int, val to: Int?, val color: String)

/**
 * Reads a unit's track speed ranges: "from-to:RRGGBB" entries separated by ";", with an empty to
 * for the top range. Null when the unit has none.
 */
object TrackSpeedMapper {
    fun map(trackSpeed: String?): List<SpeedRange>? =
        trackSpeed?.takeIf { it.isNotBlank() }?.split(';')?.mapNotNull { entry ->
            val range = entry.substringBefore(':').split('-')
            val from = range.getOrNull(0)?.trim()?.toIntOrNull() ?: return@mapNotNull null
            SpeedRange(from, range.getOrNull(1)?.trim()?.toIntOrNull(), entry.substringAfter(':').trim())
        }
}

/**
 * The from/to picker request: which bound is picked, the calendar it starts at (in the server time
 * zone) and the bounds the picked time must stay within (ms).
 */
data class SelectionProperties(
    val isFrom: Boolean,
    val timeModel: Calendar,
    val from: Long?,
    val to: Long?,
)

/** The remembered track setup: unit, interval (ms) and event markers. */
data class SelectedUnit(
    val unit: TrackUnit?,
    val from: Long?,
    val to: Long?,
    val eventTypes: Set<TrackEventType>,
)

/**
 * What the player needs of a built track: the unit, the track's info and speed ranges, the server
 * time (zone) and the interval (ms), and the event kinds it was built with. The points and events
 * of the track are added as the player loads them; gapThreshold (s) is the longest pause between
 * two messages of a moving unit.
 */
class TrackPlayerParameters(
    val unitId: Long,
    val unitInfo: PlaybackUnit,
    val tracksInfo: TracksInfo,
    val speeds: List<SpeedRange>,
    val serverTime: ServerTime,
    val rangeStart: Long,
    val rangeEnd: Long,
    val eventTypes: List<TrackEventType>,
) {
    val startTime: Long
        get() = rangeStart

    val endTime: Long
        get() = rangeEnd

    var gapThreshold: Int = DEFAULT_GAP_THRESHOLD_SEC

    var trackPoints: List<TrackPoint> = emptyList()
        private set

    var unitEvents: List<UnitEvent> = emptyList()

    /** Adds a portion of points; points already there are kept once, in track order. */
    fun addTrackPoints(points: List<TrackPoint>) {
        trackPoints = (trackPoints + points).distinctBy { it.indexId }.sortedBy { it.indexId }
    }

    companion object {
        const val DEFAULT_GAP_THRESHOLD_SEC = 1800
    }
}
