package so

import app.model.PlaybackUnit
import com.jalberix.bravaro.domain.entities.AppUnit
import com.jalberix.bravaro.domain.entities.UnitState

/**
 * The one mapper of units to PlaybackUnit, the model the lists, the map, the unit card and the
 * track and video screens show.
 */
object UnitMapper {

    /**
     * The unit with its state: last position, state update time (ms) and sensor values; its
     * drivers; and its video: the commands and the cameras of its video settings. Its times show in
     * the zone of timeZoneOffset (ms from UTC, the session's), the device's without one.
     */
    fun toPlaybackUnit(unit: AppUnit, state: UnitState? = null, timeZoneOffset: Int? = null): PlaybackUnit {
        val cameras = unit.cameras?.let { list -> PlaybackUnit.Video(list.map { PlaybackUnit.Camera(it.id, it.name, it.isEnabled) }) }
        return PlaybackUnit(
            id = unit.id,
            name = unit.name,
            iconUrl = unit.iconUrl,
            position = unit.position,
            status = if (state?.isMoving == true) 1 else 0,
            lastUpdate = state?.lastUpdate,
            lastMessageTime = unit.messageTime?.let { it * 1000 },
            sensors = state?.sensors?.associateBy { it.id },
            userAccessLevel = unit.userAccessLevel ?: 0,
            videoCommands = unit.videoCommands,
            video = cameras,
            videoSettings = cameras,
            timeZoneOffset = timeZoneOffset,
            hasCommands = unit.hasCommands,
            hasReportTemplates = unit.hasReportTemplates,
        ).apply { setAttachedDrivers(unit.drivers) }
    }

    /** Units as a list shows them: by name. */
    fun toListItems(units: List<PlaybackUnit>): List<PlaybackUnit> = units.sortedBy { it.name.lowercase() }
}
