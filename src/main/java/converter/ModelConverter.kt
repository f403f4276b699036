/*
 * Maps server trips, speedings and fuel or charge intervals onto the app's common Event, tagging
 * each with a type string and the unit id.
 */
package converter

import com.jalberix.bravaro.data.model.Event
import com.jalberix.bravaro.remote.model.IntervalEvent
import com.jalberix.bravaro.remote.model.Speeding
import com.jalberix.bravaro.remote.model.Trip

/**
 * Turns the server's selector intervals into the app's events.
 */
object ModelConverter {

    /**
     * A missing end becomes time 0. Mileage and max speed enter the value map only when present,
     * e.g. mileage 1200 with no max speed gives {mileage=1200}.
     */
    fun toTrip(trip: Trip): Event = Event(
        "trips",
        trip.unitId,
        trip.from?.time ?: 0L,
        trip.to?.time ?: 0L,
        listOfNotNull(trip.mileage?.let { "mileage" to it.toString() }, trip.maxSpeed?.let { "max_speed" to it.toString() }).toMap()
    )

    fun toSpeeding(speeding: Speeding): Event = Event(
        "speedings",
        speeding.unitId,
        speeding.from?.time ?: 0L,
        speeding.to?.time ?: 0L,
        listOfNotNull(speeding.maxSpeed?.let { "max_speed" to it.toString() }, speeding.limit?.let { "limit" to it.toString() }).toMap()
    )

    /**
     * Interval values pass through unchanged; only the type tag differs from toCharge.
     */
    fun toLls(intervals: List<IntervalEvent>): List<Event> = intervals.map { Event("lls", it.unitId, it.from, it.to, it.values) }

    fun toCharge(intervals: List<IntervalEvent>): List<Event> = intervals.map { Event("charge", it.unitId, it.from, it.to, it.values) }
}
