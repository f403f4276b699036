package app.player

import app.track.model.TrackEventType
import com.jalberix.bravaro.data.model.TriggerType
import com.jalberix.bravaro.domain.entities.UnitEvent

/** A unit event on the track player's timeline, with its kind and trigger. */
class EventMarker(
    val event: UnitEvent,
    val type: TrackEventType,
    val triggerType: TriggerType?,
)
