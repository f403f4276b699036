package app.events

import com.jalberix.bravaro.domain.entities.UnitEvent
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/** A unit event in an event list, with its start time written out in the server time zone. */
class UnitEventItem(val event: UnitEvent, val time: String)

/** The events in time order, for a list. */
fun mapUnitEvents(events: List<UnitEvent>, timeZone: TimeZone): List<UnitEventItem> {
    val format = SimpleDateFormat("dd MMM, HH:mm", Locale.getDefault()).apply { this.timeZone = timeZone }
    return events.sortedBy { it.from?.timeMs ?: 0L }
        .map { event -> UnitEventItem(event, event.from?.let { format.format(Date(it.timeMs)) }.orEmpty()) }
}
